/*
 * Copies the booleans c, d and e of a dy into final fields once, at construction, and returns them
 * through getters. Later changes to that dy are not seen.
 */
package app.ads;

import com.google.android.gms.internal.ads.dy;

public final class AdOptions {
    private final boolean optionOne;
    private final boolean optionTwo;
    private final boolean optionThree;

    public AdOptions(dy options) {
        optionOne = options.c;
        optionTwo = options.d;
        optionThree = options.e;
    }

    public boolean getOptionOne() {
        return optionOne;
    }

    public boolean getOptionTwo() {
        return optionTwo;
    }

    public boolean getOptionThree() {
        return optionThree;
    }
}
