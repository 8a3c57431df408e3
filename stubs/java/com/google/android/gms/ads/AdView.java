// Stand-in for Google Mobile Ads' banner view (AdMob is not served to this build). A plain view of
// its ad size that shows nothing and earns nothing (no paid events). A request fills when the ad
// unit id is non-empty and fails otherwise, answered on the main looper; while paused the answer
// waits for resume, and after destroy none comes.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize = null;
    private String adUnitId = null;
    private AdListener adListener = null;
    private boolean paused = false;
    private boolean destroyed = false;
    private Boolean heldAnswer = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        // Nothing is earned here, so the listener is never called.
    }

    public void loadAd(AdRequest request) {
        final boolean fills = adUnitId != null && !adUnitId.isEmpty();
        handler.post(new Runnable() {
            @Override
            public void run() {
                answer(fills);
            }
        });
    }

    private void answer(boolean fills) {
        if (destroyed || adListener == null) return;
        if (paused) {
            heldAnswer = fills;
            return;
        }
        if (fills) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(new LoadAdError(3, "No ad unit id", "com.google.android.gms.ads"));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (heldAnswer != null) {
            final boolean fills = heldAnswer;
            heldAnswer = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    answer(fills);
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        heldAnswer = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(AdSize.toPixels(getContext(), adSize.width), AdSize.toPixels(getContext(), adSize.height));
    }
}
