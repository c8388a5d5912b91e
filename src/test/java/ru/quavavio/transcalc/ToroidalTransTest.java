/*
 * Drives the toroidal transformer calculator under Robolectric by typing into its fields and
 * reading the result views back as strings, so each assertion checks both the computed value and
 * its display format. setUp builds a fresh, resumed activity before each test, and every test
 * starts by entering the same ring design through typeDesign. The tests cover the live results,
 * the reset and clean buttons, the clipboard report, state kept across destroy and recreate, a
 * profile saved and loaded through the two profile screens, and the diameter check that colours
 * inputs.
 */
package ru.quavavio.transcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToroidalTransTest {

    /**
     * The controller is kept so tests can drive lifecycle steps such as pause, stop and destroy on
     * this same activity instance.
     */
    private ActivityController<ToroidalTrans> controller;
    private ToroidalTrans activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ToroidalTrans.class).setup();
        activity = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView, EditText included, as plain text; result views show '-' when nothing can
     * be computed.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Ring 60 / 35 mm, 25 mm high, 50 Hz, defaults Bm 1.0, ks 0.98, J 2.0, kpd 90, kcu 0.22. */
    private void typeDesign() {
        type(R.id.edit_freq, "50");
        type(R.id.edit_d1, "60");
        type(R.id.edit_d2, "35");
        type(R.id.edit_h, "25");
        type(R.id.edit_u11, "230");
        type(R.id.edit_dsel11, "0.3");
        type(R.id.edit_u21, "12");
        type(R.id.edit_i21, "1");
        type(R.id.edit_dsel21, "0.8");
    }

    @Test
    public void computesResultsFromTypedInputs() {
        // Checks that the first input is laid out and visible on screen, not just present in the
        // view hierarchy.
        assertTrue(activity.findViewById(R.id.edit_freq).getGlobalVisibleRect(new Rect()));
        typeDesign();
        // (60 - 35) / 2 * 25 = 312.5 mm2, pi/4 * 35^2 = 962.1 mm2
        assertEquals("312.5", text(R.id.text_result_qcore));
        assertEquals("962.1", text(R.id.text_result_qwin));
        // 2.22 * 312.5 * 962.11 * 2e-6 * 50 * 0.22 * 0.98 = 14.39 VA, 4.44 * 312.5e-6 * 50 * 0.98 = 0.068 V
        assertEquals("14.4", text(R.id.text_result_score));
        assertEquals("0.068", text(R.id.text_result_uturn));
        // 12 / 0.068 = 176.5 turns; q = 1 / 2; d = sqrt(4q / pi); fill = pi/4 * 0.8^2 * 177 / 962.1
        assertEquals("177", text(R.id.text_n21));
        assertEquals("12.00", text(R.id.text_s21));
        assertEquals("0.500", text(R.id.text_q21));
        assertEquals("0.798", text(R.id.text_d21));
        assertEquals("0.092", text(R.id.text_kzap21));
        // primary: 12 / 0.9 = 13.3 VA, 13.3 / 230 = 0.058 A, 230 / 0.068 = 3382.4 turns
        assertEquals("13.30", text(R.id.text_s11));
        // The current shows two decimals, yet q11 = 0.029 matches the unrounded 13.3 / 230 =
        // 0.0578 A divided by J 2.0, and d11 = sqrt(4 * 0.0289 / pi) = 0.192.
        assertEquals("0.06", text(R.id.edit_i11));
        assertEquals("0.029", text(R.id.text_q11));
        assertEquals("0.192", text(R.id.text_d11));
        assertEquals("3383", text(R.id.text_n11));
        // pi/4 * 0.3^2 * 3383 / 962.1 = 0.249.
        assertEquals("0.249", text(R.id.text_kzap11));
        // 3383 / 177 = 19.11, primary turns over secondary turns.
        assertEquals("19.11", text(R.id.text_kt21));
        // Actual load 12.0 = 12 V * 1 A is below the 14.4 VA core limit, hence OK.
        assertEquals("12.0", text(R.id.text_result_load_act));
        assertEquals("14.4", text(R.id.text_result_load_max));
        assertEquals("OK", text(R.id.text_result_load_note));
        // 0.341 equals 0.249 + 0.092, above the 0.22 limit that matches kcu, so the fill is
        // flagged.
        assertEquals("0.341", text(R.id.text_result_filling_act));
        assertEquals("0.22", text(R.id.text_result_filling_max));
        assertEquals("Not OK", text(R.id.text_result_filling_note));
    }

    @Test
    public void resetRestoresDefaultsAndCleanClearsWindingsOnly() {
        typeDesign();
        type(R.id.edit_j, "3");
        activity.findViewById(R.id.button_toroidal_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper so the reset has taken effect before any field is
        // read.
        ShadowLooper.idleMainLooper();
        for (int id : new int[] {R.id.edit_freq, R.id.edit_d1, R.id.edit_d2, R.id.edit_h, R.id.edit_u11,
                R.id.edit_dsel11, R.id.edit_u21, R.id.edit_i21, R.id.edit_dsel21}) {
            assertEquals("", text(id));
        }
        // Defaults come back formatted as doubles, so '1.0' and '90.0' rather than the short typed
        // forms.
        assertEquals("1.0", text(R.id.edit_core_bm));
        assertEquals("0.98", text(R.id.edit_ks));
        assertEquals("2.0", text(R.id.edit_j));
        assertEquals("90.0", text(R.id.edit_kpd));
        assertEquals("0.22", text(R.id.edit_kcu));
        // With the design inputs empty, the results checked here fall back to '-'.
        assertEquals("-", text(R.id.text_result_qcore));
        assertEquals("-", text(R.id.text_result_score));
        assertEquals("-", text(R.id.text_s11));

        typeDesign();
        // Clean clears the winding inputs but keeps the core dimensions, so the core area stays
        // 312.5 while winding turns return to '-'.
        activity.findViewById(R.id.button_clean_windings_2).performClick();
        assertEquals("", text(R.id.edit_u11));
        assertEquals("", text(R.id.edit_u21));
        assertEquals("", text(R.id.edit_i21));
        assertEquals("", text(R.id.edit_dsel21));
        assertEquals("60", text(R.id.edit_d1));
        assertEquals("312.5", text(R.id.text_result_qcore));
        assertEquals("-", text(R.id.text_n21));
    }

    @Test
    public void copyReportSkipsEmptyWindingsAndWarnsOnFilling() {
        typeDesign();
        // Secondary winding 2 gets a voltage but no current, and the report still leaves it out.
        type(R.id.edit_u22, "6");
        shadowOf(activity).clickMenuItem(R.id.menu_item_copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String report = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(report.contains("Window area: 962.1"));
        assertTrue(report.contains("Voltage per turn: 0.068"));
        assertTrue(report.contains("Primary winding:\nVoltage: 230 V\nCurrent: 0.06 A\nPower: 13.30 VA\n"));
        assertTrue(report.contains("Secondary winding 1:\nVoltage: 12 V"));
        assertTrue(report.contains("Turns ratio: 19.11"));
        assertFalse(report.contains("Secondary winding 2"));
        assertTrue(report.contains("Total window fill: 0.341"));
        // There is no power warning because the 12 VA load is within 14.4 VA, but the filling
        // warning appears because 0.341 exceeds 0.22.
        assertFalse(report.contains(activity.getString(R.string.report_warning_power)));
        assertTrue(report.contains(activity.getString(R.string.report_warning_filling)));

        // The report is copied again after the frequency is set to zero.
        type(R.id.edit_freq, "0");
        shadowOf(activity).clickMenuItem(R.id.menu_item_copy_to_clipboard);
        report = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(report.contains("Window area: 0.0"));
        assertFalse(report.contains(activity.getString(R.string.report_warning_filling)));
    }

    @Test
    public void keepsStateAcrossRestart() {
        typeDesign();
        // Full teardown, then a new activity, so the values must come back from stored state
        // rather than from the old views.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(ToroidalTrans.class).setup().get();
        // Core fields return as doubles ('50.0'), while winding fields return as typed ('230',
        // '0.8'), and the results are recomputed from them.
        assertEquals("50.0", text(R.id.edit_freq));
        assertEquals("60.0", text(R.id.edit_d1));
        assertEquals("35.0", text(R.id.edit_d2));
        assertEquals("25.0", text(R.id.edit_h));
        assertEquals("0.22", text(R.id.edit_kcu));
        assertEquals("230", text(R.id.edit_u11));
        assertEquals("0.8", text(R.id.edit_dsel21));
        assertEquals("312.5", text(R.id.text_result_qcore));
        assertEquals("13.30", text(R.id.text_s11));
        assertEquals("0.341", text(R.id.text_result_filling_act));
    }

    @Test
    public void profileRoundTrip() {
        typeDesign();
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_profile);
        // The menu item only records an intent, so the save screen is built from that intent by
        // hand.
        SaveProfileActivity save = Robolectric.buildActivity(SaveProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) save.findViewById(R.id.edit_profile_name)).setText("ring");
        save.findViewById(R.id.button_save_profile).performClick();
        // Three inputs are changed so the load can be seen to overwrite them.
        type(R.id.edit_d1, "80");
        type(R.id.edit_h, "30");
        type(R.id.edit_i21, "2");
        shadowOf(activity).clickMenuItem(R.id.menu_item_load_profile);
        ListView list = Robolectric.buildActivity(LoadProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.list_files_for_load);
        assertEquals("ring", list.getItemAtPosition(0));
        // A null view with position 0 and id 0 is enough to fire the list's item click listener.
        list.performItemClick(null, 0, 0);
        // The calculator is paused and resumed, as when returning from the load screen, before the
        // loaded values are checked.
        controller.pause().resume();
        assertEquals("Profile loaded", ShadowToast.getTextOfLatestToast());
        // Loaded values come back as typed strings, unlike the double form seen after a restart.
        assertEquals("60", text(R.id.edit_d1));
        assertEquals("25", text(R.id.edit_h));
        assertEquals("1", text(R.id.edit_i21));
        assertEquals("312.5", text(R.id.text_result_qcore));
        assertEquals("0.092", text(R.id.text_kzap21));
    }

    @Test
    public void innerDiameterMustBeAtLeastOneMillimetreSmaller() {
        typeDesign();
        int bad = ContextCompat.getColor(activity, R.color.editable_bad_text);
        int good = ContextCompat.getColor(activity, R.color.editable_good_text);
        EditText d1 = activity.findViewById(R.id.edit_d1);
        EditText d2 = activity.findViewById(R.id.edit_d2);
        // Both an equal inner diameter and one only half a millimetre smaller are rejected. Both
        // diameter fields take the bad colour, and the core and winding results blank to '-'.
        for (String inner : new String[] {"60", "59.5"}) {
            type(R.id.edit_d2, inner);
            assertEquals(bad, d1.getCurrentTextColor());
            assertEquals(bad, d2.getCurrentTextColor());
            assertEquals("-", text(R.id.text_result_qcore));
            assertEquals("-", text(R.id.text_s11));
        }
        // Exactly 1 mm smaller is accepted: (60 - 59) / 2 * 25 = 12.5 mm2.
        type(R.id.edit_d2, "59");
        assertEquals(good, d1.getCurrentTextColor());
        assertEquals(good, d2.getCurrentTextColor());
        assertEquals("12.5", text(R.id.text_result_qcore));
    }
}
