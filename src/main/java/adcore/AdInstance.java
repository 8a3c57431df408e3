package adcore;

/**
 * A rewarded provider as VideoGroup sees it. Load results, show events and the reward come back
 * through the RewardedListener set with setRewardedListener.
 */
public interface AdInstance {
    void setRewardedListener(RewardedListener rewardedListener);

    /**
     * The id native code hears with each video event.
     */
    int getRewardedProviderId();

    boolean isRewardedReady();

    /**
     * True once when a pending request has run past its limit; the check clears the request.
     */
    boolean isRewardedRequestTimedOut();

    /**
     * Returns true while a request is in flight.
     */
    boolean loadRewarded(boolean muted);

    /**
     * Returns true once a show has started.
     */
    boolean showRewarded(boolean muted);

    /**
     * Every provider here serves rewarded ads, so VideoGroup queues each one as rewarded.
     */
    default boolean isRewarded() {
        return true;
    }
}
