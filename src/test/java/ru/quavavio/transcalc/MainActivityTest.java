/*
 * Checks the main screen's navigation and its rate prompt. Navigation tests click buttons and menu
 * items, then read the intent that was started, or build the started `HelpViewer` from it to check
 * its title and content. The rate prompt tests call `pressBack` once per press, and each call
 * builds a new `MainActivity`, so the press count and the prompt answers must persist outside any
 * single activity instance. A press that finishes the activity is a plain exit; a press that
 * leaves it open has shown the prompt.
 */
package ru.quavavio.transcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsAndMenuOpenEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each button starts the activity class of its screen, checked by component class name.
        assertEquals(ClassicalTrans.class.getName(), clickAndFollow(main, R.id.button_classical_trans).getComponent().getClassName());
        assertEquals(ToroidalTrans.class.getName(), clickAndFollow(main, R.id.button_toroidal_trans).getComponent().getClassName());
        assertEquals(WindingMeasurement.class.getName(), clickAndFollow(main, R.id.button_winding_measurement).getComponent().getClassName());

        HelpViewer help = Robolectric.buildActivity(HelpViewer.class, clickAndFollow(main, R.id.button_help)).setup().get();
        assertEquals(main.getString(R.string.help_viewer_label), help.getSupportActionBar().getTitle());
        WebView page = help.findViewById(R.id.help_wview);
        // The help screen shows a `WebView` loading the bundled help page, and the home button
        // finishes it.
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_item_about);
        HelpViewer about = Robolectric.buildActivity(HelpViewer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.about_viewer_label), about.getSupportActionBar().getTitle());
        // The same viewer class opened from About has no `WebView`, so its layout depends on the
        // intent it received.
        assertNull(about.findViewById(R.id.help_wview));

        shadowOf(main).clickMenuItem(R.id.menu_item_help);
        HelpViewer again = Robolectric.buildActivity(HelpViewer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertNotNull(again.findViewById(R.id.help_wview));

        shadowOf(main).clickMenuItem(R.id.menu_item_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratePromptComesOnTheFourthBackAndEveryThirdAfter() {
        for (int press = 1; press <= 3; press++) {
            // The first three presses each finish the activity without a prompt.
            assertTrue(pressBack().get().isFinishing());
        }
        // On the fourth press the activity stays open and shows the prompt instead of exiting.
        ActivityController<MainActivity> fourth = pressBack();
        assertFalse(fourth.get().isFinishing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // "Later" leaves the app and keeps counting: the next prompt comes on the third press after.
        answer(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(fourth.get().isFinishing());
        assertTrue(pressBack().get().isFinishing());
        assertTrue(pressBack().get().isFinishing());
        ActivityController<MainActivity> seventh = pressBack();
        assertFalse(seventh.get().isFinishing());

        // "Rate now" opens the store page and stops the prompt for good.
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(seventh.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=ru.quavavio.transcalc", store.getDataString());
        assertTrue(seventh.get().isFinishing());
        // After rating, four more presses all exit at once, past the point where the next prompt
        // would have come.
        for (int press = 1; press <= 4; press++) {
            assertTrue(pressBack().get().isFinishing());
        }
    }

    @Test
    public void declinedRatePromptIsNotShownAgain() {
        for (int press = 1; press <= 3; press++) pressBack();
        ActivityController<MainActivity> fourth = pressBack();
        // The negative button finishes without starting any activity, and no later press prompts
        // again.
        answer(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fourth.get().isFinishing());
        assertNull(shadowOf(fourth.get()).getNextStartedActivity());
        for (int press = 1; press <= 4; press++) {
            assertTrue(pressBack().get().isFinishing());
        }
    }

    /**
     * Clicks the view and returns the intent it started, or null if none was started.
     */
    private static Intent clickAndFollow(MainActivity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Builds a fresh, fully set up activity for each press, so the count cannot live in instance
     * fields.
     */
    private static ActivityController<MainActivity> pressBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().onBackPressed();
        return controller;
    }

    private static void answer(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Runs the dialog's queued work so that finishing and intents are visible before
        // assertions.
        ShadowLooper.idleMainLooper();
    }
}
