/*
 * Permission splash screen: it shows an instruction built from string resources, opens policy and
 * terms pages, and asks for permissions only after the allow button is tapped. Once permission is
 * granted, the helper's data setup runs on a background executor. Control then returns to the UI
 * thread to launch the main activity and close this screen. The back key is handed to the base
 * class's back action.
 */
package com.norvovan.xfmradio;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.norvovan.xfmradio.ypylibs.activity.YPYSplashActivity;

import java.io.File;

import unnamed.AppComponent;
import unnamed.AppExecutors;
import unnamed.IntentUtils;
import unnamed.DeviceHelper;
import unnamed.PermissionHelper;
import unnamed.SplashBinding;

public class XRadioGrantActivity extends YPYSplashActivity<SplashBinding> implements AppComponent, View.OnClickListener {
    /**
     * Assigned in onCreate, so every method that uses it must run after onCreate.
     */
    private PermissionHelper permissionHelper;

    /**
     * Runs on a background thread; initData comes before prepare, and navigation is posted back to
     * the UI thread only after both finish.
     */
    private void initAndProceed() {
        permissionHelper.initData(this);
        permissionHelper.prepare(this);

        runOnUiThread(this::openMainActivity);
    }

    private void runInitInBackground() {
        AppExecutors.getInstance().getBackgroundExecutor().execute(this::initAndProceed);
    }

    @Override
    public File getStorageDir() {
        return permissionHelper.getDirectory(getApplicationContext());
    }

    @Override
    public String[] getRequiredPermissions() {
        // Returns null instead of the inherited permission list when the device helper says to
        // skip permissions.
        return DeviceHelper.isSkipPermissions() ? null : PERMISSIONS;
    }

    @Override
    public void onPermissionGranted() {
        // Keeps the helper's setup work off the UI thread.
        runInitInBackground();
    }

    /**
     * Denial does nothing, so the screen stays open and the allow button can start the request
     * again.
     */
    @Override
    public void onPermissionDenied() {}

    @Override
    protected SplashBinding createBinding() {
        return SplashBinding.inflate(getLayoutInflater());
    }

    public void openMainActivity() {
        // If the launch throws, the error is printed and this screen stays open.
        try {
            startActivity(new Intent(this, XMultiRadioMainActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUpLayout() {
        super.setUpLayout();

        binding.tvRequestPermission.setGravity(Gravity.END);
    }

    @Override
    public void onClick(View v) {
        // The helper is told about every click before the view id is checked.
        permissionHelper.onUserClick();
        int id = v.getId();
        if (id == com.stream.vybezradioke.R.id.tv_policy) {
            IntentUtils.openUrl(this, "http://radio.example/privacy_policy.php");
        } else if (id == com.stream.vybezradioke.R.id.tv_tos) {
            IntentUtils.openUrl(this, "http://radio.example/term_of_use.php");
        } else if (id == com.stream.vybezradioke.R.id.btn_allow) {
            startGrantPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // permissions are requested only after the user taps the allow button
        autoRequestPermission = false;
        // The flag is set before super.onCreate so it is already in place while the base class
        // sets up.
        super.onCreate(savedInstanceState);
        applyFullScreen(true);
        // The helper gets the application context rather than this activity.
        permissionHelper = PermissionHelper.getInstance(getApplicationContext());
        // The app name fills the format placeholder, and the result is parsed as HTML so markup in
        // the resource renders.
        String instruction = String.format(getString(com.stream.vybezradioke.R.string.format_request_permission), getString(com.stream.vybezradioke.R.string.app_name));
        binding.tvRequestPermission.setText(Html.fromHtml(instruction));
        binding.tvPolicy.setOnClickListener(this);
        binding.tvTos.setOnClickListener(this);
        binding.btnAllow.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
