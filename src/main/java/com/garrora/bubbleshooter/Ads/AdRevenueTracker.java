/*
 * Tracks ad revenue for analytics and keeps a small cache in SharedPreferences. trackAdValue
 * (per-impression values in micros, with a precision type) and trackImpressionData (ironSource
 * impression data) each log per-impression events through FirebaseManager. Both then add the
 * revenue to a running total, which is reported and reset once it reaches 0.01. trackAdValue also
 * feeds a three-sample rolling eCPM for each ad type, which the two getters read back. All state
 * is static and is loaded lazily by loadPrefs on first use; edits are staged on one shared editor
 * and applied only when something changed.
 */
package com.garrora.bubbleshooter.Ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.garrora.bubbleshooter.Analysis.Firebase.FirebaseManager;
import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.android.gms.ads.AdValue;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import java.util.ArrayList;

public abstract class AdRevenueTracker {
	/**
	 * Ad type codes accepted by recordEcpmSample; any other value records no sample.
	 */
	private static final int AD_TYPE_REWARDED = 1;
	private static final int AD_TYPE_INTERSTITIAL = 2;

	/**
	 * Rolling windows holding the last three impression values in micros, one per ad type; they
	 * live only in memory and start empty in each process.
	 */
	private static ArrayList<Long> interstitialEcpmSamples = new ArrayList<Long>(3);
	private static ArrayList<Long> rewardEcpmSamples = new ArrayList<Long>(3);
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * Latest eCPM for each type, scaled by 100 (300 means 3.00); persisted under
	 * InterstitialAdEcpm and RewardAdEcpm.
	 */
	private static long interstitialEcpm = 0;
	private static long rewardEcpm = 0;
	/**
	 * Revenue accumulated since the last Total_Ads_Revenue_001 report, persisted under the same
	 * key as the preferences file name.
	 */
	private static float totalRevenue;

	/**
	 * Returns the mean sample in currency units, not micros: samples 2000 and 4000 give 6000 / (2
	 * * 1e6) = 0.003. The double divisor keeps the division fractional, and null or empty input
	 * gives 0.
	 */
	private static double averageEcpm(ArrayList<Long> ecpmSamples) {
		double existingEcpm = 0;
		if (ecpmSamples == null) {
			return 0;
		}
		try {
			int count = ecpmSamples.size();
			if (count > 0) {
				long sum = 0;
				for (long sample : ecpmSamples) {
					sum += sample;
				}
				existingEcpm = (sum / (count * 1e6));
			}
		} catch (Exception e) {
		}
		return existingEcpm;
	}

	public static double getInterstitialEcpm() {
		loadPrefs();
		// Undoes the x100 scaling from recordEcpmSample, so a stored 300 is returned as 3.0.
		return interstitialEcpm / 100.0;
	}

	public static double getRewardEcpm() {
		loadPrefs();
		return rewardEcpm / 100.0;
	}

	/**
	 * Runs its body only while prefs is null, so stored values are read once and the in-memory
	 * copies are used from then on. A failure is swallowed and can leave prefs or the editor null,
	 * and every writer checks the editor for that.
	 */
	private static void loadPrefs() {
		if (prefs == null) {
			try {
				prefs = BubbleShooterIce.getInstance().getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
				prefsEditor = prefs.edit();
				if (prefs != null) {
					totalRevenue = prefs.getFloat("TaichiTroasCache", 0);
					interstitialEcpm = prefs.getLong("InterstitialAdEcpm", 0);
					rewardEcpm = prefs.getLong("RewardAdEcpm", 0);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True only when the absolute difference is strictly below 0.00001.
	 */
	public static boolean isNearlyEqual(float a, float b) {
		float tolerance = 0.00001f;
		float difference = Math.abs(a - b);
		return difference < tolerance;
	}

	public static void trackAdValue(AdValue adValue, int adType) {
		loadPrefs();
		try {
			long costMicros = adValue.getValueMicros();
			// recordEcpmSample only stages its edits on the editor; consume carries whether the
			// editor must be applied further down.
			boolean consume = recordEcpmSample(costMicros, adType);
			Bundle params = new Bundle();
			double cost = (costMicros / 1000000.0);
			params.putDouble("value", cost);
			params.putString("currency", "USD");
			int precision = adValue.getPrecisionType();
			String precisionStr;
			switch (precision) {
			case 0:
				precisionStr = "UNKNOWN";
				break;
			case 1:
				precisionStr = "ESTIMATED";
				break;
			case 2:
				precisionStr = "PUBLISHER_PROVIDED";
				break;
			case 3:
				precisionStr = "PRECISE";
				break;
			default:
				precisionStr = "Invalid";
				break;
			}
			params.putString("precisionType", precisionStr);
			FirebaseManager.sharedInstance().logEvent("Ad_Impression_Revenue", params);
			// A zero-value impression still logs the per-impression event but leaves the running
			// total and the editor untouched.
			if (costMicros != 0) {
				float newTotal = (float) (totalRevenue + cost);
				// The threshold is 0.01. With a stored 0.008 and a 0.003 impression, newTotal
				// 0.011 is reported and the stored total reset to 0; from a stored 0.003, a 0.004
				// impression is only saved as 0.007.
				if (newTotal >= 0.1 / 10.0) {
					Bundle totalParams = new Bundle();
					totalParams.putDouble("value", newTotal);
					totalParams.putString("currency", "USD");
					FirebaseManager.sharedInstance().logEvent("Total_Ads_Revenue_001", totalParams);
					// When the total was already 0 there is nothing to reset, so consume keeps the
					// value recordEcpmSample returned.
					if (totalRevenue != 0) {
						totalRevenue = 0;
						if (prefsEditor != null) {
							prefsEditor.putFloat("TaichiTroasCache", 0);
							consume = true;
						}
					}
				} else {
					totalRevenue = newTotal;
					if (prefsEditor != null) {
						prefsEditor.putFloat("TaichiTroasCache", newTotal);
						consume = true;
					}
				}
				// One apply commits both the eCPM and the total edits; nothing is written when
				// neither changed.
				if ((prefsEditor != null) && consume) {
					prefsEditor.apply();
				}
			}
		} catch (Exception e) {
		}
	}

	public static void trackImpressionData(ImpressionData impressionData) {
		if (impressionData == null) {
			return;
		}
		loadPrefs();
		try {
			double cost = impressionData.getRevenue();
			Bundle params = new Bundle();
			params.putString("ad_platform", "ironSource");
			String adSource = impressionData.getAdNetwork();
			if (adSource != null) {
				params.putString("ad_source", adSource);
			}
			String adFormat = impressionData.getAdUnit();
			if (adFormat != null) {
				params.putString("ad_format", adFormat);
			}
			String adUnitName = impressionData.getInstanceName();
			if (adUnitName != null) {
				params.putString("ad_unit_name", adUnitName);
			}
			params.putString("currency", "USD");
			// Revenue here is already in currency units, and zero values still go through the
			// total accumulation below.
			params.putDouble("value", cost);
			FirebaseManager.sharedInstance().logEvent("ad_impression", params);
			Bundle valueParams = new Bundle();
			valueParams.putDouble("value", cost);
			valueParams.putString("currency", "USD");
			valueParams.putString("precisionType", "UNKNOWN");
			FirebaseManager.sharedInstance().logEvent("Ad_Impression_Revenue", valueParams);
			float newTotal = (float) (totalRevenue + cost);
			// consume is set again on every branch; with an editor present it ends false only when
			// a report fires while the total was already 0.
			boolean consume = true;
			if (newTotal >= 0.1 / 10.0) {
				Bundle totalParams = new Bundle();
				totalParams.putDouble("value", newTotal);
				totalParams.putString("currency", "USD");
				FirebaseManager.sharedInstance().logEvent("Total_Ads_Revenue_001", totalParams);
				if (totalRevenue != 0) {
					totalRevenue = 0;
					if (prefsEditor != null) {
						prefsEditor.putFloat("TaichiTroasCache", 0);
						consume = true;
					} else {
						consume = false;
					}
				} else {
					consume = false;
				}
			} else {
				totalRevenue = newTotal;
				if (prefsEditor != null) {
					prefsEditor.putFloat("TaichiTroasCache", newTotal);
					consume = true;
				} else {
					consume = false;
				}
			}
			if ((prefsEditor != null) && consume) {
				prefsEditor.apply();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends costMicros to the window for adType, dropping the oldest once three are held, and
	 * recomputes the scaled eCPM (mean 0.003 * 1000 * 100 = 300). It writes to the editor only
	 * when the value changed and returns whether it did. Non-positive costs and unknown types
	 * return false without touching anything.
	 */
	private static boolean recordEcpmSample(long costMicros, int adType) {
		boolean changed = false;
		if (costMicros <= 0) {
			return false;
		}
		if (AD_TYPE_REWARDED == adType) {
			if (rewardEcpmSamples.size() >= 3) {
				rewardEcpmSamples.remove(0);
			}
			rewardEcpmSamples.add(costMicros);
			long newEcpm = (long) (averageEcpm(rewardEcpmSamples) * 1000 * 100);
			if (newEcpm != rewardEcpm) {
				rewardEcpm = newEcpm;
				if (prefsEditor != null) {
					prefsEditor.putLong("RewardAdEcpm", newEcpm);
				}
				changed = true;
			}
		} else if (AD_TYPE_INTERSTITIAL == adType) {
			if (interstitialEcpmSamples.size() >= 3) {
				interstitialEcpmSamples.remove(0);
			}
			interstitialEcpmSamples.add(costMicros);
			long newEcpm = (long) (averageEcpm(interstitialEcpmSamples) * 1000 * 100);
			if (newEcpm != interstitialEcpm) {
				interstitialEcpm = newEcpm;
				if (prefsEditor != null) {
					prefsEditor.putLong("InterstitialAdEcpm", newEcpm);
				}
				changed = true;
			}
		}
		return changed;
	}
}
