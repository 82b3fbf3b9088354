/*
 * Builds the subclass's layout binding, shows the grant panel, mirrors the layout for
 * right-to-left locales, then starts the permission check. Whether the permissions are already
 * held, granted or refused, control ends in onPrepareLoad, which subclasses fill in to begin
 * loading. Ads come from the handler stored in AdsManager: showAd plays it or just runs the
 * callback, and releaseResources clears it. Many hooks return null or do nothing, so a subclass
 * overrides only what it needs.
 */
package com.norvovan.xfmradio.ypylibs.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.stream.vybezradioke.R;

import java.io.File;

import unnamed.ActionCallback;
import unnamed.AdHandler;
import unnamed.AdsManager;
import unnamed.NetworkUtils;
import unnamed.ViewBinding;

/**
 * Base of the splash and the grant screens: the shared layout, the permission request and the
 * splash ad.
 */
public abstract class YPYSplashActivity<B extends ViewBinding> extends AppCompatActivity {
    /**
     * Request code checked in onRequestPermissionsResult so that results of other requests are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1001;
    /**
     * Set in onCreate from createBinding before any view lookup; null until then.
     */
    protected B binding;
    // read in onCreate: the permissions are asked at start unless a subclass clears it first
    protected boolean autoRequestPermission = true;

    /**
     * Called once in onCreate; its root becomes the content view, so it must hold layout_splash
     * and layout_grant for setSplashMode.
     */
    protected abstract B createBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = createBinding();
        setContentView(binding.getRoot());
        // Needs the content view set just above, since findViewById searches it; a layout missing
        // either panel fails here with a null view.
        setSplashMode(false);
        if (NetworkUtils.isRtl()) {
            setUpLayout();
        }
        if (autoRequestPermission) {
            startGrantPermission();
        }
    }

    /**
     * True shows the splash look of the shared layout, false its grant panel.
     */
    public void setSplashMode(boolean splash) {
        findViewById(R.id.layout_splash).setVisibility(splash ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_grant).setVisibility(splash ? View.GONE : View.VISIBLE);
    }

    public void startGrantPermission() {
        String[] permissions = getRequiredPermissions();
        // Permissions already held skip the system dialog and go straight to onPermissionGranted.
        if (NetworkUtils.hasPermissions(this, permissions)) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty result, as the system gives when the request is interrupted, counts as refused;
        // otherwise every entry must be granted, so results {GRANTED, DENIED} leave granted false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            onPermissionGranted();
        } else {
            onPermissionDenied();
        }
    }

    public String[] getRequiredPermissions() {
        return null;
    }

    /**
     * Both outcomes go on to load by default; a subclass overrides one of them to react to a
     * refusal.
     */
    public void onPermissionGranted() {
        onPrepareLoad();
    }

    public void onPermissionDenied() {
        onPrepareLoad();
    }

    public void onPrepareLoad() {
    }

    public void applyFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Called from onCreate only for right-to-left locales, after the binding exists.
     */
    public void setUpLayout() {
        binding.getRoot().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void initViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }

    /**
     * Needs a tv_message view in the content; the view is shown only once its text is set.
     */
    public void showMessage(int res) {
        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(res);
        tvMessage.setVisibility(View.VISIBLE);
    }

    public AdHandler createAdHandler() {
        return null;
    }

    /**
     * Shows the ad of the handler that the splash made, then goes on; without one it goes
     * straight on.
     */
    public void showAd(boolean show, ActionCallback callback) {
        // The handler is shared through the AdsManager singleton, so it is null after
        // releaseResources or AdsManager.release and the callback then runs at once.
        AdHandler adHandler = AdsManager.getInstance().getAdHandler();
        if (show && adHandler != null) {
            adHandler.show(callback);
        } else {
            callback.onAction();
        }
    }

    public MaterialDialog.Builder createDialogBuilder(int title, int positive, int negative) {
        return new MaterialDialog.Builder(this).title(title).positiveText(positive).negativeText(negative);
    }

    /**
     * Clears the shared handler, so later showAd calls on any screen skip the ad.
     */
    public void releaseResources() {
        AdsManager.getInstance().setAdHandler(null);
    }

    public void onBackAction() {
        finish();
    }

    public File getStorageDir() {
        return null;
    }

    public File getConfigFile() {
        return null;
    }
}
