// Stand-in for the ads SDK's initialisation (not served here): nothing to start, so it reports
// back at once.
package app.ads;

import android.content.Context;

import app.ads.init.InitListener;
import app.ads.init.InitStatus;

public final class AdsInitializer {

    public static void initialize(Context context, InitListener listener) {
        listener.onInitialized(new InitStatus());
    }
}
