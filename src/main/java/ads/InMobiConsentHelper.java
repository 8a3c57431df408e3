/*
 * Builds the GDPR consent JSON for the InMobi SDK: 1 sets gdpr_consent_available true and 2 sets
 * it false. Both set gdpr to "1" and add the consent string when it is non-empty. Other values
 * send nothing, and any exception from building or sending the JSON is ignored.
 */
package ads;

import android.text.TextUtils;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

public abstract class InMobiConsentHelper {

    public static void applyGdprConsent(int consent, String consentString) {
        try {
            if (consent == 1) {
                JSONObject json = new JSONObject();
                json.put("gdpr_consent_available", true);
                json.put("gdpr", "1");
                if (!TextUtils.isEmpty(consentString)) {
                    json.put("gdpr_consent", consentString);
                }
                InMobiSdk.updateGDPRConsent(json);
            } else if (consent == 2) {
                JSONObject json = new JSONObject();
                json.put("gdpr_consent_available", false);
                json.put("gdpr", "1");
                if (!TextUtils.isEmpty(consentString)) {
                    json.put("gdpr_consent", consentString);
                }
                InMobiSdk.updateGDPRConsent(json);
            }
        } catch (Exception ignored) {
        }
    }
}
