/*
 * Declares callbacks for a video surface host: attach and detach overloads for an int code, a
 * SurfaceTexture, a SurfaceHolder or a child View, a player state change with a message, and
 * attach, detach and release of a child view. It extends BillingHelper and re-declares one of its
 * methods.
 */
package com.bytedance.sdk.openadsdk.core.video.surface;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.widget.PlayerStateHolder;

import common.BillingHelper;
import common.InterstitialGroup;

public interface VideoSurfaceCallback extends BillingHelper {
    void onSurfaceAttached(InterstitialGroup interstitialGroup, int code);

    void onSurfaceAttached(InterstitialGroup interstitialGroup, SurfaceTexture surface);

    void onSurfaceAttached(InterstitialGroup interstitialGroup, SurfaceHolder surfaceHolder);

    void onSurfaceAttached(InterstitialGroup interstitialGroup, View child);

    void onStateChanged(PlayerStateHolder.State state, String msg);

    void onSurfaceDetached(InterstitialGroup exoplayerView, int code);

    /**
     * Overload of the two-argument detach that adds an allowFallback flag.
     */
    void onSurfaceDetached(InterstitialGroup exoplayerView, int code, boolean allowFallback);

    void onSurfaceDetached(InterstitialGroup interstitialGroup, SurfaceTexture surfaceTexture);

    void onSurfaceDetached(InterstitialGroup interstitialGroup, SurfaceHolder surfaceHolder);

    void onSurfaceDetached(InterstitialGroup interstitialGroup, View child);

    void onSurfaceDetached(InterstitialGroup interstitialGroup, View child, boolean allowFallback, boolean ignorePlaceholder);

    /**
     * Also declared by BillingHelper, so one implementation here serves both interfaces.
     */
    @Override // common.BillingHelper
    void onViewAttached(InterstitialGroup exoplayerView, View child);

    void onViewDetached(InterstitialGroup exoplayerView, View child);

    void onViewReleased(InterstitialGroup exoplayerView, View child);
}
