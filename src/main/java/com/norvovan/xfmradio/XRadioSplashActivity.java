/*
 * Runs the splash screen: onPrepareLoad shows a progress bar and, if the terms are not yet
 * accepted, a terms dialog, and only after agreement schedules a 1.5 second delayed load. The load
 * reads the config on a background executor and preloads ads when permissions are held. It then
 * hops back to the UI thread to set up the toolbar and decide between a splash ad and navigation.
 * Every step reads configManager, which onCreate assigns. splashAdsEnabled is the one flag shared
 * across steps, and it is cleared when the terms are accepted.
 */
package com.norvovan.xfmradio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvovan.xfmradio.model.RadioModel;
import com.norvovan.xfmradio.model.UIConfigModel;
import com.norvovan.xfmradio.ypylibs.activity.YPYSplashActivity;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import unnamed.AdHandler;
import unnamed.SplashBinding;
import unnamed.AppExecutors;
import unnamed.AdsManager;
import unnamed.PrefsHelper;
import unnamed.ActionCallback;
import unnamed.NetworkUtils;
import unnamed.DeviceHelper;
import unnamed.AppComponent;
import unnamed.AppSettings;
import unnamed.ConfigManager;
import unnamed.AdMobHandler;
import unnamed.FacebookAdHandler;

public class XRadioSplashActivity extends YPYSplashActivity<SplashBinding> implements AppComponent {

    /**
     * Assigned in onCreate from the application context; every config and ad method below
     * dereferences it, so none of them may run before onCreate.
     */
    private ConfigManager configManager;
    /**
     * Carries the delayed load and is passed to the splash ad; onDestroy clears it so queued work
     * cannot run against a destroyed activity.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Stays true unless the terms dialog is accepted during this launch, so the launch that first
     * agrees goes on without a splash ad.
     */
    private boolean splashAdsEnabled = true;

    /**
     * With permissions, AdsManager shows its splash ad and is given proceedToMain as the
     * follow-up; without them the splash ad is skipped and navigation is decided directly.
     */
    private void checkPermissionsThenProceed() {
        boolean hasPermissions = hasPermissions(getRequiredPermissions());
        if (hasPermissions) {
            AdsManager.getInstance().showSplashAd(this, uiHandler,
                this::proceedToMain);
        } else {
            showAdAndNavigate(splashAdsEnabled);
        }
    }

    private void proceedToMain() {
        showAdAndNavigate(splashAdsEnabled);
    }

    /**
     * Each branch calls finish so back does not return to the splash. Any exception is only
     * printed, which leaves the splash screen up.
     */
    private void launchNextActivity(boolean multiApp) {
        try {
            if (binding.progressBar != null) {
                binding.progressBar.hide();
                binding.progressBar.setVisibility(View.INVISIBLE);
            }
            // In multi-app mode, missing permissions route to the grant screen instead of the
            // multi-radio main screen.
            if (multiApp) {
                boolean hasPermissions = hasPermissions(getRequiredPermissions());
                if (!hasPermissions) {
                    Intent intent = new Intent(this, XRadioGrantActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, XMultiRadioMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent(this, XSingleRadioMainActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AdHandler createAdHandler() {
        // Returns null when there is no ad config or when ad_type matches neither "admob" nor
        // "facebook"; matching ignores case, so "AdMob" takes the first branch.
        if (configManager.getAdConfig() != null) {
            String bannerId = getString(com.stream.vybezradioke.R.string.banner_id);
            String interstitialId = getString(com.stream.vybezradioke.R.string.interstitial_id);
            String publisherId = getString(com.stream.vybezradioke.R.string.publisher_id);
            String adType = getString(com.stream.vybezradioke.R.string.ad_type);
            if (adType.equalsIgnoreCase("admob")) {
                String instanceId = "";
                AdMobHandler adMobHandler = new AdMobHandler(this, bannerId, interstitialId, instanceId);
                adMobHandler.load();
                // The consent setup runs only with a publisher id and at least one unit id; for
                // example, an empty banner id with a set interstitial id still qualifies.
                if (!TextUtils.isEmpty(publisherId) && (!TextUtils.isEmpty(bannerId) || !TextUtils.isEmpty(interstitialId))) {
                    AdsManager.getInstance().init(publisherId, "http://www.radio-app.example/privacy_policy.php", "");
                }
                return adMobHandler;
            }
            if (adType.equalsIgnoreCase("facebook")) {
                String instanceId = "";
                return new FacebookAdHandler(this, bannerId, interstitialId, instanceId);
            }
        }
        return null;
    }

    @Override
    public File getConfigFile() {
        return configManager.getConfigFile(getApplicationContext());
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns null when permissions are skipped; hasPermissions then answers true without
        // reading the array, so null never reaches NetworkUtils.
        if (!DeviceHelper.isSkipPermissions()) {
            return PERMISSIONS;
        }
        return null;
    }

    @Override
    public void onPrepareLoad() {
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressBar.show();
        // Loading starts only through the callback, so it waits until the terms are accepted or
        // already stored; declining finishes the activity instead.
        showTermsDialog(this::scheduleBackgroundLoad);
    }

    private void scheduleBackgroundLoad() {
        uiHandler.postDelayed(this::loadInBackground, 1500);
    }

    private void onTermsAccepted(ActionCallback callback, MaterialDialog dialog, DialogAction which) {
        // Persisted so later launches skip the dialog through the check in showTermsDialog.
        PrefsHelper.setTermsAccepted(this, true);
        // no splash ad right after the terms have just been accepted
        splashAdsEnabled = false;
        if(callback != null) {
            callback.onAction();
        }
    }

    private void onTermsDeclined(MaterialDialog dialog, DialogAction which) {
        // Ads are released before finishing because declining ends the app flow here.
        releaseResources();
        finish();
    }

    /**
     * Runs on the background executor. The toolbar setup and the navigation check are both queued
     * to the main thread in that order, so views exist before any ad or navigation runs.
     */
    private void loadConfigAndShow() {
        configManager.loadConfig(this);
        runOnUiThread(this::setupToolbar);
        boolean hasPermission = hasPermissions(getRequiredPermissions());
        if (hasPermission) {
            configManager.preloadAds(this);
        }
        runOnUiThread(this::checkPermissionsThenProceed);
    }

    private void loadInBackground() {
        AppExecutors.getInstance().getBackgroundExecutor().execute(this::loadConfigAndShow);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        initViews();
    }

    @Override
    protected SplashBinding createBinding() {
        return SplashBinding.inflate(getLayoutInflater());
    }

    public void showAdAndNavigate(boolean showAd) {
        boolean configLoaded = configManager.isConfigLoaded();
        RadioModel radio = configManager.getSingleRadio();
        // A loaded config without a single radio stops here with a message and no navigation.
        // Online picks info_single_radio_error; offline picks info_connect_to_play.
        if (configLoaded && radio == null) {
            boolean hasNetwork = NetworkUtils.isOnline(this);
            showMessage(hasNetwork
                ? com.stream.vybezradioke.R.string.info_single_radio_error
                : com.stream.vybezradioke.R.string.info_connect_to_play);
            return;
        }
        UIConfigModel ui = configManager.getUiConfig();
        // A missing UI config counts as single-app, so grantRequired is false.
        boolean grantRequired = ui != null && ui.isMultiApp();
        if (grantRequired) {
            // Example: showAd true but permissions missing gives false, so the user reaches the
            // grant screen with no ad first.
            showAd &= hasPermissions(getRequiredPermissions());
        }
        // The base class decides whether to show an ad; launchNextActivity is passed as the
        // follow-up action, with grantRequired captured as multiApp.
        showAd(showAd, () -> launchNextActivity(grantRequired));
    }

    /**
     * Skipping permissions reports every request as granted.
     */
    public boolean hasPermissions(String[] permissions) {
        if (!DeviceHelper.isSkipPermissions()) {
            return NetworkUtils.hasPermissions(this, permissions);
        }
        return true;
    }

    @Override
    public void releaseResources() {
        // The base release runs first, then the ad manager singleton is released.
        super.releaseResources();
        AdsManager.getInstance().release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSplashMode(true);
        AppSettings.setDebugMode(false);
        this.configManager = ConfigManager.getInstance(getApplicationContext());
        setSupportActionBar(binding.toolbar);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the 1500 ms load.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void showTermsDialog(ActionCallback callback) {
        boolean termsAccepted = PrefsHelper.isTermsAccepted(this);
        // An accepted flag or an empty terms or privacy URL skips the dialog and runs the callback
        // at once.
        if (termsAccepted
            || TextUtils.isEmpty("http://www.radio-app.example/term_of_use.php")
            || TextUtils.isEmpty("http://www.radio-app.example/privacy_policy.php")) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(com.stream.vybezradioke.R.layout.dialog_term_of_condition, null);
            TextView tvTerm = view.findViewById(com.stream.vybezradioke.R.id.tv_term_info);
            // The format string is filled with the app name, then the terms URL, then the privacy
            // URL.
            String termString = String.format(getString(com.stream.vybezradioke.R.string.format_term_and_conditional),
                getString(com.stream.vybezradioke.R.string.app_name),
                "http://www.radio-app.example/term_of_use.php",
                "http://www.radio-app.example/privacy_policy.php");
            // API 24 and above use the flags overload with mode 0; older releases use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvTerm.setText(Html.fromHtml(termString, 0));
            } else {
                tvTerm.setText(Html.fromHtml(termString));
            }
            // Without LinkMovementMethod the HTML links would render but not respond to taps.
            tvTerm.setMovementMethod(LinkMovementMethod.getInstance());

            MaterialDialog.Builder builder = createDialogBuilder(com.stream.vybezradioke.R.string.title_term_of_use,
                com.stream.vybezradioke.R.string.title_agree, com.stream.vybezradioke.R.string.title_no);
            // Together with the back-key listener, only the agree or no buttons can close the
            // dialog.
            builder.cancelable(false);
            builder.titleGravity(GravityEnum.CENTER);
            builder.customView(view, true);
            // In right-to-left locales the terms text aligns to the end edge.
            if (NetworkUtils.isRtl()) {
                tvTerm.setGravity(Gravity.END);
            }
            builder.onPositive((dialog, which) -> onTermsAccepted(callback, dialog, which));
            builder.onNegative((dialog, which) -> onTermsDeclined(dialog, which));
            // swallow the back key so the dialog cannot be skipped
            builder.keyListener((dialogInterface, keyCode, keyEvent) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            });
            // If building or showing the dialog throws, terms are stored as accepted and the
            // callback still runs, so loading starts on this launch.
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrefsHelper.setTermsAccepted(this, true);
            if (callback != null) {
                callback.onAction();
            }
        }
    }
}
