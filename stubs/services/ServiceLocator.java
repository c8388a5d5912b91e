// Stand-in for the ads SDK's service locator (not served here): resolves an ad unit's id by
// qualifying it with the calling app's package name.
package services;

import android.content.Context;

public final class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public String resolveId(Context context, String adUnit) {
        return context.getPackageName() + "/" + adUnit;
    }
}
