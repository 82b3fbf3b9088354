/*
 * Robolectric tests of the launch path. launch() builds a fresh AppRunner, optionally presets the
 * terms flag and config.json, starts the splash screen and answers its permission request. It
 * returns the class name of the activity opened after the 2 s run, or null. The tests use it to
 * check the terms dialog, routing with and without a station config, and the messages shown when
 * no station loads. The permission screen is driven to the main screen on its own.
 */
package com.norvovan.xfmradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;
import com.stream.vybezradioke.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;
import java.nio.file.Files;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class SplashGrantTest {
    private AppRunner runner;
    private Activity splash;

    /**
     * Started activities are cleared after the permission answer, so only the routing done in the
     * runs below is reported. run(2000) covers the delayed load and run(0) runs what it posted.
     */
    private String launch(String config, boolean terms, boolean grant) throws Exception {
        runner = new AppRunner();
        if (terms) PrefsHelper.setTermsAccepted(runner.app, true);
        if (config != null) Files.writeString(new File(runner.app.getFilesDir(), "config.json").toPath(), config);
        splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        runner.answerPermissions(splash, grant);
        shadowOf(runner.app).clearNextStartedActivities();
        runner.run(2000);
        runner.run(0);
        Intent next = shadowOf(runner.app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Text of the splash message, or null when the view is not shown.
     */
    private String message() {
        TextView tv = splash.findViewById(R.id.tv_message);
        return tv.isShown() ? tv.getText().toString() : null;
    }

    // J1: terms on first launch only; back swallowed; Agree stores it, load 1500 ms later
    @Test
    public void termsOnFirstLaunchOnly() throws Exception {
        assertNull(launch(null, false, true));
        assertTrue(runner.app instanceof XRadioApplication);
        AlertDialog dialog = (AlertDialog) AppRunner.latestDialog();
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_term_info)).getText();
        assertTrue(text.toString().contains(splash.getString(R.string.app_name)));
        // The terms text names the app and carries exactly two links.
        assertEquals(2, text.getSpans(0, text.length(), URLSpan.class).length);
        // A full back press, down then up, leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 1400 ms after Agree the flag is stored but nothing has started. 200 ms more passes the
        // 1500 ms delay, and the multi-station screen opens.
        runner.run(1400);
        assertTrue(PrefsHelper.isTermsAccepted(runner.app));
        assertNull(runner.nextActivity());
        runner.run(200);
        runner.run(0);
        assertTrue(runner.nextActivity() instanceof XMultiRadioMainActivity);
        // A second launch, without presetting the flag, skips the dialog and goes straight to the
        // main screen, so the acceptance outlives the first runner.
        assertEquals(XMultiRadioMainActivity.class.getName(), launch(null, false, true));
        assertNull(AppRunner.latestDialog());
    }

    // J1: No releases the ad handler, finishes, loads nothing
    @Test
    public void declineFinishes() throws Exception {
        launch(null, false, false);
        // An ad handler with empty ids is set only so that its release after No can be checked.
        AdsManager.getInstance().setAdHandler(new AdMobHandler(splash, "", "", ""));
        ((AlertDialog) AppRunner.latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runner.run(2000);
        assertNull(AdsManager.getInstance().getAdHandler());
        assertTrue(splash.isFinishing());
        assertFalse(PrefsHelper.isTermsAccepted(runner.app));
        assertNull(shadowOf(runner.app).getNextStartedActivity());
    }

    // J2: no permission: multi -> grant, single -> single; no radio -> message online/offline
    @Test
    public void routes() throws Exception {
        // Without permission and without a config the app goes to the grant screen, while a
        // single-station config opens its screen anyway.
        assertEquals(XRadioGrantActivity.class.getName(), launch(null, true, false));
        assertEquals(XSingleRadioMainActivity.class.getName(), launch("{\"ui_config\":{\"multi_app\":false},\"radios\":[{\"id\":1}]}", true, false));
        String none = "{\"ui_config\":{\"multi_app\":true},\"radios\":[]}";
        // A multi-station config with no radios opens nothing and leaves the splash open. It shows
        // the single-radio error while online, or the connect message offline.
        assertNull(launch(none, true, false));
        assertEquals(splash.getString(R.string.info_single_radio_error), message());
        assertFalse(splash.isFinishing());
        shadowOf(runner.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(launch(none, true, false));
        assertEquals(splash.getString(R.string.info_connect_to_play), message());
    }

    // J3: text, links, denial stays, grant makes the data folder and opens the main screen, back
    @Test
    public void grantScreen() throws Exception {
        runner = new AppRunner();
        Activity grant = Robolectric.buildActivity(XRadioGrantActivity.class).setup().get();
        assertTrue(((TextView) grant.findViewById(R.id.tv_request_permission)).getText().toString().contains(grant.getString(R.string.app_name)));
        // The policy and terms texts each open their page with ACTION_VIEW, not through a chooser.
        for (int id : new int[]{R.id.tv_policy, R.id.tv_tos}) {
            grant.findViewById(id).performClick();
            Intent view = shadowOf(runner.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://radio.example/" + (id == R.id.tv_tos ? "term_of_use" : "privacy_policy") + ".php", view.getDataString());
        }
        // Denying keeps the grant screen open with nothing started.
        grant.findViewById(R.id.btn_allow).performClick();
        runner.answerPermissions(grant, false);
        runner.run(0);
        assertFalse(grant.isFinishing());
        assertNull(runner.nextActivity());
        // Granting creates favorites.json in the helper's directory, opens the multi-station
        // screen and finishes the grant screen.
        grant.findViewById(R.id.btn_allow).performClick();
        runner.answerPermissions(grant, true);
        runner.run(0);
        assertTrue(new File(PermissionHelper.getInstance(runner.app).getDirectory(runner.app), "favorites.json").exists());
        assertTrue(runner.nextActivity() instanceof XMultiRadioMainActivity);
        assertTrue(grant.isFinishing());
        Activity again = Robolectric.buildActivity(XRadioGrantActivity.class).setup().get();
        // On a new grant screen, back finishes it.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
