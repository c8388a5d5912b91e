package app.ads;

// Attribute ids of a styleable set and the indices into it
public final class ThemeAttrIds {
    public static final int INDEX_FIRST = 0;
    public static final int INDEX_SECOND = 1;
    public static final int INDEX_THIRD = 2;
    public static final int[] THEME_ATTRS = new int[]{
            2130968613,
            2130968614,
            2130968615};
}
