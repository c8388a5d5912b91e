// Stand-in for the ads SDK's internal tag client (not served here): it sends nothing and logs
// each tag with the id it was built for.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class el0 {
    private final String id;

    public el0(String id) {
        this.id = id;
    }

    public void p(String tag) {
        Log.i("el0", id + " " + tag);
    }
}
