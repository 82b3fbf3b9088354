/*
 * A lazily made singleton that holds the ad handler and privacy policy url shared between screens.
 * init stores the url, and showSplashAd posts its callback to the given handler without showing
 * anything. showConsentSettings lets the user pick personalized or non-personalized ads, saves the
 * choice and runs the callback. release clears both fields.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.stream.vybezradioke.R;

/**
 * The app's ads: the handler that the splash made, handed on to the main screens, and the consent
 * choice.
 */
public class AdsManager {
    private static AdsManager instance;
    private String privacyUrl;
    private AdHandler adHandler;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Starts the ads of the publisher; the consent dialog then links the privacy policy.
     */
    public void init(String publisherId, String privacyUrl, String extra) {
        this.privacyUrl = privacyUrl;
    }

    public AdHandler getAdHandler() {
        return adHandler;
    }

    public void setAdHandler(AdHandler adHandler) {
        this.adHandler = adHandler;
    }

    /**
     * No splash ad is served, so the callback goes on through the handler.
     */
    public void showSplashAd(Activity activity, Handler handler, ActionCallback callback) {
        // Posting, rather than calling directly, runs the callback on the handler's thread after
        // the current work.
        handler.post(callback::onAction);
    }

    public void showConsentSettings(Activity activity, ActionCallback callback) {
        ConsentInformation info = ConsentInformation.getInstance(activity);
        String[] choices = {activity.getString(R.string.title_personalized_ads),
                activity.getString(R.string.title_non_personalized_ads)};
        // Preselects the saved choice: 0 for personalized, 1 for non-personalized, and -1 checks
        // none, as when the status is unknown.
        int checked = info.getConsentStatus() == ConsentStatus.PERSONALIZED ? 0
                : info.getConsentStatus() == ConsentStatus.NON_PERSONALIZED ? 1 : -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.title_ads_consent)
                .setSingleChoiceItems(choices, checked, (dialog, which) -> {
                    // Any pick other than the first saves non-personalized.
                    info.setConsentStatus(which == 0 ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onAction();
                    }
                });
        // The privacy button appears only when init was given a url.
        if (!TextUtils.isEmpty(privacyUrl)) {
            builder.setNeutralButton(R.string.title_privacy_policy, (dialog, which) -> IntentUtils.openUrl(activity, privacyUrl));
        }
        builder.show();
    }

    public void release() {
        privacyUrl = null;
        adHandler = null;
    }
}
