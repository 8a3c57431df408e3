/*
 * Shows an AdMob banner at the bottom of the game's banner container, and drives its load, show,
 * hide and teardown on top of state kept by BannerAdBase. loadBanner builds the AdView once and
 * wires its load results back through onBannerLoaded and onBannerLoadFailed. It issues a request
 * only while no ad is ready or while a reload is due. Visibility is toggled instead of the view
 * being removed, so hideBanner followed by loadBanner reuses the same view until destroyBanner
 * drops it. Nothing is created or loaded until MediatedAdManager reports the Mobile Ads SDK
 * initialized.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrora.bubbleshooter.Ads.AdRevenueTracker;
import com.garrora.bubbleshooter.BubbleShooterIce;
import com.garrora.bubbleshooter.LDJniHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

import adcore.BannerAdBase;

public class BannerAdManager extends BannerAdBase {
    private AdView bannerView = null;
    /**
     * Starts as the standard banner size so getBannerHeight can answer before the first load;
     * loadBanner replaces it with the adaptive size.
     */
    private AdSize bannerSize = AdSize.BANNER;

    @Override
    protected float getBannerHeight() {
        if(bannerSize == null) bannerSize = computeAdaptiveSize();
        // Pixel height for the current activity, taken from the size the current or next AdView
        // uses.
        return bannerSize.getHeightInPixels(BubbleShooterIce.getInstance());
    }

    @Override
    public void loadBanner() {
        // Before SDK initialization completes, nothing is built or requested, so a later call has
        // to retry.
        if (!MediatedAdManager.isInitialized()) return;
        try{
            if(bannerView == null) {
                String unitId = getBannerAdUnitId();
                if (TextUtils.isEmpty(unitId)) return; // missing ad unit id
                // Runs only while bannerView is null, so clearBanner happens once per new view and
                // not on every reload.
                clearBanner();

                // Recomputed for each new view so the width matches the current orientation; on
                // any failure it falls back to the standard banner.
                bannerSize = computeAdaptiveSize();
                BubbleShooterIce activity = BubbleShooterIce.getInstance();
                bannerView = new AdView(activity);
                bannerView.setAdSize(bannerSize);
                bannerView.setAdUnitId(unitId);
                bannerView.setBackgroundColor(Color.TRANSPARENT);
                // Blocks focus from moving into the ad's child views.
                bannerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        onBannerLoadFailed();
                    }

                    @Override
                    public void onAdLoaded() {
                        onBannerLoaded();
                    }
                });

                bannerView.setOnPaidEventListener(new OnPaidEventListener() {
                    @Override
                    public void onPaidEvent(AdValue adValue) {
                        // Revenue is reported with type 3, where MediatedAdManager uses 2 for
                        // interstitials and 1 for rewarded ads.
                        AdRevenueTracker.trackAdValue(adValue, 3);
                    }
                });

                // Without a container the view is still created but never attached, and it is
                // reused on later calls.
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerContainer.addView(bannerView, params);
                }
            }
            if(bannerView != null)
                bannerView.setVisibility(View.VISIBLE);
        }catch(Exception ignored){}
        bannerHidden = false;
        try {
            // A request goes out when no ad is ready yet, or when one is ready but not displayed
            // and the base class says a refresh is due. Otherwise the loaded creative is kept.
            if (!adReady || (!bannerDisplayed && isReloadDue())) {
                bannerLoaded = false;
                AdRequest ar = new AdRequest.Builder().build();
                bannerView.loadAd(ar);
            }
        } catch (Exception ignored) {
        }
        // Shown is reported once per display, because bannerDisplayed stays true until hideBanner
        // clears it, so repeat calls don't notify again.
        if (adReady && !bannerDisplayed) {
            synchronized (bannerLock) {
                bannerDisplayed = true;
            }
            notifyBannerShown();
        }
    }


    @Override
    public void pauseBanner(Context context) {
        if(bannerView != null)
            bannerView.pause();
    }

    @Override
    public void resumeBanner(Context context) {
        if(bannerView != null)
            bannerView.resume();
    }

    @Override
    public void destroyBanner(Context context) {
        try{
            if(bannerView != null) {
                // Nulled after destroy so the next loadBanner builds a fresh AdView.
                bannerView.destroy();
                bannerView = null;
            }
        }catch(Exception ignored){}
        super.destroyBanner(context);
    }

    @Override
    public void hideBanner() {
        synchronized (bannerLock) {
            bannerDisplayed = false;
        }
        bannerHidden = true;
        if(bannerView != null)
            bannerView.setVisibility(View.INVISIBLE);
        notifyBannerHidden();
    }


    private AdSize computeAdaptiveSize() {
        try {
            int widthDp = getAdWidth();
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    BubbleShooterIce.getInstance(), widthDp);
        } catch (Exception e) {
            return AdSize.BANNER; // 320x50
        }
    }

    public String getBannerAdUnitId() {
        // Cached after the first non-null value from the native helper; a null result is fetched
        // again on the next call.
        if(bannerAdUnitId == null) bannerAdUnitId = LDJniHelper.getAdmobBannerID();
        return bannerAdUnitId;
    }
}
