package app.util;

import android.util.Base64;

import androidx.annotation.RecentlyNonNull;

public final class Base64Utils {

    @RecentlyNonNull
    public static String encodeBase64(@RecentlyNonNull byte[] data) {
        // Null input returns null rather than throwing.
        if (data == null) return null;
        // Base64.DEFAULT wraps lines and ends with a newline. Strip them if the output must fit on
        // one line.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
