package consent;

/**
 * The outcome of one show of the consent or options form. Called on the main thread.
 */
public interface ConsentShowCallback {
    /** No form could be shown. */
    void onShowFailed();

    /** The user made a choice; ConsentForm answers what it was. */
    void onConsentObtained();
}
