// Stand-in for the Mobile Ads SDK's ad size (not served here): the banner size the calculators
// ask for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
