/*
 * Single-method test on a value that returns true when the value matches.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

public interface Predicate<T> {

    boolean test(@RecentlyNonNull T value);
}
