/*
 * Static helpers that parse non-negative decimals from strings or edit fields and round values.
 * They also set an edit field's text color and background from a style code.
 */
package ru.quavavio.transcalc;

import android.content.Context;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

class FieldUtils {

    static double parseNumber(String str) {
        double validValue = 0.0;
        // The pattern must match the whole string: digits with an optional fraction. Null, empty,
        // signed, ".5", "1." or exponent forms all give 0.0.
        if(str != null && str.matches("\\d+(\\.\\d+)?")) {
            validValue = Double.parseDouble(str);
        }
        return validValue;
    }

    static double roundToStep(double value, double step) {
        double result;
        if(step > 0 && value != 0.0) {
            // step counts units per whole, not the step size. For example, value 1.2345 with step
            // 100 gives round(123.45) = 123, then 1.23.
            result = Math.round(value * step) / step;
        } else {
            result = 0.0;
        }
        return result;
    }

    static double parseEditTextNumber(EditText editText) {
        double validValue = 0.0;
        String str = editText.getText().toString();
        // Uses the same pattern as parseNumber, but the text comes from the field and there is no
        // null check.
        if(str.matches("\\d+(\\.\\d+)?")) {
            validValue = Double.parseDouble(str);
        }
        return validValue;
    }

    static void applyCellStyle(Context ctx, EditText editText, int output_style) {
        // Unlisted codes change nothing. Codes 2 and 3 differ only in the background of an empty
        // field, and an empty field keeps its current text color.
        switch (output_style) {
            case 1: //output to simple good style
                editText.setTextColor(ContextCompat.getColor(ctx, R.color.editable_good_text));
                editText.setBackgroundResource(R.drawable.table_editable_item_good);
                break;
            case 2: //output to simple bad style
                if(editText.getText().length() > 0) {
                    editText.setTextColor(ContextCompat.getColor(ctx, R.color.editable_bad_text));
                    editText.setBackgroundResource(R.drawable.table_editable_item_bad);
                } else {
                    editText.setBackgroundResource(R.drawable.table_editable_item_empty);
                }
                break;
            case 3: //output to empty bad style
                if(editText.getText().length() > 0) {
                    editText.setTextColor(ContextCompat.getColor(ctx, R.color.editable_bad_text));
                    editText.setBackgroundResource(R.drawable.table_editable_item_bad);
                } else{
                    editText.setBackgroundResource(R.drawable.table_editable_item_good);
                }
                break;
            case 4: //output to simple non-editable style
                editText.setTextColor(ContextCompat.getColor(ctx, R.color.editable_good_text));
                editText.setBackgroundResource(R.drawable.table_non_editable_item);
                break;
        }
    }

}
