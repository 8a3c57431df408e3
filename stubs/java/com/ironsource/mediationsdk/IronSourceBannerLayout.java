// Stand-in for IronSource's banner view (LevelPlay/IronSource is not served to this build). A plain
// view of its banner size that shows nothing. IronSource.loadBanner asks it to load: the answer
// comes on the main looper, and none comes after IronSource.destroyBanner.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ISBannerSize size;
    private LevelPlayBannerListener listener = null;
    private boolean destroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) {
        this.listener = listener;
    }

    void load(final boolean fills) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (fills) {
                    listener.onAdLoaded(new AdInfo("banner"));
                } else {
                    listener.onAdLoadFailed(new IronSourceError(606, "No banner to load"));
                }
            }
        });
    }

    void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int height = size.height != 0 ? size.height : (AdapterUtils.isLargeScreen(getContext()) ? 90 : 50);
        int width = size.width != 0 ? Math.round(size.width * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, Math.round(height * density));
    }
}
