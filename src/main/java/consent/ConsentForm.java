package consent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garrora.bubbleshooter.BubbleShooterIce;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The consent form over Google's UMP. It asks for consent information, keeps the form once it is
 * loaded, and tells its ConsentCallback when a form is cached and when ads may be requested. The
 * answers come from UMP's consent status and the TCF data UMP stores in the default
 * SharedPreferences. Used on the main thread.
 */
public class ConsentForm {
    private final ConsentCallback m_callback;
    private com.google.android.ump.ConsentForm m_form = null;
    private boolean m_isLoading = false;
    private ConsentDebugSettings.Builder m_debugSettings = null;

    public ConsentForm(ConsentCallback callback) {
        m_callback = callback;
    }

    private static ConsentInformation info() {
        return UserMessagingPlatform.getConsentInformation(BubbleShooterIce.getInstance());
    }

    private static SharedPreferences tcfData() {
        return PreferenceManager.getDefaultSharedPreferences(BubbleShooterIce.getInstance());
    }

    /**
     * Updates the consent information. The form is loaded when consent is required, or again
     * after a rejection; init is requested once ads may be requested.
     */
    public void requestConsentUpdate() {
        Activity activity = BubbleShooterIce.getInstance();
        ConsentRequestParameters.Builder params = new ConsentRequestParameters.Builder();
        if (m_debugSettings != null) {
            params.setConsentDebugSettings(m_debugSettings.build());
        }
        final ConsentInformation info = info();
        info.requestConsentInfoUpdate(activity, params.build(), new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            public void onConsentInfoUpdateSuccess() {
                if (info.isConsentFormAvailable() && (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || isRejected())) {
                    loadForm();
                }
                if (info.canRequestAds()) {
                    m_callback.onInitRequested();
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            public void onConsentInfoUpdateFailure(FormError error) {
                // Without fresh information, a choice stored earlier still allows ads.
                if (info.canRequestAds()) {
                    m_callback.onInitRequested();
                }
            }
        });
    }

    // A form loaded while consent is required is the first one; otherwise it follows a rejection.
    private void loadForm() {
        if (m_form != null || m_isLoading) {
            return;
        }
        m_isLoading = true;
        UserMessagingPlatform.loadConsentForm(BubbleShooterIce.getInstance(), new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            public void onConsentFormLoadSuccess(com.google.android.ump.ConsentForm form) {
                m_isLoading = false;
                m_form = form;
                if (info().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    m_callback.onFormCached();
                } else {
                    m_callback.onUpdateCached();
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            public void onConsentFormLoadFailure(FormError error) {
                m_isLoading = false;
            }
        });
    }

    public boolean isReadyToInit() {
        return info().canRequestAds();
    }

    /** The user's choice is known. */
    public boolean isConsentInfoReady() {
        return info().getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
    }

    public boolean isConsentUnneeded() {
        return info().getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED;
    }

    /** Consent is required and a form is cached to ask for it. */
    public boolean isFormAvailable() {
        return m_form != null && info().getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
    }

    public boolean isFormCached() {
        return m_form != null;
    }

    public boolean isOptionsRequired() {
        return info().getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public boolean isReadyAgainAfterReject() {
        return m_form != null && isRejected();
    }

    public boolean isAccepted() {
        return isConsentInfoReady() && isConsentGranted();
    }

    public boolean isRejected() {
        return isConsentInfoReady() && !isConsentGranted();
    }

    /** Purpose 1 (storing and reading information on the device) is consented to. */
    public boolean isConsentGranted() {
        return tcfData().getString("IABTCF_PurposeConsents", "").startsWith("1");
    }

    /**
     * 1 granted, 2 denied, 0 while no choice is known. The form asks one question for every
     * network, so each network gets the same answer.
     */
    public int getConsentStatus(int network) {
        if (!isConsentInfoReady()) {
            return 0;
        }
        return isConsentGranted() ? 1 : 2;
    }

    /** The TCF consent string, empty when there is none. */
    public String getConsentString() {
        return tcfData().getString("IABTCF_TCString", "");
    }

    /** Later updates treat this device as a test device in the EEA. */
    public void addTestDevice(String testDeviceId) {
        if (m_debugSettings == null) {
            m_debugSettings = new ConsentDebugSettings.Builder(BubbleShooterIce.getInstance())
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }
        m_debugSettings.addTestDeviceHashedId(testDeviceId);
    }

    /** Forgets the stored choice, so consent is required again. */
    public void clearConsentInfo() {
        info().reset();
    }

    public void showConsentForm(final ConsentShowCallback callback) {
        com.google.android.ump.ConsentForm form = m_form;
        if (form == null) {
            callback.onShowFailed();
            return;
        }
        // A UMP form is shown once.
        m_form = null;
        form.show(BubbleShooterIce.getInstance(), new com.google.android.ump.ConsentForm.OnConsentFormDismissedListener() {
            public void onConsentFormDismissed(FormError error) {
                onShown(error == null, callback);
            }
        });
    }

    public void showOptionsForm(final ConsentShowCallback callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(BubbleShooterIce.getInstance(), new com.google.android.ump.ConsentForm.OnConsentFormDismissedListener() {
            public void onConsentFormDismissed(FormError error) {
                onShown(error == null, callback);
            }
        });
    }

    // After a choice the form is loaded again if consent was rejected, and init is requested.
    private void onShown(boolean shown, ConsentShowCallback callback) {
        if (!shown) {
            callback.onShowFailed();
            return;
        }
        callback.onConsentObtained();
        if (isRejected()) {
            loadForm();
        }
        if (info().canRequestAds()) {
            m_callback.onInitRequested();
        }
    }
}
