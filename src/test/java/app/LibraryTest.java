/*
 * Unit tests, run under Robolectric, for the app's helper classes: array search, Base64 output, a
 * fixed-vector check of the Murmur3 hash, crash reporting to the log, the world-readable
 * preferences guard, ad extras, options and requests, a tagged task and the material check box
 * tint. Each test stands alone and reaches Android only through the application that `app()`
 * returns. Log checks read `ShadowLog` by tag, so they count only the entries written under that
 * tag during the test.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.gms.internal.ads.dy;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.ads.AdExtras;
import app.ads.AdOptions;
import app.ads.AdRequest;
import app.ads.AdRequestFactory;
import app.material.MaterialCheckBox;
import app.tasks.ResolvedTagTask;
import app.util.ArrayUtils;
import app.util.Base64Utils;
import app.util.CrashReporter;
import app.util.Murmur3Hash;
import app.util.PreferenceSecurity;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Robolectric's application context, shared by the tests that need a `Context`.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void arraySearch() {
        assertTrue(ArrayUtils.containsInt(new int[]{4, -7, 9}, 9));
        assertFalse(ArrayUtils.containsInt(new int[]{4, -7, 9}, 7));
        assertFalse(ArrayUtils.containsInt(null, 0));
        String[] words = {"volt", "amp"};
        // A fresh `String` instance still matches, so `containsObject` compares with `equals` and
        // not by reference.
        assertTrue(ArrayUtils.containsObject(words, new String("amp")));
        // A null element is found when a null is searched for, so null keys are handled without a
        // `NullPointerException`.
        assertTrue(ArrayUtils.containsObject(new String[]{"volt", null}, null));
        assertFalse(ArrayUtils.containsObject(words, "watt"));
        // A null array gives false rather than throwing, just as `containsInt` does above.
        assertFalse(ArrayUtils.containsObject(null, "volt"));
    }

    @Test
    public void base64() {
        // The encoded text ends in a newline, so callers that need a bare token must strip it;
        // "Man" is one full three-byte group, giving four characters and no padding.
        assertEquals("TWFu\n", Base64Utils.encodeBase64("Man".getBytes(StandardCharsets.US_ASCII)));
        assertEquals("/+8=\n", Base64Utils.encodeBase64(new byte[]{(byte) 0xFF, (byte) 0xEF}));
        // Null input yields null and not an empty string.
        assertNull(Base64Utils.encodeBase64(null));
    }

    /**
     * Encodes text as US-ASCII, so each character is one byte and the length passed is the
     * character count.
     */
    private static int murmur(String text, int seed) {
        byte[] data = text.getBytes(StandardCharsets.US_ASCII);
        return Murmur3Hash.murmurHash3(data, 0, data.length, seed);
    }

    /**
     * Takes bytes as ints so that values above 0x7F can be written plainly; the cast keeps only
     * the low eight bits.
     */
    private static int murmur(int seed, int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) data[i] = (byte) bytes[i];
        return Murmur3Hash.murmurHash3(data, 0, data.length, seed);
    }

    @Test
    public void murmurHashMatchesPublishedVectors() {
        // An empty input with seed 0 hashes to 0, while the other empty-input rows show that the
        // seed alone changes the result.
        assertEquals(0, murmur("", 0));
        assertEquals(0x514E28B7, murmur("", 1));
        assertEquals(0x81F16F39, murmur("", 0xFFFFFFFF));
        assertEquals(0x72661CF4, murmur(0, 0x21));
        assertEquals(0xA0F7B07A, murmur(0, 0x21, 0x43));
        assertEquals(0x7E4A8634, murmur(0, 0x21, 0x43, 0x65));
        assertEquals(0xF55B516B, murmur(0, 0x21, 0x43, 0x65, 0x87));
        assertEquals(0x2362F9DE, murmur(0x5082EDEE, 0x21, 0x43, 0x65, 0x87));
        assertEquals(0x76293B50, murmur(0, 0xFF, 0xFF, 0xFF, 0xFF));
        assertEquals(0x960FB4F8, murmur(0, 0x00, 0xFF, 0xFF, 0x00, 0xFF, 0xFF, 0xFF));
        assertEquals(0x5A97808A, murmur("aaaa", 0x9747B28C));
        assertEquals(0x24884CBA, murmur("Hello, world!", 0x9747B28C));
        assertEquals(0x2FA826CD, murmur("The quick brown fox jumps over the lazy dog", 0x9747B28C));

        // The same 13 bytes as "Hello, world!" are placed at offset 2 inside extra bytes, and the
        // slice must hash to the same value as the plain string, which shows that only bytes from
        // offset to offset plus length are read.
        byte[] padded = "#$Hello, world!%&*".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x24884CBA, Murmur3Hash.murmurHash3(padded, 2, 13, 0x9747B28C));
    }

    @Test
    public void crashReportLogsOnlyMissingArguments() {
        // A valid context and exception report false and write nothing under the tag, so the only
        // entries seen later come from the null calls.
        assertFalse(CrashReporter.reportToDropBox(app(), new RuntimeException("boom")));
        assertTrue(ShadowLog.getLogsForTag("CrashUtils").isEmpty());

        // Each null argument, context or exception, writes one error entry carrying a
        // `NullPointerException` and still returns false instead of throwing.
        assertFalse(CrashReporter.reportToDropBox(null, new RuntimeException("boom")));
        assertFalse(CrashReporter.reportToDropBox(app(), null));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CrashUtils");
        assertEquals(2, logs.size());
        for (ShadowLog.LogItem item : logs) {
            assertEquals(Log.ERROR, item.type);
            assertEquals("Error adding exception to DropBox!", item.msg);
            assertTrue(item.throwable instanceof NullPointerException);
        }
    }

    @Test
    public void worldReadablePreferencesRejected() {
        // Building an editor on private preferences must still make `rejectWorldReadable` throw
        // `IllegalStateException` under this runtime.
        assertThrows(IllegalStateException.class, () -> PreferenceSecurity.rejectWorldReadable(app(),
                app().getSharedPreferences("lib", Context.MODE_PRIVATE).edit(), "lib"));
    }

    @Test
    public void extrasListVideoCsiFeature() {
        // Exactly one extra is listed, with the name and version checked below.
        assertEquals(1, AdExtras.EXTRAS.length);
        assertEquals("additional_video_csi", AdExtras.EXTRAS[0].getName());
        assertEquals(1L, AdExtras.EXTRAS[0].getVersion());
    }

    @Test
    public void adOptionsSnapshotEachFlag() {
        // One source object is reused: each `AdOptions` is built after exactly one flag is set,
        // then that flag is cleared before the next one is built.
        dy source = new dy();
        source.d = true;
        AdOptions second = new AdOptions(source);
        source.d = false;
        source.c = true;
        AdOptions first = new AdOptions(source);
        source.c = false;
        source.e = true;
        AdOptions third = new AdOptions(source);
        source.c = true;
        source.d = true;
        // Changing every flag after all three objects exist must not change what they report, so
        // `AdOptions` reads the values when it is constructed.
        source.e = false;

        // Three getters per object in the order first, second, third; each object reports true
        // only for its own option, which gives a diagonal pattern.
        boolean[] expected = {true, false, false, false, true, false, false, false, true};
        boolean[] actual = new boolean[9];
        AdOptions[] all = {first, second, third};
        for (int i = 0; i < 3; i++) {
            actual[3 * i] = all[i].getOptionOne();
            actual[3 * i + 1] = all[i].getOptionTwo();
            actual[3 * i + 2] = all[i].getOptionThree();
        }
        assertArrayEquals(expected, actual);
    }

    /**
     * Reads every property through the factory's static accessors, so the test covers those
     * accessors and not the `AdRequest` getters.
     */
    private static void assertRequest(AdRequest r, boolean enabled, int level, int size, boolean active,
            boolean visible) {
        assertEquals(enabled, AdRequestFactory.isEnabled(r));
        assertEquals(level, AdRequestFactory.getLevel(r));
        assertEquals(size, AdRequestFactory.getSize(r));
        assertEquals(active, AdRequestFactory.isActive(r));
        assertEquals(visible, AdRequestFactory.isVisible(r));
    }

    @Test
    public void adRequestFactoryKinds() {
        // A non-null salt enables the request and a null one does not; both keep level 3 and size
        // 8 and leave the flags off.
        assertRequest(AdRequestFactory.create(3, 8, "salt"), true, 3, 8, false, false);
        assertRequest(AdRequestFactory.create(3, 8, null), false, 3, 8, false, false);
        // `createPrimary(5, 11)` gives level 11 and size 11 with only the active flag set, so the
        // 5 appears in neither field.
        assertRequest(AdRequestFactory.createPrimary(5, 11), false, 11, 11, true, false);
        // `createSecondary(6, 13)` keeps level 6 and size 13 and sets only the visible flag.
        assertRequest(AdRequestFactory.createSecondary(6, 13), false, 6, 13, false, true);
    }

    @Test
    public void resolvedTagTaskSendsTagEachExecute() {
        // Each `execute` call logs once under "el0", and the message is the package name, a slash,
        // the tag, a space and the action.
        ResolvedTagTask task = new ResolvedTagTask(app(), "unit-7", "open");
        task.execute();
        task.execute();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("el0");
        assertEquals(2, logs.size());
        for (ShadowLog.LogItem item : logs) {
            assertEquals("ru.quavavio.transcalc/unit-7 open", item.msg);
        }
    }

    @Test
    public void checkBoxMaterialTint() {
        MaterialCheckBox box = new MaterialCheckBox(
                new ContextThemeWrapper(app(), ru.quavavio.transcalc.R.style.AppTheme), null);
        // Turning on theme colors installs a button tint list that is checked against the theme's
        // colors below.
        box.setUseMaterialThemeColors(true);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        assertNotNull(tint);
        int checked = tint.getColorForState(
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
        TypedValue primary = new TypedValue();
        // The checked and enabled state must resolve to the theme's `colorPrimary`.
        box.getContext().getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, primary, true);
        assertEquals(primary.data, checked);
        int unchecked = tint.getColorForState(new int[]{android.R.attr.state_enabled}, 0);
        assertNotEquals(checked, unchecked);
        // On the light theme, on-surface (dark) laid over surface: a disabled box is paler.
        assertTrue(Color.red(unchecked) < Color.red(tint.getColorForState(new int[]{}, 0)));

        // Turning theme colors off removes the tint list instead of leaving the last one
        // installed.
        box.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(box));
    }
}
