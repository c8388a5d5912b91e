// Stand-in for the ads SDK's initialisation status (not served here); it holds nothing.
package app.ads.init;

public final class InitStatus {}
