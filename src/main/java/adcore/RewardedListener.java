package adcore;

/**
 * Hears a rewarded provider's load results, show events and the reward. onRewardEarned comes
 * once per shown ad, before or after onRewardedClosed.
 */
public abstract class RewardedListener {
    public abstract void onRewardedLoaded(AdInstance ad);

    public abstract void onRewardedLoadFailed(AdInstance ad);

    public abstract void onRewardedOpened(AdInstance ad);

    public abstract void onRewardedShowFailed(AdInstance ad);

    public abstract void onRewardEarned(AdInstance ad);

    public abstract void onRewardedClosed(AdInstance ad);
}
