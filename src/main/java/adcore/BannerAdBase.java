package adcore;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrora.bubbleshooter.BubbleShooterIce;

/**
 * Common state and rules of a banner that sits in bannerContainer, a layer laid over the game
 * view. Subclasses build the ad view, request ads and toggle its visibility; they report load
 * results through onBannerLoaded / onBannerLoadFailed. A loaded banner that is not hidden is
 * announced once as displayed, until hideBanner clears bannerDisplayed.
 */
public abstract class BannerAdBase {
    /**
     * A banner that loaded this long ago is reloaded on the next show while it is off screen.
     */
    protected static final long RELOAD_INTERVAL_MS = 60000;

    protected RelativeLayout bannerContainer = null;
    /** Set by hideBanner, cleared by loadBanner. */
    protected boolean bannerHidden = false;
    /** An ad has loaded into the view (a failed request clears it, so the next show asks again). */
    protected boolean adReady = false;
    /** The banner was announced as displayed and not hidden since. */
    protected boolean bannerDisplayed = false;
    /** The last request has loaded; subclasses clear it when they send a request. */
    protected boolean bannerLoaded = false;
    protected final Object bannerLock = new Object();
    protected String bannerAdUnitId = null;

    private long bannerLoadTime = 0;
    private BannerListener listener = null;

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /** Shows the banner, building and loading it as needed. */
    public abstract void loadBanner();

    public abstract void hideBanner();

    /** The banner's height in pixels. */
    protected abstract float getBannerHeight();

    public boolean isDisplaying() {
        synchronized (bannerLock) {
            return bannerDisplayed;
        }
    }

    public void pauseBanner(Context context) {
    }

    public void resumeBanner(Context context) {
    }

    /**
     * Takes the container off the game view and forgets the banner's state; the next show lays a
     * new container over the current activity. Subclasses release their view first.
     */
    public void destroyBanner(Context context) {
        synchronized (bannerLock) {
            adReady = false;
            bannerLoaded = false;
            bannerDisplayed = false;
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            ViewGroup parent = (ViewGroup) bannerContainer.getParent();
            if (parent != null) {
                parent.removeView(bannerContainer);
            }
            bannerContainer = null;
        }
    }

    /**
     * Called before a new banner view is built: forgets the previous banner's state and gives an
     * empty container, laid over the game view on first use.
     */
    protected void clearBanner() {
        synchronized (bannerLock) {
            adReady = false;
            bannerLoaded = false;
            bannerDisplayed = false;
        }
        if (bannerContainer == null) {
            Activity activity = BubbleShooterIce.getInstance();
            bannerContainer = new RelativeLayout(activity);
            activity.addContentView(bannerContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        bannerContainer.removeAllViews();
    }

    /** The screen width in dp. */
    protected int getAdWidth() {
        DisplayMetrics metrics = BubbleShooterIce.getInstance().getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * True when the loaded ad is older than RELOAD_INTERVAL_MS; false while a request is out.
     */
    protected boolean isReloadDue() {
        synchronized (bannerLock) {
            return bannerLoaded && SystemClock.elapsedRealtime() - bannerLoadTime >= RELOAD_INTERVAL_MS;
        }
    }

    protected void notifyBannerShown() {
        if (listener != null) {
            listener.bannerWillDisplay(getBannerHeight());
        }
    }

    protected void notifyBannerHidden() {
        if (listener != null) {
            listener.bannerWillDismiss();
        }
    }

    /**
     * Marks the ad ready and announces it, unless it is hidden or already announced.
     */
    protected void onBannerLoaded() {
        boolean announce = false;
        synchronized (bannerLock) {
            adReady = true;
            bannerLoaded = true;
            bannerLoadTime = SystemClock.elapsedRealtime();
            if (!bannerHidden && !bannerDisplayed) {
                bannerDisplayed = true;
                announce = true;
            }
        }
        if (announce) {
            notifyBannerShown();
        }
    }

    protected void onBannerLoadFailed() {
        synchronized (bannerLock) {
            adReady = false;
            bannerLoaded = false;
        }
    }
}
