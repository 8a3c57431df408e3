/*
 * Ad provider that tags each interstitial and rewarded request with a UserValueGroup key-value
 * chosen from the user's tracked eCPM. MediatedAdManager's load methods ask getInterstitialExtras
 * or getRewardedExtras for network extras on every request, so the group reflects the eCPM at
 * request time. The thresholds come from comma-separated remote-config strings, parsed once and
 * cached in static fields shared by every instance, while the top-tier switch is set per instance.
 * Unit ids come from the value-specific slots of the native helper.
 */
package ads;

import android.os.Bundle;

import com.garrora.bubbleshooter.Ads.AdRevenueTracker;
import com.garrora.bubbleshooter.Analysis.Firebase.FirebaseConfig;
import com.garrora.bubbleshooter.LDJniHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class ValueAdManager extends MediatedAdManager {
    private static String interstitialValueConfig = null;
    private static String videoValueConfig = null;
    /**
     * Null until first use; once built, even when empty, the list is kept for the life of the
     * process, so later remote-config changes are not picked up.
     */
    private static ArrayList<Integer> interstitialThresholds = null;
    private static ArrayList<Integer> videoThresholds = null;

    // When true (default), users above every threshold are sent as "ValueTop" and
    // the others as the first threshold above their eCPM. When false, the group is
    // taken one threshold lower.
    private boolean topTierEnabled = true;

    static private ArrayList<Integer> getInterstitialThresholds() {
        try {
            if(interstitialThresholds != null) return interstitialThresholds;

            if(interstitialValueConfig == null)
                interstitialValueConfig = FirebaseConfig.getStringForKey("ad_mediation_interstitial_value");

            interstitialThresholds = new ArrayList<Integer>();
            if(interstitialValueConfig != null) {

                // Entries must be plain integers. "5,10,20" gives [5, 10, 20], but "5, 10" keeps
                // only 5, because " 10" fails to parse and is skipped.
                String[] separatedEdges = interstitialValueConfig.split(",");
                for (int i = 0; i < separatedEdges.length; i++) {
                    try {
                        int value = Integer.parseInt(separatedEdges[i]);
                        interstitialThresholds.add(value);
                    } catch (Exception e) {}
                }
            }
        }catch(Exception e){}

        return interstitialThresholds;
    }

    // Picks the UserValueGroup key-value from the tracked eCPM and the remote-config
    // thresholds (type 2 = interstitial, 1 = rewarded).
    private String buildValueGroup(int type) {
        try {
            ArrayList<Integer> availableTierEdges = null;
            double usersEcpm = 0;
            if (type == 2) {
                availableTierEdges = getInterstitialThresholds();
                usersEcpm = AdRevenueTracker.getInterstitialEcpm();
            } else if (type == 1) {
                availableTierEdges = getVideoThresholds();
                usersEcpm = AdRevenueTracker.getRewardEcpm();
            }

            // No usable thresholds, including an unknown type, yield ValueDefault.
            if (availableTierEdges == null || availableTierEdges.size() <= 0) {
                return "ValueDefault";
            }

            int i = 0;
            // i ends at the index of the first threshold greater than the eCPM, taken in config
            // order, or at the list size if there is none. With [5, 10, 20] and eCPM 12 it stops
            // at 20, so i = 2.
            for (Iterator<Integer> k = availableTierEdges.iterator(); k.hasNext(); ++i) {
                int th = k.next();
                if (usersEcpm < th) break;
            }

            // With [5, 10, 20], an eCPM of 25 lands here and gives ValueTop, or Value20 with the
            // top tier off.
            if (i >= availableTierEdges.size()) {
                if (topTierEnabled) {
                    return "ValueTop";
                }
                String top = availableTierEdges.get(availableTierEdges.size() - 1).toString();
                return "Value" + top;
            }

            // With [5, 10, 20], eCPM 12 gives Value20 here.
            if (topTierEnabled) {
                // The first threshold above the eCPM.
                return "Value" + availableTierEdges.get(i).toString();
            }

            // Target the threshold just below the one above the eCPM.
            // In the lowest bucket, fall back to the second threshold.
            if (i == 0) {
                // With [5, 10, 20], eCPM 3 gives i = 0 and so Value10; a single threshold gives
                // ValueDefault.
                if (availableTierEdges.size() > 1) {
                    return "Value" + availableTierEdges.get(1).toString();
                }
                return "ValueDefault";
            }

            // With [5, 10, 20], eCPM 12 gives Value10, one step below the top-tier answer.
            return "Value" + availableTierEdges.get(i - 1);
        } catch (Exception e) {
            return "ValueDefault";
        }
    }

    /**
     * Same parsing and process-wide caching as the interstitial thresholds, read from the video
     * key.
     */
    static private ArrayList<Integer> getVideoThresholds() {
        try {
            if(videoThresholds != null) return videoThresholds;

            if(videoValueConfig == null)
                videoValueConfig = FirebaseConfig.getStringForKey("ad_mediation_video_value");

            videoThresholds = new ArrayList<Integer>();
            if(videoValueConfig != null) {
                String[] separatedEdges = videoValueConfig.split(",");
                for (int i = 0; i < separatedEdges.length; i++) {
                    try {
                        int value = Integer.parseInt(separatedEdges[i]);
                        videoThresholds.add(value);
                    } catch (Exception e) {}
                }
            }
        }catch(Exception e){}

        return videoThresholds;
    }

    @Override
    public boolean useSecondaryUnit() { return false; }

    @Override
    public String getVideoAdId() {
        if(videoAdId == null) videoAdId = LDJniHelper.getAdmobVideoIDValue();
        return videoAdId;
    }

    /**
     * Takes effect for requests built after the call, because the group is computed for each
     * request.
     */
    public void setTopTierEnabled(boolean enabled) { topTierEnabled = enabled; }

    @Override
    public Bundle getInterstitialExtras() {
        Bundle extras = new Bundle();
        Bundle keyVals = new Bundle();
        // Type 2 selects the interstitial thresholds and the interstitial eCPM.
        keyVals.putString("UserValueGroup", buildValueGroup(2));
        // MediatedAdManager.loadInterstitial attaches this bundle as AdMobAdapter network extras.
        extras.putBundle("admob_custom_keyvals", keyVals);
        return extras;
    }

    @Override
    public Bundle getRewardedExtras() {
        Bundle extras = new Bundle();
        Bundle keyVals = new Bundle();
        // Type 1 selects the video thresholds and the rewarded eCPM.
        keyVals.putString("UserValueGroup", buildValueGroup(1));
        extras.putBundle("admob_custom_keyvals", keyVals);
        return extras;
    }

    @Override
    public String getInterstitialAdId() {
        // Cached like the video id and used by loadInterstitial for every request.
        if(interstitialAdId == null) interstitialAdId = LDJniHelper.getAdmobInterstitialIDValue();
        return interstitialAdId;
    }
}
