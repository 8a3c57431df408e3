/*
 * Queues a set of ad instances so that at most one is loading at a time, and shows whichever is
 * ready. addAd registers ads into interstitialQueue or rewardQueue. preload builds pendingQueue
 * from the ones not yet ready, interstitials first, and loadNextAd moves them one by one into
 * currentAd and starts their load. The listener callbacks advance that queue on load, failure and
 * close, retry after a delay when a load fails, and forward each event to AdManager on the main
 * thread through MainThreadDispatcher. tryShow shows the first ready ad, interstitials before
 * rewarded ones; each list and currentAd has its own lock object.
 */
package com.garrora.bubbleshooter.Ads;

import android.os.Handler;
import android.os.Looper;

import adcore.RewardedListener;
import adcore.AdInstance;
import dispatch.MainThreadDispatcher;

import java.util.ArrayList;

public class VideoGroup extends RewardedListener {
	protected final Object interstitialLock = new Object();
	/**
	 * Every registered ad, sorted by kind; addAd adds to these lists and nothing in this class
	 * removes from them.
	 */
	protected ArrayList<AdInstance> interstitialQueue = new ArrayList<AdInstance>();
	protected final Object rewardLock = new Object();
	protected ArrayList<AdInstance> rewardQueue = new ArrayList<AdInstance>();
    protected final Object pendingLock = new Object();
    /**
     * Ads waiting for their load to start, taken from the front by loadNextAd.
     */
    protected ArrayList<AdInstance> pendingQueue = new ArrayList<AdInstance>();
	protected final Object currentLock = new Object();
	/**
	 * The ad whose load is in flight or scheduled; null lets loadNextAd start the next one.
	 */
	protected AdInstance currentAd = null;
	/**
	 * Set when any ad has cached since the last refillPending; it suppresses the cache-failure
	 * report in onRewardedLoadFailed.
	 */
	protected boolean didCache = false;
	/**
	 * The ad whose load was deferred after a failure, and the time it becomes due; preload starts
	 * that ad itself once more than 1000 ms have passed beyond that time.
	 */
	protected AdInstance pendingShowAd = null;
	protected long showStartTime = 0;
	/**
	 * The last mode given to preload or tryShow; every loadRewarded call passes it on.
	 */
	protected boolean rewardedMode = false;

	/**
	 * Non-rewarded ads go to the front so they load before rewarded ones, and an ad already
	 * current or pending is ignored. Loading starts here only when nothing is in flight.
	 */
	private void enqueueAd(final AdInstance ad) {
		if ((ad == null) || containsAd(ad)) {
			return;
		}
		if (ad.isRewarded()) {
		    synchronized (pendingLock) {
		        pendingQueue.add(ad);
		    }
		} else {
		    synchronized (pendingLock) {
	            try {
	                pendingQueue.add(0, ad);
	            } catch (Exception e) {
	            }
		    }
		}
		if (currentAd == null) {
			loadNextAd(false);
		}
	}

	/**
	 * Returns true when currentAd is busy or a load was started or scheduled, and false once
	 * pendingQueue is exhausted. An ad it cannot use is dropped from pending and the method
	 * recurses to the next one: with pending [A ready, B], A is discarded and B is loaded. A
	 * failed loadRewarded also moves on, so the recursion stops only on success or an empty queue.
	 */
	private boolean loadNextAd(boolean triggerByFail) {
		synchronized (currentLock) {
			// A timed-out or ready ad no longer blocks the next load.
			if (currentAd != null) {
				if (currentAd.isRewardedRequestTimedOut() || currentAd.isRewardedReady()) {
					currentAd = null;
				}
			}
		}
		if (currentAd != null) {
			return true;
		}

		AdInstance nextAd;
		synchronized (pendingLock) {
            if ((pendingQueue == null) || (pendingQueue.size() <= 0)) {
                return false;
            }   
            nextAd = pendingQueue.get(0);
		    pendingQueue.remove(0);
		}
		synchronized (currentLock) {
			currentAd = nextAd;
		}
		
		if (nextAd == null) {
			return loadNextAd(triggerByFail);
		}
		// While an interstitial is ready, a rewarded ad is dropped without loading and is not put
		// back into pending.
		if (nextAd.isRewarded()) {
			if (hasReadyInterstitial()) {
				synchronized (currentLock) {
					currentAd = null;
				}
				return loadNextAd(triggerByFail);
			}
		}
		if (nextAd.isRewardedReady()) {
			synchronized (currentLock) {
				currentAd = null;
			}
			return loadNextAd(triggerByFail);
		}
		if (triggerByFail) {
		    // After a failure, wait before loading again; rewarded ads wait longer
		    long delayTime = 1000;
		    if (nextAd.isRewarded()) {
		        delayTime = 3000 * 5;
		    }
			// Marks the ad so the delayed runnable and preload can tell it still awaits its
			// deferred load; a rewarded ad scheduled at time T becomes due at T + 15000.
			pendingShowAd = nextAd;
			showStartTime = System.currentTimeMillis() + delayTime;
	        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	            @Override public void run() {
	                // Preload has started this ad already, or a later retry took the mark over.
	                if (pendingShowAd != nextAd) {
	                    return;
	                }
	                pendingShowAd = null;
	                showStartTime = 0;
	                // Loads the scheduled ad only while it is still the current one.
	                if ((currentAd == nextAd) && !nextAd.loadRewarded(rewardedMode)) {
	                    synchronized (currentLock) {
	                        currentAd = null;
	                    }
	                    // When the deferred load fails, the next pending ad goes through the same
	                    // delayed path.
	                    loadNextAd(triggerByFail);
	                }
	            }
	        }, delayTime);
		    return true;
		}
		// On the normal path the load starts at once; if it fails, the slot is cleared and the
		// next pending ad is tried.
		boolean loadResult = nextAd.loadRewarded(rewardedMode);
		if (!loadResult) {
			synchronized (currentLock) {
				currentAd = null;
			}
			return loadNextAd(triggerByFail);
		}
		return loadResult;
	}

	/**
	 * Rebuilds pendingQueue from the registered ads that are not ready, interstitials first, and
	 * resets didCache for the new round; preload calls it while holding pendingLock.
	 */
	private void refillPending() {
	    didCache = false;
	    if (pendingQueue == null) {
	        pendingQueue = new ArrayList<AdInstance>();
	    }
	    else {
	        pendingQueue.clear();
	    }
	    synchronized (interstitialLock) {
		    if (interstitialQueue.size() > 0) {
		        for (AdInstance ad : interstitialQueue) {
		            if (!ad.isRewardedReady()) {
		                pendingQueue.add(ad);
		            }
		        }
		    }
	    }
	    synchronized (rewardLock) {
		    if (rewardQueue.size() > 0) {
		        for (AdInstance ad : rewardQueue) {
		            if (!ad.isRewardedReady()) {
		                pendingQueue.add(ad);
		            }
		        }
		    }
	    }
	}

	/**
	 * currentAd is matched by identity, and the pending list through contains.
	 */
	private boolean containsAd(AdInstance ad) {
		if (ad == null) {
			return false;
		}
		if (currentAd == ad) {
			return true;
		}
        synchronized (pendingLock) {
        if ((pendingQueue != null) && (pendingQueue.size() > 0 ) && pendingQueue.contains(ad)) {
            return true;
        }
        }
        return false;
	}

	/**
	 * The reward, open and show-failure callbacks only forward the provider id to AdManager on the
	 * main thread, and swallow any exception thrown there.
	 */
	@Override public void onRewardEarned(AdInstance ad) {
		final int adId = ad.getRewardedProviderId();
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdVideoCompleted(adId);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Queues the closed ad for reloading. When nothing is loading and nothing is pending, a full
	 * preload runs instead, which rebuilds the pending list from every registered ad that is not
	 * ready.
	 */
	@Override public void onRewardedClosed(AdInstance ad) {
	    if (currentAd == null) {
	        if ((pendingQueue == null) || (pendingQueue.size() <= 0)) {
	            preload(rewardedMode);
	        }
	        else {
	            enqueueAd(ad);
	        }
	    }
	    else {
		    enqueueAd(ad);
	    }
        final int adId = ad.getRewardedProviderId();
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoDidDismiss(adId);
                } catch (Exception e) {
                }
            }
        });
	}
	
	@Override public void onRewardedLoaded(AdInstance ad) {
		// Records that some ad cached since the last refill, which stops onRewardedLoadFailed from
		// reporting a cache failure.
		didCache = true;
		// Only the current ad frees the loading slot; a load reported by any other ad does not
		// advance the queue.
		if (ad == currentAd) {
		    synchronized (currentLock) {
		        currentAd = null;
		    }
			loadNextAd(false);
		}
		final int adId = ad.getRewardedProviderId();
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdVideoDidCache(adId);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override public void onRewardedOpened(AdInstance ad) {
		final int adId = ad.getRewardedProviderId();
		MainThreadDispatcher.post(new Runnable() {
			@Override
			public void run() {
				try {
					AdManager.jniAdVideoDidShow(adId);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override public void onRewardedLoadFailed(AdInstance ad) {
		// Failures of ads other than currentAd are ignored. The failed ad is not queued again
		// here; the next pending ad is scheduled after the retry delay.
		if (ad == currentAd) {
            synchronized (currentLock) {
                currentAd = null;
            }
			if (loadNextAd(true)) {
			    return;
			}
			// The failure is reported only when the queue has run out and nothing has cached since
			// the last refill.
			if (!didCache) {
	            MainThreadDispatcher.post(new Runnable() {
	                @Override
	                public void run() {
	                    try {
	                        AdManager.jniAdVideoDidCacheFailed();
	                    } catch (Exception e) {
	                    }
	                }
	            });
			}
		}
	}

    @Override public void onRewardedShowFailed(AdInstance ad) {
        final int adId = ad.getRewardedProviderId();
        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdManager.jniAdVideoDidShowFailed(adId);
                } catch (Exception e) {
                }
            }
        });
    }

	/**
	 * Makes this group the ad's listener and files the ad by kind once, so adding the same ad
	 * again leaves the lists unchanged. It does not start loading; preload does.
	 */
	public void addAd(AdInstance ad) {
		if (ad == null) {
			return;
		}
		ad.setRewardedListener(this);
		if (ad.isRewarded()) {
		    synchronized (rewardLock) {
    			if (!rewardQueue.contains(ad)) {
    				rewardQueue.add(ad);
    			}
		    }
		} else {
            synchronized (interstitialLock) {
                if (!interstitialQueue.contains(ad)) {
                    interstitialQueue.add(ad);
                }
            }
		}
	}

    /**
     * Interstitials are checked first, and a ready ad of either kind makes this true.
     */
    public boolean hasReadyAd() {
        if (hasReadyInterstitial()) {
            return true;
        }
        if (hasReadyRewarded()) {
            return true;
        }
        return false;
    }
	
    protected boolean hasReadyRewarded() {
        synchronized (rewardLock) {
            if (rewardQueue.size() > 0) {
                for (AdInstance ad : rewardQueue) {
                    if (ad.isRewardedReady()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true while the current ad has not timed out or any ad waits in pendingQueue.
     */
    public boolean isLoading() {
        synchronized (currentLock) {
            if ((currentAd != null) && !currentAd.isRewardedRequestTimedOut()) {
                return true;
            }
        }
        synchronized (pendingLock) {
            if ((pendingQueue != null) && (pendingQueue.size() > 0)) {
                return true;
            }
        }
        return false;
    }
    
	protected boolean hasReadyInterstitial() {
		synchronized (interstitialLock) {
            if (interstitialQueue.size() > 0) {
                for (AdInstance ad : interstitialQueue) {
                    if (ad.isRewardedReady()) {
                        return true;
                    }
                }
            }
		}
		return false;
	}

    /**
     * Starts a loading round in mode showReward. It first frees a currentAd that is finished, then
     * starts a deferred retry whose due time is more than 1000 ms past. If still idle, it refills
     * an empty pending list and loads, and tells AdManager the cache failed when no load can
     * start.
     */
    public void preload(boolean showReward) {
        rewardedMode = showReward;
        synchronized (currentLock) {
            if (currentAd != null) {
                if (currentAd.isRewardedRequestTimedOut() || currentAd.isRewardedReady()) {
                    currentAd = null;
                }
            }
        }
        if ((currentAd != null) && (pendingShowAd == currentAd)) {
            long now = System.currentTimeMillis();
            if ((now - showStartTime) > 1000) {
                pendingShowAd = null;
                showStartTime = 0;
                if (!currentAd.loadRewarded(rewardedMode)) {
                    synchronized (currentLock) {
                        currentAd = null;
                    }
                }
            }
        }

        if (currentAd == null) {
            synchronized (pendingLock) {
                if ((pendingQueue == null) || (pendingQueue.size() <= 0)) {
                    refillPending();
                }
            }
            if (!loadNextAd(false)) {
                MainThreadDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdManager.jniAdVideoDidCacheFailed();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the ready ads, interstitials before rewarded ones, and tries each in that order;
     * the first showRewarded that returns true ends the search. Returns false when no ad is ready
     * or every attempt to show fails.
     */
    public boolean tryShow(boolean showReward) {
        rewardedMode = showReward;
        ArrayList<AdInstance> readyAdArray = new ArrayList<AdInstance>();
        synchronized (interstitialLock) {
            for (AdInstance ad : interstitialQueue) {
                if (ad.isRewardedReady()) {
                    readyAdArray.add(ad);
                }
            }
        }
        synchronized (rewardLock) {
            for (AdInstance ad : rewardQueue) {
                if (ad.isRewardedReady()) {
                    readyAdArray.add(ad);
                }
            }
        }
        if (readyAdArray.size() > 0) {
            for (AdInstance ad : readyAdArray) {
                if (ad.showRewarded(showReward)) {
                    return true;
                }
            }
        }
        return false;
    }
}
