/*
 * Refuses world-readable shared preferences. The deprecated method ignores all three arguments and
 * always throws IllegalStateException, so it never returns normally.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.RecentlyNonNull;

public class PreferenceSecurity {

    @Deprecated
    public static void rejectWorldReadable(@RecentlyNonNull Context context, @RecentlyNonNull SharedPreferences.Editor editor, @RecentlyNonNull String fileName) {
        throw new IllegalStateException("world-readable shared preferences should only be used by apk");
    }
}
