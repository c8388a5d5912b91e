// Stand-in for the ads SDK's internal options holder (not served here): the three flags that
// app.ads.AdOptions reads.
package com.google.android.gms.internal.ads;

public class dy {
    public boolean c;
    public boolean d;
    public boolean e;
}
