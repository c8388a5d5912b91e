/*
 * Checks that both arguments are non-null, logs any exception from those checks under the
 * CrashUtils tag instead of throwing, and returns false in every case.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

public final class CrashReporter {

    public static boolean reportToDropBox(@RecentlyNonNull Context context, @RecentlyNonNull Throwable throwable) {
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(throwable);
        } catch (Exception e) {
            Log.e("CrashUtils", "Error adding exception to DropBox!", e);
        }
        return false;
    }
}
