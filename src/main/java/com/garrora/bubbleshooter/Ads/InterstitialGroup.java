package com.garrora.bubbleshooter.Ads;

import adcore.AdProvider2;
import adcore.InterstitialListener;

import dispatch.MainThreadDispatcher;

import java.util.ArrayList;

// Keeps the registered interstitial ads and loads the pending ones one at a time.
public class InterstitialGroup extends InterstitialListener
{
	protected final Object lockLoaded = new Object();
	protected ArrayList<AdProvider2> loadedAds = new ArrayList<AdProvider2>();

	protected final Object lockPending = new Object();
	protected ArrayList<AdProvider2> pendingAds = new ArrayList<AdProvider2>();

	protected final Object lockCurrent = new Object();
	protected AdProvider2 currentAd = null;

	private boolean autoReload = false;

	/**
	 * Called by loadAds while lockPending is held. It then takes lockLoaded, so the lock order is
	 * pending before loaded.
	 */
	private void rebuildPendingAds() {
		if (pendingAds == null) {
			pendingAds = new ArrayList<AdProvider2>();
		} else {
			pendingAds.clear();
		}

		// queue every ad that is not ready yet
		synchronized (lockLoaded) {
			if (loadedAds.size() > 0) {
				for (AdProvider2 ad : loadedAds) {
					if (ad.isInterstitialReady() == false) {
						pendingAds.add(ad);
					}
				}
			}
		}
	}

	protected boolean isQueued(final AdProvider2 ad) {
		if (ad == null) return false;

		// The ad currently loading counts as queued, so it is never added twice.
		if (currentAd == ad) return true;
		synchronized (lockPending) {
			boolean isQueued = false;
			if (pendingAds != null) {
				isQueued = (pendingAds.size() > 0 && pendingAds.contains(ad));
			}
			return (isQueued);
		}
	}
	protected void enqueueAd(final AdProvider2 ad) {
		if (ad == null) return;
		if (isQueued(ad) == false) {
			synchronized (lockPending) {
				pendingAds.add(ad);
			}

			// Starts loading right away when no ad is in progress.
			if (currentAd == null) {
				loadNextPendingAd();
			}
		}
	}
	/**
	 * It skips null entries, ads that are already ready and ads whose load call fails, recursing
	 * until one starts loading or the queue is empty. Each step removes one entry, so the recursion
	 * ends. Returns true only while an ad is loading.
	 */
	protected boolean loadNextPendingAd() {
		// drop the current ad once its request has timed out or it is ready
		synchronized (lockCurrent) {
			if (currentAd != null) {
				if (currentAd.isInterstitialRequestTimedOut() || currentAd.isInterstitialReady()) {
					currentAd = null;
				}
			}
		}


		if (currentAd != null) {
			return true;
		}

		AdProvider2 newCurrentAd;
		synchronized (lockPending) {
			if (pendingAds == null || pendingAds.size() <= 0) {
				return false;
			}

			newCurrentAd = pendingAds.get(0);
			// Removed before loading, so an ad that fails is not retried until it is enqueued
			// again or the queue is rebuilt.
			pendingAds.remove(0);
		}

		synchronized (lockCurrent) {
			currentAd = newCurrentAd;
		}


		if (null == newCurrentAd) {
			return loadNextPendingAd();
		}

		if (newCurrentAd.isInterstitialReady() == true) {
			synchronized (lockCurrent) {
				currentAd = null;
			}
			return loadNextPendingAd();
		}

		// Uses the autoReload flag from the most recent loadAds or showReadyAd call.
		boolean success = newCurrentAd.loadInterstitial(autoReload);
		if (success == false) {
			synchronized (lockCurrent) {
				currentAd = null;
			}
			return loadNextPendingAd();
		}
		return success;
	}

	public boolean hasReadyAd() {
		synchronized (lockLoaded) {
			if (loadedAds.size() > 0) {
				for (AdProvider2 ad : loadedAds) {
					// ready ad found
					if (ad.isInterstitialReady() == true) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public void addAd(final AdProvider2 ad) {
		if (ad == null) return;

		ad.setInterstitialListener(this);

		synchronized (lockLoaded) {
			if (loadedAds.contains(ad) == false) {
				loadedAds.add(ad);
			}
		}
	}

	/**
	 * The pending queue is rebuilt from all registered ads only when it is empty. A non-empty
	 * queue is kept as it is.
	 */
	public void loadAds(boolean doAutoReload) {
		autoReload = doAutoReload;

		// drop the current ad once its request has timed out or it is ready
		synchronized (lockCurrent) {
			if (currentAd != null) {
				if (currentAd.isInterstitialRequestTimedOut() || currentAd.isInterstitialReady()) {
					currentAd = null;
				}
			}
		}

		// the current ad is still in progress
		if (currentAd != null) {
			return;
		}

		// full re-rebuild
		synchronized (lockPending) {
			if (pendingAds == null) {
				rebuildPendingAds();
			} else if (pendingAds.size() <= 0) {
				rebuildPendingAds();
			}
		}

		loadNextPendingAd();
	}

	/**
	 * Ready ads are tried in registration order and the first one that shows wins. If none shows,
	 * loading starts and false is returned.
	 */
	public boolean showReadyAd(boolean doAutoReload) {
		autoReload = doAutoReload;

		ArrayList<AdProvider2> readyAds = new ArrayList<AdProvider2>();
		synchronized (lockLoaded) {
			if (loadedAds.size() > 0) {
				for (AdProvider2 ad : loadedAds) {
					// ready ad found
					if (ad.isInterstitialReady() == true) {
						readyAds.add(ad);
					}
				}
			}
		}

		if ( readyAds.size() > 0) {
			for (AdProvider2 ad : readyAds) {
				if (ad.showInterstitial(doAutoReload)) {
					return true;
				}
			}
		}

		loadAds(autoReload);

		return false;
	}

	@Override
	public void onInterstitialClosed(final AdProvider2 ad) {

		// The dismissed ad is queued again for reloading. When nothing is loading or pending, a
		// full rebuild covers it instead.
		if (currentAd == null) {
			if (pendingAds == null || pendingAds.size() <= 0) {
				loadAds(autoReload);
			} else {
				enqueueAd(ad);
			}
		} else {
			enqueueAd(ad);
		}

		final int adId = ad.getInterstitialProviderId();
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				// Exceptions from the native callback are swallowed so they cannot reach the ad
				// SDK.
				try {
					AdManager.jniAdInterstitialDidDismiss(adId);
				}catch (Exception ex) {
				}
			}
		});

	}

	@Override
	public void onInterstitialLoaded(final AdProvider2 ad) {
		// Once the current ad is cached, its slot is freed and the next pending ad starts loading.
		if (ad == currentAd) {
			synchronized (lockCurrent) {
				currentAd = null;
			}
			loadNextPendingAd();
		}

		final int adId = ad.getInterstitialProviderId();
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdInterstitialDidCache(adId);
				}catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void onInterstitialDisplayed(final AdProvider2 ad) {
		final int adId = ad.getInterstitialProviderId();
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdInterstitialDidShow(adId);
				}catch (Exception ex) {
				}
			}
		});
	}

	@Override
	public void onInterstitialLoadFailed(final AdProvider2 ad) {
		// Only the current ad frees the loading slot. A failed ad that is still pending stays in
		// pendingAds.
		if (ad == currentAd) {
			synchronized (lockCurrent) {
				currentAd = null;
			}
			loadNextPendingAd();
			return;
		}
	}
}
