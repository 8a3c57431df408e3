/*
 * Shows a LevelPlay banner at the bottom center of the bannerContainer supplied by BannerAdBase,
 * building the SDK banner layout once and reusing it. loadBanner waits for LevelPlayAdManager
 * init, then creates and attaches the layout, makes it visible and requests an ad when needed. SDK
 * load results reach onBannerLoaded or onBannerLoadFailed on the UI thread. hideBanner only hides
 * the layout, while destroyBanner releases it so the next loadBanner builds a new one.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.ironsource.mediationsdk.AdapterUtils;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import adcore.BannerAdBase;

/**
 * LevelPlay banner backed by an IronSourceBannerLayout; hide and show toggle its visibility.
 * Implements BannerAdBase template methods for common logic.
 */
public class LevelPlayBannerAd extends BannerAdBase {

    private IronSourceBannerLayout bannerLayout = null;
    private ISBannerSize bannerSize = null;
    /**
     * Banner height in dp, set by chooseBannerSize; getBannerHeight turns it into pixels.
     */
    private int bannerHeightDp = 50;

    /**
     * A getAdWidth of 720 or less uses the standard banner at 50 dp. Wider ones use the smart
     * size, at 90 dp on large screens and 50 dp otherwise. On an exception the standard size is
     * returned, but bannerHeightDp keeps its last value.
     */
    private ISBannerSize chooseBannerSize() {
        try {
            if (getAdWidth() <= 720) {
                bannerHeightDp = 50;
                return ISBannerSize.BANNER;
            }
            if (AdapterUtils.isLargeScreen(BubbleShooterIce.getInstance().getApplicationContext())) {
                bannerHeightDp = 90;
            } else {
                bannerHeightDp = 50;
            }
            return ISBannerSize.SMART;
        } catch (Exception e) {
            return ISBannerSize.BANNER;
        }
    }

    /**
     * Converts dp to pixels with the display density, so 50 dp at density 2.75 gives 137.5;
     * returns 0 on any exception.
     */
    @Override
    protected float getBannerHeight() {
        try {
            return bannerHeightDp * BubbleShooterIce.getInstance().getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void loadBanner() {
        // Nothing happens before mediation init has succeeded, and calls made earlier are not kept
        // for later.
        if (!LevelPlayAdManager.isInitialized()) return;

        try {
            // The layout is built only once; later calls reuse it and just make it visible.
            if (bannerLayout == null) {
                clearBanner();
                bannerSize = chooseBannerSize();
                bannerLayout = IronSource.createBanner(BubbleShooterIce.getInstance(), bannerSize);
                bannerLayout.setBackgroundColor(Color.TRANSPARENT);
                // Only load success and failure are forwarded, each on the UI thread; the other
                // banner events are ignored.
                bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
                    @Override
                    public void onAdLoaded(AdInfo adInfo) {
                        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBannerLoaded();
                            }
                        });
                    }

                    @Override
                    public void onAdLoadFailed(IronSourceError ironSourceError) {
                        BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onBannerLoadFailed();
                            }
                        });
                    }

                    @Override
                    public void onAdScreenPresented(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdScreenDismissed(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdClicked(AdInfo adInfo) {
                    }

                    @Override
                    public void onAdLeftApplication(AdInfo adInfo) {
                    }
                });
                // Earlier views in the container are removed before the banner is added, anchored
                // to the bottom and centered; with no container, the layout is created but not
                // attached.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerContainer.addView(bannerLayout, lp);
                }
            }
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        bannerHidden = false;
        try {
            // Until an ad has loaded, every show requests a banner. Once one has (adReady), a
            // request is made only when the banner is not already displayed and isReloadDue agrees.
            if (!adReady || (!bannerDisplayed && isReloadDue())) {
                bannerLoaded = false;
                IronSource.loadBanner(bannerLayout);
            }
        } catch (Exception e) {
        }
        // notifyBannerShown is raised here only once an ad has loaded, and only on the change from
        // not displayed to displayed.
        if (adReady && !bannerDisplayed) {
            synchronized (bannerLock) {
                bannerDisplayed = true;
            }
            notifyBannerShown();
        }
    }

    /**
     * Hides without destroying: INVISIBLE keeps the layout's space, and the next loadBanner reuses
     * it and sets bannerHidden back to false.
     */
    @Override
    public void hideBanner() {
        synchronized (bannerLock) {
            bannerDisplayed = false;
        }
        bannerHidden = true;
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.INVISIBLE);
        }
        notifyBannerHidden();
    }

    @Override
    public void resumeBanner(Context context) {
    }

    @Override
    public void pauseBanner(Context context) {
    }

    /**
     * Destroys the SDK banner and drops the reference so the next loadBanner builds a new layout,
     * then calls the base class destroyBanner.
     */
    @Override
    public void destroyBanner(Context context) {
        try {
            if (bannerLayout != null) {
                IronSource.destroyBanner(bannerLayout);
                bannerLayout = null;
            }
        } catch (Exception e) {
        }
        super.destroyBanner(context);
    }
}
