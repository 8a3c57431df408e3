package adcore;

/**
 * Hears an interstitial provider's load results and show events.
 */
public abstract class InterstitialListener {
    public abstract void onInterstitialLoaded(AdProvider2 ad);

    public abstract void onInterstitialLoadFailed(AdProvider2 ad);

    public abstract void onInterstitialDisplayed(AdProvider2 ad);

    public abstract void onInterstitialClosed(AdProvider2 ad);
}
