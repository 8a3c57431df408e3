/*
 * Keeps one process-wide banner that native game code controls through static methods. Show and
 * dismiss requests are posted to the activity's UI thread and then passed to the shared instance.
 * A show that arrives before ad mediation is ready is remembered and replayed by
 * onAdMediationInitCompleted. The banner implementation is created on the first show that gets
 * past those checks, chosen by the active mediation id. It reports display and dismiss events back
 * here, and they are forwarded to native code on the main thread.
 */
package com.garrora.bubbleshooter.Ads;

import android.content.Context;

import com.garrora.bubbleshooter.BubbleShooterIce;

import ads.BannerAdManager;
import ads.LevelPlayBannerAd;

import adcore.BannerAdBase;
import adcore.BannerListener;

import dispatch.MainThreadDispatcher;

public class AdBanner implements BannerListener
{
	private static final Object __shareAdBannerLock = new Object();
	private static AdBanner __sharedAdBannerInstance = null;
	/**
	 * Set when a show arrives before mediation init. dismissBanner clears it, so a later init does
	 * not bring back a banner that was already dismissed.
	 */
	private boolean m_isWaitingInitToShow = false;

	private BannerAdBase m_bannerAd = null;
	private final Object m_bannerLock = new Object();

	static private boolean isBannerEnable() {
		return true;
	}

	static public void staticShowBanner() {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdBanner.sharedInstance().showBanner();
			}
		});
	}
	private void showBanner() {
		if (isBannerEnable() == false) return;
		if (AdManager.isAdDisable()) return;

		if (!AdManager.isAdMediationInited()) {
			// wait for init completed
			m_isWaitingInitToShow = true;
			return;
		}
		m_isWaitingInitToShow = false;

		// The lock stops two concurrent shows from each creating a banner object.
		synchronized (m_bannerLock) {
			if (m_bannerAd == null) {
				// pick the banner implementation for the active mediation
				int id = AdManager.getAdMediation();
				// Only ids 1 and 2 create a banner. Any other id leaves m_bannerAd null, so
				// nothing loads, and the next show runs this switch again.
				switch (id) {
					case 1:
						m_bannerAd = new BannerAdManager();
						break;
					case 2:
						m_bannerAd = new LevelPlayBannerAd();
						break;
				}

				// set listener for events
				if (m_bannerAd != null) {
					m_bannerAd.setListener(this);
				}
			}
		}

		if (m_bannerAd != null) {
			// Every show calls loadBanner, even when the banner already exists.
			m_bannerAd.loadBanner();
		}
	}
	private void dismissBanner() {
		m_isWaitingInitToShow = false;

		synchronized (m_bannerLock) {
			if (m_bannerAd != null) {
				m_bannerAd.hideBanner();
			}
		}
	}
	static public void staticDismissBanner() {
		BubbleShooterIce.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdBanner.sharedInstance().dismissBanner();
			}
		});
	}

	/**
	 * Returns false without creating the singleton if no banner call has made it yet.
	 */
	static public boolean staticIsBannerDisplaying() {
		boolean isDisplayed = false;
		synchronized (__shareAdBannerLock) {
			if (__sharedAdBannerInstance != null) {
				isDisplayed = __sharedAdBannerInstance.isBannerDisplaying();
			}
		}
		return isDisplayed;
	}
	private boolean isBannerDisplaying() {
		synchronized (m_bannerLock) {
			if (m_bannerAd == null) {
				return false;
			}

			return m_bannerAd.isDisplaying();
		}
	}

	/**
	 * Reaches the instance only if one exists. showBanner then runs on this caller's thread
	 * instead of being posted to the UI thread.
	 */
	static public void onAdMediationInitCompleted() {
		synchronized (__shareAdBannerLock) {
			if (__sharedAdBannerInstance != null) {
				__sharedAdBannerInstance.onInitCompleted();
			}
		}
	}
	private void onInitCompleted() {

		if (m_isWaitingInitToShow) {
			showBanner();
		}
	}

	/**
	 * The lifecycle hooks do nothing until a banner has been created, because both the instance
	 * and m_bannerAd start as null.
	 */
	static public void onDestroy(final Context context) {
		synchronized (__shareAdBannerLock) {
			if (__sharedAdBannerInstance != null) {
				__sharedAdBannerInstance.destroy(context);
			}
		}
	}
	static public void onPause(final Context context) {
		synchronized (__shareAdBannerLock) {
			if (__sharedAdBannerInstance != null) {
				__sharedAdBannerInstance.pause(context);
			}
		}
	}
	static public void onResume(final Context context) {
		synchronized (__shareAdBannerLock) {
			if (__sharedAdBannerInstance != null) {
				__sharedAdBannerInstance.resume(context);
			}
		}
	}

	private void destroy(Context context) {
		if (m_bannerAd != null) {
			m_bannerAd.destroyBanner(context);
		}
	}
	private void pause(Context context) {
		if (m_bannerAd != null) {
			m_bannerAd.pauseBanner(context);
		}
	}
	private void resume(Context context) {
		if (m_bannerAd != null) {
			m_bannerAd.resumeBanner(context);
		}
	}

	// singleton
	static public AdBanner sharedInstance() {
		synchronized (__shareAdBannerLock) {
			if (__sharedAdBannerInstance == null) {
				__sharedAdBannerInstance = new AdBanner();
			}
		}
		return __sharedAdBannerInstance;
	}

	// JNI
	static public native void jniAdBannerWillDisplay(float height);

	// event callbacks
	@Override
	public void bannerWillDisplay(final float height) {
		// Moves from the ad callback's thread to the main dispatcher before calling native code.
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				jniAdBannerWillDisplay(height);
			}
		});
	}

	// JNI
	static public native void jniAdBannerWillDismiss();

	// event callbacks
	@Override
	public void bannerWillDismiss() {
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				jniAdBannerWillDismiss();
			}
		});
	}

}
