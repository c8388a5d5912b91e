package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.v_2;
import androidx.core.widget.d_2;

import com.google.android.material.internal.ThemeEnforcement;

import app.color.ColorUtils;
import app.res.ResourceUtils;
import app.styles.Attrs;
import app.styles.Styleables;
import app.styles.Styles;
import app.theme.ThemeOverlay;

/**
 * A check box that can tint its button from the theme's primary, surface and on-surface colors.
 */
public class MaterialCheckBox extends v_2 {

    private static final int DEFAULT_STYLE;
    private static final int[][] MATERIAL_THEME_COLOR_STATES;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, Attrs.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The context is wrapped with the theme overlay before super runs, so the view inflates
        // with the default style's theme.
        super(ThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
        // Reads attributes through the wrapped context so overlay values are used, not the
        // caller's context.
        context = this.getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, Styleables.checkBox, defStyleAttr, DEFAULT_STYLE);

        int buttonTintId = Styleables.checkBox_buttonTint;
        if (attributes.hasValue(buttonTintId)) {
            // An explicit buttonTint is applied at once. It also decides, in onAttachedToWindow,
            // whether the material colors are applied.
            d_2.c(this, ResourceUtils.getColorStateList(context, attributes, buttonTintId));
        }

        this.useMaterialThemeColors = attributes.getBoolean(Styleables.checkBox_useMaterialThemeColors, false);
        // The TypedArray must be recycled, and only after every read above.
        attributes.recycle();
    }

    /**
     * The list is built once per view and cached. Theme changes made after the first call are not
     * picked up.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.tintList == null) {

            int primaryColor = ColorUtils.getThemeColor(this, Attrs.colorPrimary);
            int surfaceColor = ColorUtils.getThemeColor(this, Attrs.colorSurface);
            int materialColorOnSurface = ColorUtils.getThemeColor(this, Attrs.colorOnSurface);

            // Colors pair by index with MATERIAL_THEME_COLOR_STATES rows. Changing the order of
            // one array means changing the other.
            ColorStateList colorStateList = 
                new ColorStateList(MATERIAL_THEME_COLOR_STATES, 
                    new int[]{
                        ColorUtils.layer(materialColorOnSurface, primaryColor, 1.0F), 
                        ColorUtils.layer(materialColorOnSurface, surfaceColor, 0.54F), 
                        ColorUtils.layer(materialColorOnSurface, surfaceColor, 0.38F), 
                        ColorUtils.layer(materialColorOnSurface, surfaceColor, 0.38F)
                    }
                );
            this.tintList = colorStateList;
        }

        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Material colors are applied on attach only when the flag is set and d_2.b(this) returns
        // null.
        if (this.useMaterialThemeColors && d_2.b(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Turning the flag off passes null, which clears the tint.
        d_2.c(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }

    static {
        DEFAULT_STYLE = Styles.checkBoxWidget;
        // ColorStateList uses the first row that matches, and a negative id requires that state to
        // be absent. Together the four rows cover every combination of the two states.
        MATERIAL_THEME_COLOR_STATES = 
            new int[][]{
                new int[]{16842910, 16842912}, 
                new int[]{16842910, -16842912}, 
                new int[]{-16842910, 16842912}, 
                new int[]{-16842910, -16842912}
            };
    }
}
