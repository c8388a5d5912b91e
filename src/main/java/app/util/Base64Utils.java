package app.util;

import android.util.Base64;

import androidx.annotation.RecentlyNonNull;

public final class Base64Utils {

    @RecentlyNonNull
    public static String encodeBase64(@RecentlyNonNull byte[] data) {
        // Null input returns null rather than throwing.
        if (data == null) return null;
        // Flags 0 is Base64.DEFAULT, which wraps lines and ends with a newline. Strip them if the
        // output must fit on one line.
        return Base64.encodeToString(data, 0);
    }
}
