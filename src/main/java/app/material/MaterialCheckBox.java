/*
 * A check box that wraps its context in a Material theme overlay and reads an optional button tint
 * and the useMaterialThemeColors flag from its attributes. It can also tint its button from theme
 * colors. The constructor only stores the flag. onAttachedToWindow applies the theme tint when the
 * flag is set and no tint exists yet, and setUseMaterialThemeColors sets or clears that tint on
 * demand. The theme tint is computed lazily from colorPrimary, colorSurface and colorOnSurface and
 * cached in tintList.
 */
package app.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {

    /**
     * Style resource passed both to the theme overlay and to the attribute lookup as the default
     * style resource.
     */
    private static final int DEFAULT_STYLE;
    private static final int[][] MATERIAL_THEME_COLOR_STATES;
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attributeSet, defStyleAttr, DEFAULT_STYLE), attributeSet, defStyleAttr);
        // Attributes are read through the overlay-wrapped context stored by the superclass, not
        // the caller's original context, so overlay values apply.
        context = this.getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attributeSet, R.styleable.MaterialCheckBox, defStyleAttr, DEFAULT_STYLE);

        int buttonTintId = R.styleable.MaterialCheckBox_buttonTint;
        if (attributes.hasValue(buttonTintId)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, attributes, buttonTintId));
        }

        this.useMaterialThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // The list is built once and then cached, so a theme change after the first build does not
        // refresh it.
        if (this.tintList == null) {

            int primaryColor = MaterialColors.getColor(this, R.attr.colorPrimary);
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int materialColorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);

            // Colors line up by index with MATERIAL_THEME_COLOR_STATES. Enabled checked gets
            // colorPrimary at full alpha over colorOnSurface. Enabled unchecked gets
            // colorOnSurface at 54% over colorSurface. Both disabled states get colorOnSurface at
            // 38% over colorSurface.
            this.tintList = 
                new ColorStateList(MATERIAL_THEME_COLOR_STATES, 
                    new int[]{
                        MaterialColors.layer(materialColorOnSurface, primaryColor, 1.0F), 
                        MaterialColors.layer(surfaceColor, materialColorOnSurface, 0.54F), 
                        MaterialColors.layer(surfaceColor, materialColorOnSurface, 0.38F), 
                        MaterialColors.layer(surfaceColor, materialColorOnSurface, 0.38F)
                    }
                );
        }

        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Material colors are applied on attach only when the flag is set and no button tint is
        // set.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    /**
     * Passing false sets the button tint to null, which drops any tint set earlier, including one
     * from the buttonTint attribute.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }

    static {
        DEFAULT_STYLE = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
        // ColorStateList uses the first set whose states all match, and a negated attribute
        // requires that state to be off. The four sets together cover every combination of enabled
        // and checked.
        MATERIAL_THEME_COLOR_STATES = 
            new int[][]{
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, 
                new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, 
                new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };
    }
}
