package app.ads;

/**
 * Static helpers around AdRequest. Each accessor passes a null request straight through, which
 * throws NullPointerException.
 */
public final class AdRequestFactory {

    public static AdRequest create(int key, int seed, String salt) {
        return new AdRequest(key, seed, salt);
    }

    /**
     * The secret value goes to the constructor and is also stored as the primary value.
     */
    public static AdRequest createPrimary(int seed, int secret) {
        AdRequest request = new AdRequest(seed, secret);
        request.setPrimary(true);
        request.setPrimaryValue(secret);
        return request;
    }

    /**
     * The seed value goes to the constructor and is also stored as the secondary value.
     */
    public static AdRequest createSecondary(int salt, int seed) {
        AdRequest request = new AdRequest(salt, seed);
        request.setSecondary(true);
        request.setSecondaryValue(seed);
        return request;
    }

    public static boolean isEnabled(AdRequest request) {
        return request.isEnabled();
    }

    public static int getLevel(AdRequest request) {
        return request.getLevel();
    }

    public static boolean isActive(AdRequest request) {
        return request.isActive();
    }

    public static boolean isVisible(AdRequest request) {
        return request.isVisible();
    }

    public static int getSize(AdRequest request) {
        return request.getSize();
    }
}
