/*
 * Linear membership checks over int and object arrays. Both return false for a null or empty array
 * instead of throwing.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Objects;

public final class ArrayUtils {

    public static boolean containsInt(@RecentlyNonNull int[] source, int kind) {
        // A null array returns false even though the parameter is annotated non-null.
        if (source == null) return false;

        for (int i = 0; i < source.length; i++) {
            if (source[i] == kind) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null array is treated as length 0, so the result is false. Matching is delegated to
     * Objects.equal.
     */
    public static <T> boolean containsObject(@RecentlyNonNull T[] source, @RecentlyNonNull T target) {
        int length = source != null ? source.length : 0;
        int i = 0;

        while (true) {
            if (i >= length) {
                // -1 marks not found. A match breaks out with i at its index, so i >= 0 means
                // found.
                i = -1;
                break;
            }

            if (Objects.equal(source[i], target)) break;
            i++;
        }

        return i >= 0;
    }
}
