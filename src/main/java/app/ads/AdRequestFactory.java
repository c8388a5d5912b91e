package app.ads;

/**
 * Static helpers around AdRequest. Each accessor passes a null request straight through, which
 * throws NullPointerException.
 */
public final class AdRequestFactory {

    public static AdRequest create(int level, int size, String salt) {
        return new AdRequest(level, size, salt);
    }

    /**
     * The size goes to the constructor and is also stored as the primary value.
     */
    public static AdRequest createPrimary(int level, int size) {
        AdRequest request = new AdRequest(level, size);
        request.setPrimary(true);
        request.setPrimaryValue(size);
        return request;
    }

    /**
     * The size goes to the constructor and is also stored as the secondary value.
     */
    public static AdRequest createSecondary(int level, int size) {
        AdRequest request = new AdRequest(level, size);
        request.setSecondary(true);
        request.setSecondaryValue(size);
        return request;
    }

    public static boolean isEnabled(AdRequest request) {
        return request.isEnabled();
    }

    public static int getLevel(AdRequest request) {
        return request.getLevel();
    }

    public static boolean isActive(AdRequest request) {
        return request.isActive();
    }

    public static boolean isVisible(AdRequest request) {
        return request.isVisible();
    }

    public static int getSize(AdRequest request) {
        return request.getSize();
    }
}
