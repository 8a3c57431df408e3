package consent;

/**
 * What ConsentForm reports to its owner. Called on the main thread.
 */
public interface ConsentCallback {
    /** A form was cached after the user rejected consent, so it can be offered again. */
    void onUpdateCached();

    /** The first form was cached: consent is required and the form can be shown. */
    void onFormCached();

    /** Ads may be requested now: consent is obtained or not needed. */
    void onInitRequested();
}
