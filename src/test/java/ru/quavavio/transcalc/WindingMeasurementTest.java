/*
 * Exercises the winding measurement screen's four calculators: the transformation ratio from two
 * inductances, the secondary turns from inductances and known turns, the diameter, section,
 * density and current table, and the wire resistance. In the resistance calculator a material
 * spinner and a radio group pick which quantity is solved for. Each test types into fields and
 * reads the dependent outputs back, and assertNum parses the shown text with a 1e-9 tolerance, so
 * it checks the rounded display value exactly. restart tears the activity down and builds a new
 * one to check that inputs, mode and material are kept.
 */
package ru.quavavio.transcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WindingMeasurementTest {

    private ActivityController<WindingMeasurement> controller;
    private WindingMeasurement activity;

    private void start() {
        controller = Robolectric.buildActivity(WindingMeasurement.class).setup();
        activity = controller.get();
        // Runs work posted during setup, so the initial spinner selection handling has finished
        // before the views are read.
        ShadowLooper.idleMainLooper();
    }

    private void restart() {
        controller.pause().stop().destroy();
        start();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private void assertNum(double expected, int id) {
        assertEquals(expected, Double.parseDouble(text(id)), 1e-9);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private Spinner spinner() {
        return activity.findViewById(R.id.spinner_dsrl_material);
    }

    private void chooseMaterial(int position) {
        spinner().setSelection(position);
        // The spinner's selection listener is delivered through the main looper, so the looper is
        // idled before the material fields are read.
        ShadowLooper.idleMainLooper();
    }

    private boolean bad(int id) {
        // An input counts as out of range when its text colour equals the bad-text colour
        // resource.
        int red = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.editable_bad_text);
        return ((EditText) activity.findViewById(id)).getCurrentTextColor() == red;
    }

    @Test
    public void transformationRatioFromInductancesAndHelpMenu() {
        start();
        type(R.id.edit_wm_kt_l1, "9");
        type(R.id.edit_wm_kt_l2, "4");
        // sqrt(9 / 4) = 1.5, and sqrt(2 / 1) = 1.414 shows with one decimal as 1.4.
        assertEquals("1.5", text(R.id.tv_wm_kt));
        type(R.id.edit_wm_kt_l1, "2");
        type(R.id.edit_wm_kt_l2, "1");
        assertEquals("1.4", text(R.id.tv_wm_kt));

        shadowOf(activity).clickMenuItem(R.id.menu_item_help);
        assertEquals(HelpViewer.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondaryTurnsFromInductances() {
        start();
        type(R.id.edit_wm_nx_l1, "2");
        type(R.id.edit_wm_nx_n1, "100");
        type(R.id.edit_wm_nx_l2, "1");
        // 100 * sqrt(1 / 2) = 70.7, shown rounded to 71.
        assertEquals("71", text(R.id.tv_wm_nx_n2));
    }

    @Test
    public void diameterSectionDensityCurrentTable() {
        start();
        type(R.id.edit_wm_dsji_j, "5");
        type(R.id.edit_wm_dsji_d, "1");
        // pi/4 * 1^2 = 0.785 shows as 0.79, and the current 5 * 0.79 = 3.95 uses that rounded
        // section rather than 0.785.
        assertNum(0.79, R.id.edit_wm_dsji_s);
        assertNum(3.95, R.id.edit_wm_dsji_i);

        type(R.id.edit_wm_dsji_s, "2");
        // sqrt(4 * 2 / pi) = 1.596 shows as 1.6, and the current is 5 * 2 = 10.
        assertNum(1.6, R.id.edit_wm_dsji_d);
        assertNum(10, R.id.edit_wm_dsji_i);

        // Changing the density recomputes the current from the existing section, 4 * 2 = 8, and
        // leaves the section at 2.
        type(R.id.edit_wm_dsji_j, "4");
        assertNum(8, R.id.edit_wm_dsji_i);
        assertNum(2, R.id.edit_wm_dsji_s);

        type(R.id.edit_wm_dsji_i, "6");
        // Typing a current solves the section 6 / 4 = 1.5 and the diameter sqrt(4 * 1.5 / pi) =
        // 1.382.
        assertNum(1.5, R.id.edit_wm_dsji_s);
        assertNum(1.38, R.id.edit_wm_dsji_d);
    }

    @Test
    public void wireResistanceInEachRequiredMode() {
        double ro = 0.0168;
        double tks = 0.00404;
        // Resistance grows by tks per degree above 20, so at 70 degrees the factor is 1 + 0.00404
        // * 50 = 1.202.
        double heat = 1 + tks * (70 - 20);
        start();
        chooseMaterial(1);
        assertEquals("0.0038", text(R.id.edit_wm_dsrl_tks));
        chooseMaterial(2);
        assertEquals("0.0168", text(R.id.edit_wm_dsrl_ro));
        assertEquals("0.00404", text(R.id.edit_wm_dsrl_tks));
        // A preset material fills in resistivity and coefficient and locks both fields.
        assertFalse(enabled(R.id.edit_wm_dsrl_ro));
        assertFalse(enabled(R.id.edit_wm_dsrl_tks));

        assertTrue(((RadioButton) activity.findViewById(R.id.radio_wm_dsrl_r)).isChecked());
        type(R.id.edit_wm_dsrl_l, "10");
        type(R.id.edit_wm_dsrl_t, "70");
        type(R.id.edit_wm_dsrl_d, "0.8");
        // pi/4 * 0.8^2 = 0.503 shows as 0.5, and the resistance is computed from that rounded
        // section.
        assertNum(0.5, R.id.edit_wm_dsrl_s);
        assertNum(ro * 10 * heat / 0.5, R.id.edit_wm_dsrl_r);
        type(R.id.edit_wm_dsrl_s, "2");
        assertNum(1.6, R.id.edit_wm_dsrl_d);
        assertNum(ro * 10 * heat / 2, R.id.edit_wm_dsrl_r);
        type(R.id.edit_wm_dsrl_s, "0.5");

        // Choosing length as the unknown disables its field and solves L = R * s / (ro * heat),
        // here about 22.3.
        click(R.id.radio_wm_dsrl_l);
        assertFalse(enabled(R.id.edit_wm_dsrl_l));
        type(R.id.edit_wm_dsrl_r, "0.9");
        assertNum(0.9 * 0.5 / (ro * heat), R.id.edit_wm_dsrl_l);

        click(R.id.radio_wm_dsrl_t);
        assertTrue(enabled(R.id.edit_wm_dsrl_l));
        assertFalse(enabled(R.id.edit_wm_dsrl_t));
        type(R.id.edit_wm_dsrl_l, "10");
        // The temperature is solved from R = ro * L * (1 + tks * (t - 20)) / s: 0.45 / 0.168 =
        // 2.68, so t is about 435.5.
        assertNum(20 + (0.9 * 0.5 / (ro * 10) - 1) / tks, R.id.edit_wm_dsrl_t);

        click(R.id.radio_wm_dsrl_s);
        // Choosing section also checks the diameter radio and disables both fields.
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_wm_dsrl_d)).isChecked());
        assertFalse(enabled(R.id.edit_wm_dsrl_d));
        assertFalse(enabled(R.id.edit_wm_dsrl_s));
        type(R.id.edit_wm_dsrl_t, "70");
        // 0.0168 * 10 * 1.202 / 0.9 = 0.2244 mm2, whose diameter sqrt(4s / pi) = 0.534 shows as
        // 0.53.
        double s = ro * 10 * heat / 0.9;
        assertNum(s, R.id.edit_wm_dsrl_s);
        assertNum(0.53, R.id.edit_wm_dsrl_d);

        // Position 0 clears and unlocks both constants and clears the solved section until new
        // constants are typed.
        chooseMaterial(0);
        assertEquals("", text(R.id.edit_wm_dsrl_ro));
        assertEquals("", text(R.id.edit_wm_dsrl_tks));
        assertTrue(enabled(R.id.edit_wm_dsrl_ro));
        assertEquals("", text(R.id.edit_wm_dsrl_s));
        type(R.id.edit_wm_dsrl_ro, "0.02");
        type(R.id.edit_wm_dsrl_tks, "0.004");
        // The heat factor here is 1 + 0.004 * 50 = 1.2.
        assertNum(0.02 * 10 * 1.2 / 0.9, R.id.edit_wm_dsrl_s);
    }

    @Test
    public void inputsModeAndMaterialSurviveRestart() {
        start();
        type(R.id.edit_wm_kt_l1, "9");
        type(R.id.edit_wm_dsji_d, "1");
        chooseMaterial(2);
        click(R.id.radio_wm_dsrl_l);
        type(R.id.edit_wm_dsrl_s, "0.5");
        type(R.id.edit_wm_dsrl_t, "20");
        type(R.id.edit_wm_dsrl_r, "0.84");
        // Length mode, the preset material and the inputs all come back. At 20 degrees the heat
        // factor is 1, so L = 0.84 * 0.5 / 0.0168 = 25.
        restart();
        assertEquals("9", text(R.id.edit_wm_kt_l1));
        assertEquals("1", text(R.id.edit_wm_dsji_d));
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_wm_dsrl_l)).isChecked());
        assertFalse(enabled(R.id.edit_wm_dsrl_l));
        assertEquals(2, spinner().getSelectedItemPosition());
        assertFalse(enabled(R.id.edit_wm_dsrl_ro));
        assertNum(0.84 * 0.5 / 0.0168, R.id.edit_wm_dsrl_l);

        chooseMaterial(0);
        type(R.id.edit_wm_dsrl_ro, "0.02");
        type(R.id.edit_wm_dsrl_tks, "0.004");
        // Constants typed for position 0 are kept too, giving L = 0.84 * 0.5 / 0.02 = 21.
        restart();
        assertEquals(0, spinner().getSelectedItemPosition());
        assertEquals("0.02", text(R.id.edit_wm_dsrl_ro));
        assertEquals("0.004", text(R.id.edit_wm_dsrl_tks));
        assertTrue(enabled(R.id.edit_wm_dsrl_ro));
        assertNum(0.84 * 0.5 / 0.02, R.id.edit_wm_dsrl_l);
    }

    @Test
    public void outOfRangeInputsAreMarkedAndResultsHeldOrCleared() {
        start();
        type(R.id.edit_wm_kt_l1, "9");
        type(R.id.edit_wm_kt_l2, "4");
        // An out-of-range inductance is marked bad on that field only, and the last ratio, 1.5,
        // stays shown.
        type(R.id.edit_wm_kt_l2, "2000");
        assertTrue(bad(R.id.edit_wm_kt_l2));
        assertFalse(bad(R.id.edit_wm_kt_l1));
        assertEquals("1.5", text(R.id.tv_wm_kt));

        type(R.id.edit_wm_nx_n1, "0.5");
        assertTrue(bad(R.id.edit_wm_nx_n1));

        type(R.id.edit_wm_dsji_j, "5");
        type(R.id.edit_wm_dsji_d, "1");
        // Unlike the ratio, an out-of-range diameter clears section and current instead of keeping
        // the old values.
        type(R.id.edit_wm_dsji_d, "2000000");
        assertTrue(bad(R.id.edit_wm_dsji_d));
        assertEquals("", text(R.id.edit_wm_dsji_s));
        assertEquals("", text(R.id.edit_wm_dsji_i));

        type(R.id.edit_wm_dsrl_ro, "0.02");
        type(R.id.edit_wm_dsrl_tks, "0.004");
        type(R.id.edit_wm_dsrl_l, "10");
        type(R.id.edit_wm_dsrl_s, "0.5");
        type(R.id.edit_wm_dsrl_t, "70");
        // 0.02 * 10 * 1.2 / 0.5 = 0.48.
        assertNum(0.48, R.id.edit_wm_dsrl_r);
        // A temperature of 600 and, below, a resistivity of 2 are both rejected, and each clears
        // the resistance result.
        type(R.id.edit_wm_dsrl_t, "600");
        assertTrue(bad(R.id.edit_wm_dsrl_t));
        assertEquals("", text(R.id.edit_wm_dsrl_r));
        type(R.id.edit_wm_dsrl_t, "70");
        type(R.id.edit_wm_dsrl_ro, "2");
        assertTrue(bad(R.id.edit_wm_dsrl_ro));
        assertEquals("", text(R.id.edit_wm_dsrl_r));
    }
}
