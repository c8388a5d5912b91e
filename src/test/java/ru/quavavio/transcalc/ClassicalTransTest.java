/*
 * Drives the classical transformer screen through its real views under Robolectric: typing into
 * fields, pressing buttons and menu items, and reading the result text views. `typeDesign` enters
 * one reference design whose expected outputs are traced in the comments, and the other tests
 * change single inputs from that baseline. Profile tests go through the save and load screens by
 * following the intents they start, then pause and resume the calculator so that its `onResume`
 * reads the chosen profile. Results are recomputed as fields change, so every assertion reads the
 * views right after typing.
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

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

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
public class ClassicalTransTest {

    /**
     * Kept so that tests can pause, resume or destroy the same activity instance they typed into.
     */
    private ActivityController<ClassicalTrans> controller;
    private ClassicalTrans activity;

    @Before
    public void setUp() {
        // `setup()` runs the activity through create, start and resume, so its views exist and
        // respond to input before any test types.
        controller = Robolectric.buildActivity(ClassicalTrans.class).setup();
        activity = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Core 20 x 30 mm, window 20 x 50 mm, 50 Hz, defaults Bm 1.0, ks 0.98, J 2.5, kpd 90, kcu 0.3. */
    private void typeDesign() {
        type(R.id.edit_freq, "50");
        type(R.id.edit_core_a, "20");
        type(R.id.edit_core_b, "30");
        type(R.id.edit_window_c, "20");
        type(R.id.edit_window_d, "50");
        type(R.id.edit_u11, "230");
        type(R.id.edit_dsel11, "0.5");
        type(R.id.edit_u21, "6.3");
        type(R.id.edit_i21, "2");
        type(R.id.edit_dsel21, "1.1");
    }

    /**
     * Opens the load screen from the menu, clicks the list entry whose text equals `profile` and
     * then pauses and resumes the calculator so that its `onResume` applies the selection; if no
     * entry matches, nothing is clicked and the fields keep their values.
     */
    private void choose(String profile) {
        shadowOf(activity).clickMenuItem(R.id.menu_item_load_profile);
        ListView list = Robolectric.buildActivity(LoadProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.list_files_for_load);
        for (int i = 0; i < list.getCount(); i++) {
            if (profile.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        controller.pause().resume();
    }

    @Test
    public void computesResultsFromTypedInputs() {
        // The frequency field must be laid out and on screen, not merely present in the view tree.
        assertTrue(activity.findViewById(R.id.edit_freq).getGlobalVisibleRect(new Rect()));
        typeDesign();
        // Core area is 20 x 30 = 600 and window area is 20 x 50 = 1000, both shown with one
        // decimal.
        assertEquals("600.0", text(R.id.text_result_qcore));
        assertEquals("1000.0", text(R.id.text_result_qwin));
        // P = 2.22 * 600 * 1000 * 2.5e-6 * 50 * 0.3 * 0.98 = 48.95 VA, 4.44 * 600e-6 * 50 * 0.98 = 0.1305 V
        assertEquals("49.0", text(R.id.text_result_score));
        assertEquals("0.1305", text(R.id.text_result_uturn));
        // 6.3 / 0.1305 = 48.3 turns; q = 2 / 2.5; d = sqrt(4q / pi); fill = pi/4 * 1.1^2 * 49 / 1000
        assertEquals("49", text(R.id.text_n21));
        // Secondary power is 6.3 V x 2 A = 12.60 VA.
        assertEquals("12.60", text(R.id.text_s21));
        assertEquals("0.800", text(R.id.text_q21));
        assertEquals("1.009", text(R.id.text_d21));
        assertEquals("0.047", text(R.id.text_kzap21));
        // primary: 12.6 / 0.9 = 14 VA, 14 / 230 = 0.061 A, 230 / 0.1305 = 1762.5 turns
        assertEquals("14.00", text(R.id.text_s11));
        assertEquals("0.06", text(R.id.edit_i11));
        // Primary current 0.0609 A over J 2.5 gives 0.024; the diameter is sqrt(4 x 0.0243 / pi) =
        // 0.176.
        assertEquals("0.024", text(R.id.text_q11));
        assertEquals("0.176", text(R.id.text_d11));
        assertEquals("1763", text(R.id.text_n11));
        // Primary fill is pi/4 x 0.5^2 x 1763 / 1000 = 0.346, and the turns ratio 1763 / 49 =
        // 35.98.
        assertEquals("0.346", text(R.id.text_kzap11));
        assertEquals("35.98", text(R.id.text_kt21));
        // The load of 12.6 VA is below the core's 49.0 VA, so the load note reads OK.
        assertEquals("12.6", text(R.id.text_result_load_act));
        assertEquals("49.0", text(R.id.text_result_load_max));
        assertEquals("OK", text(R.id.text_result_load_note));
        // Total fill 0.346 + 0.047 = 0.393 exceeds the kcu limit of 0.3, so the filling note reads
        // Not OK.
        assertEquals("0.393", text(R.id.text_result_filling_act));
        assertEquals("0.3", text(R.id.text_result_filling_max));
        assertEquals("Not OK", text(R.id.text_result_filling_note));
    }

    @Test
    public void resetRestoresDefaultsAndCleanClearsWindingsOnly() {
        typeDesign();
        type(R.id.edit_kcu, "0.4");
        // Reset asks first; the negative button must leave the typed values alone, as the core
        // width check below shows.
        activity.findViewById(R.id.button_classical_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click handling finish on the main looper before the views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("20", text(R.id.edit_core_a));
        activity.findViewById(R.id.button_classical_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the reset empties all ten design inputs and restores the five defaults
        // checked next, and results with no inputs show "-".
        for (int id : new int[] {R.id.edit_freq, R.id.edit_core_a, R.id.edit_core_b, R.id.edit_window_c,
                R.id.edit_window_d, R.id.edit_u11, R.id.edit_dsel11, R.id.edit_u21, R.id.edit_i21, R.id.edit_dsel21}) {
            assertEquals("", text(id));
        }
        assertEquals("1.0", text(R.id.edit_core_bm));
        assertEquals("0.98", text(R.id.edit_ks));
        assertEquals("2.5", text(R.id.edit_j));
        assertEquals("90.0", text(R.id.edit_kpd));
        assertEquals("0.3", text(R.id.edit_kcu));
        assertEquals("-", text(R.id.text_result_qcore));
        assertEquals("-", text(R.id.text_result_score));
        assertEquals("-", text(R.id.text_s11));

        typeDesign();
        // Cleaning the windings empties the winding voltage, current and wire fields but keeps the
        // core fields, so core results such as 600.0 stay while winding results fall back to "-".
        activity.findViewById(R.id.button_clean_windings_2).performClick();
        assertEquals("", text(R.id.edit_u11));
        assertEquals("", text(R.id.edit_u21));
        assertEquals("", text(R.id.edit_i21));
        assertEquals("", text(R.id.edit_dsel21));
        assertEquals("20", text(R.id.edit_core_a));
        assertEquals("600.0", text(R.id.text_result_qcore));
        assertEquals("-", text(R.id.text_n21));
    }

    @Test
    public void copyReportListsFilledWindingsAndWarnings() {
        typeDesign();
        // A second secondary of 30 V x 2 A adds 60 VA of load, which pushes the total above the
        // core power.
        type(R.id.edit_u22, "30");
        type(R.id.edit_i22, "2");
        shadowOf(activity).clickMenuItem(R.id.menu_item_copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String report = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(report.contains("Core cross-section: 600.0"));
        assertTrue(report.contains("Core power P: 49.0 VA"));
        // load 12.6 + 60 = 72.6 VA, primary 72.6 / 0.9 = 80.7 VA, 80.7 / 230 = 0.35 A
        assertTrue(report.contains("Primary winding:\nVoltage: 230 V\nCurrent: 0.35 A\nPower: 80.70 VA\n"));
        assertTrue(report.contains("Secondary winding 1:\nVoltage: 6.3 V"));
        assertFalse(report.contains("Secondary winding 2"));
        assertTrue(report.contains("Total load: 72.6 VA"));
        // With 72.6 VA over 49.0 VA and fill over 0.3, both warning strings appear in the report.
        assertTrue(report.contains(activity.getString(R.string.report_warning_power)));
        assertTrue(report.contains(activity.getString(R.string.report_warning_filling)));

        // A frequency of 0 gives a core power of 0.0, and then the power warning is left out
        // rather than raised.
        type(R.id.edit_freq, "0");
        shadowOf(activity).clickMenuItem(R.id.menu_item_copy_to_clipboard);
        report = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(report.contains("Core power P: 0.0 VA"));
        assertFalse(report.contains(activity.getString(R.string.report_warning_power)));
    }

    @Test
    public void keepsStateAcrossRestart() {
        typeDesign();
        // The activity is destroyed and a new one is built, so everything read below must come
        // from saved state and not from the old views.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(ClassicalTrans.class).setup().get();
        // Some fields come back reformatted as decimals ("50" becomes "50.0") while others, such
        // as the winding voltage and wire, come back as typed.
        assertEquals("50.0", text(R.id.edit_freq));
        assertEquals("20.0", text(R.id.edit_core_a));
        assertEquals("50.0", text(R.id.edit_window_d));
        assertEquals("2.5", text(R.id.edit_j));
        assertEquals("230", text(R.id.edit_u11));
        assertEquals("1.1", text(R.id.edit_dsel21));
        // Results are recomputed from the restored inputs without any further typing.
        assertEquals("600.0", text(R.id.text_result_qcore));
        assertEquals("14.00", text(R.id.text_s11));
        assertEquals("0.393", text(R.id.text_result_filling_act));
    }

    @Test
    public void profileRoundTrip() {
        typeDesign();
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_profile);
        // Follows the intent the save menu item started, so the save screen receives the fields
        // the calculator handed over.
        SaveProfileActivity save = Robolectric.buildActivity(SaveProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) save.findViewById(R.id.edit_profile_name)).setText("small");
        save.findViewById(R.id.button_save_profile).performClick();
        // The inputs are changed after saving so that the load visibly restores the saved values,
        // including a field that was cleared.
        type(R.id.edit_core_a, "40");
        type(R.id.edit_u21, "24");
        type(R.id.edit_dsel11, "");
        choose("small");
        assertEquals("Profile loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(R.id.edit_core_a));
        assertEquals("6.3", text(R.id.edit_u21));
        assertEquals("0.5", text(R.id.edit_dsel11));
        assertEquals("600.0", text(R.id.text_result_qcore));
        // The primary fill 0.346 is recomputed from the restored wire diameter.
        assertEquals("0.346", text(R.id.text_kzap11));
    }

    @Test
    public void badInputsAreMarked() {
        typeDesign();
        int bad = ContextCompat.getColor(activity, R.color.editable_bad_text);
        EditText dsel = activity.findViewById(R.id.edit_dsel21);
        EditText coreA = activity.findViewById(R.id.edit_core_a);
        // A wire of 1.0 is thinner than the needed 1.009, so the field turns the bad color and the
        // fill for that winding becomes "-".
        type(R.id.edit_dsel21, "1.0");
        assertEquals(bad, dsel.getCurrentTextColor());
        assertEquals("1.009", text(R.id.text_d21));
        assertEquals("-", text(R.id.text_kzap21));
        // 6.3 V x 10 A = 63.0 VA exceeds the 49.0 VA core power, so the load note reads Not OK.
        type(R.id.edit_i21, "10");
        assertEquals("63.0", text(R.id.text_result_load_act));
        assertEquals("Not OK", text(R.id.text_result_load_note));
        // A core width of 0.5 is marked bad and every result that depends on the core is cleared
        // to "-".
        type(R.id.edit_core_a, "0.5");
        assertEquals(bad, coreA.getCurrentTextColor());
        for (int id : new int[] {R.id.text_result_qcore, R.id.text_result_qwin, R.id.text_result_score,
                R.id.text_result_uturn, R.id.edit_i11, R.id.text_s11, R.id.text_s21, R.id.text_n21,
                R.id.text_kzap11, R.id.text_result_load_act, R.id.text_result_filling_act}) {
            assertEquals("-", text(id));
        }
        // Typing a valid value again restores the good color and the results, so the bad state is
        // not sticky.
        type(R.id.edit_core_a, "20");
        assertEquals(ContextCompat.getColor(activity, R.color.editable_good_text), coreA.getCurrentTextColor());
        assertEquals("600.0", text(R.id.text_result_qcore));
    }

    @Test
    public void rejectsMalformedProfiles() throws Exception {
        // Files are written straight into the folder the load screen lists for classical profiles.
        File dir = new File(activity.getFilesDir(), "profiles_classical");
        dir.mkdirs();
        // Twenty-eight fields of "7" between separators, the count the classical save writes, so
        // only the header or the end marker differs between cases.
        String body = ";" + String.join(";", Collections.nCopies(28, "7")) + ";";
        // Each row is the file name, its content and the expected toast: too few fields, the
        // toroidal tag, version 3, a wrong end marker, and version 1, which is accepted.
        String[][] cases = {
                {"short", "trc_cls;2;7;7;7;7;7;7;end", "Incorrect profile format (#3)"},
                {"tag", "trc_tor;2" + body + "end", "Incorrect profile format (#4)"},
                {"v3", "trc_cls;3" + body + "end", "Profile version incompatible (v.3)"},
                {"end", "trc_cls;2" + body + "fin", "Incorrect profile format (#4)"},
                {"v1", "trc_cls;1" + body + "end", "Profile loaded"}};
        for (String[] c : cases) {
            Files.write(new File(dir, c[0]).toPath(), c[1].getBytes("UTF-8"));
        }
        // The accepted file comes last, so the core width is still empty while each rejected
        // profile is checked and only the last load fills it with 7.
        for (String[] c : cases) {
            choose(c[0]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0].equals("v1") ? "7" : "", text(R.id.edit_core_a));
        }
    }
}
