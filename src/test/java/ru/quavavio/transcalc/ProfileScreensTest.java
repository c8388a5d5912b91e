/*
 * Tests the profile save and load screens on their own, outside a calculator. Both screens take
 * their settings from static state set before launch: `SaveProfileActivity.saveProfile` chooses
 * the folder and text, and `LoadProfileActivity.setProfileType` chooses which folder is listed.
 * That state is shared by every instance, so each test sets it first. The load tests check how the
 * screen reacts to a missing folder, an unknown type, and files too short to parse.
 */
package ru.quavavio.transcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Test
    public void saveRefusesAnEmptyName() {
        // Twenty-seven fields, which `saveProfile` takes as a toroidal profile, so any file would
        // go into the toroidal folder.
        SaveProfileActivity.saveProfile("50", "1.0", "60", "35", "25", "2.0", "0.22", "0.98", "90", "0",
                "230", "12", "", "", "", "", "1", "", "", "", "", "0.2", "0.9", "", "", "", "");
        SaveProfileActivity save = Robolectric.buildActivity(SaveProfileActivity.class).setup().get();
        ((EditText) save.findViewById(R.id.edit_profile_name)).setText("  ");
        save.findViewById(R.id.button_save_profile).performClick();
        assertEquals(save.getString(R.string.save_profile_empty_name), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        // The refusal returns before the folder is created, so even the toroidal folder does not
        // exist afterwards.
        assertFalse(new File(save.getFilesDir(), "profiles_toroidal").exists());
    }

    @Test
    public void loadListsNothingWithoutProfilesAndRefusesNoType() {
        // Type 1 with no saved files shows the "not saved" text instead of a list.
        LoadProfileActivity.setProfileType(1);
        LoadProfileActivity load = Robolectric.buildActivity(LoadProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, load.findViewById(R.id.text_profiles_not_saved).getVisibility());

        // Type 0 selects no folder, so the screen shows an error toast and finishes at once.
        LoadProfileActivity.setProfileType(0);
        LoadProfileActivity untyped = Robolectric.buildActivity(LoadProfileActivity.class).setup().get();
        assertEquals("ERROR: profile_directory or profile_type equals null", ShadowToast.getTextOfLatestToast());
        assertTrue(untyped.isFinishing());
    }

    @Test
    public void loadReportsFilesTooShortToBeProfiles() throws IOException {
        LoadProfileActivity.setProfileType(2);
        // Built without `setup()` only to get the files folder; the files must exist before a
        // set-up screen lists them.
        LoadProfileActivity load = Robolectric.buildActivity(LoadProfileActivity.class).get();
        File folder = new File(load.getFilesDir(), "profiles_toroidal");
        folder.mkdirs();
        write(new File(folder, "a_empty"), "");
        write(new File(folder, "b_short"), "trc_tor;2;50;end");
        load = Robolectric.buildActivity(LoadProfileActivity.class).setup().get();
        ListView list = load.findViewById(R.id.list_files_for_load);
        assertEquals(View.GONE, load.findViewById(R.id.text_profiles_not_saved).getVisibility());

        // The position comes from `fileNames`, so the click matches the order the screen itself
        // lists the files in.
        list.performItemClick(null, indexOf(load, "b_short"), 0);
        // A file with a header but too few fields is rejected with #2, and the screen stays open
        // for another choice.
        assertEquals("Incorrect file format (#2)", ShadowToast.getTextOfLatestToast());
        assertFalse(load.isFinishing());

        list.performItemClick(null, indexOf(load, "a_empty"), 0);
        // `showedToast` checks every toast shown, not only the latest; an empty file is rejected
        // with #1 and closes the screen.
        assertTrue(ShadowToast.showedToast("Incorrect file format (#1)"));
        assertTrue(load.isFinishing());
    }

    /**
     * Finds the position of a file in the screen's own `fileNames` array and fails the test if it
     * is not listed.
     */
    private static int indexOf(LoadProfileActivity load, String name) {
        for (int i = 0; i < load.fileNames.length; i++) {
            if (load.fileNames[i].equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    private static void write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes with the platform's default charset, which is enough for this ASCII-only
            // content.
            out.write(text.getBytes());
        }
    }
}
