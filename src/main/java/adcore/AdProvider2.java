package adcore;

/**
 * An interstitial provider as InterstitialGroup sees it. Load results and show events come back
 * through the InterstitialListener set with setInterstitialListener.
 */
public interface AdProvider2 {
    void setInterstitialListener(InterstitialListener interstitialListener);

    /**
     * The id native code hears with each interstitial event.
     */
    int getInterstitialProviderId();

    boolean isInterstitialReady();

    /**
     * True once when a pending request has run past its limit; the check clears the request.
     */
    boolean isInterstitialRequestTimedOut();

    /**
     * Returns true while a request is in flight.
     */
    boolean loadInterstitial(boolean muted);

    /**
     * Returns true once a show has started.
     */
    boolean showInterstitial(boolean muted);
}
