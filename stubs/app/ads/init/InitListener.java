// Stand-in for the ads SDK's initialisation callback (not served here).
package app.ads.init;

public interface InitListener {
    void onInitialized(InitStatus status);
}
