/*
 * Robolectric tests of the ad path: the handler passed from splash to main screen, the consent
 * setting and interstitial pacing. Each is driven through main(), which can swap in its own
 * config.json.
 */
package com.norvovan.xfmradio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import com.google.ads.consent.*;
import com.norvovan.xfmradio.model.RadioModel;
import com.stream.vybezradioke.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AppRunner runner;

    private XMultiRadioMainActivity main(String config) throws Exception {
        runner = new AppRunner();
        PrefsHelper.setTermsAccepted(runner.app, true);
        // Written to the app's files folder, the config is read instead of the bundled asset; null
        // keeps the asset.
        if (config != null) Files.writeString(new File(runner.app.getFilesDir(), "config.json").toPath(), config);
        Activity splash = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        runner.answerPermissions(splash, true);
        runner.run(2000);
        runner.run(0);
        // Casts the next started activity, so the config must lead the splash to the multi-station
        // main screen.
        return (XMultiRadioMainActivity) runner.nextActivity();
    }

    // J2: the splash's AdMob handler reaches the main screen; none without an ads section
    @Test
    public void splashAdHandler() throws Exception {
        assertTrue(main(null).adHandler instanceof AdMobHandler);
        // This config has no ads object, and the main screen gets no handler.
        assertNull(main("{\"ui_config\":{\"multi_app\":true},\"radios\":[{\"id\":1}]}").adHandler);
    }

    // J17: ad settings stores the consent choice and shows it checked again
    @Test
    public void consentSettings() throws Exception {
        XMultiRadioMainActivity main = main(null);
        shadowOf(main).clickMenuItem(R.id.action_setting_ads);
        AlertDialog dialog = (AlertDialog) AppRunner.latestDialog();
        shadowOf(dialog).clickOnItem(1);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(runner.app).getConsentStatus());
        assertFalse(dialog.isShowing());
        shadowOf(main).clickMenuItem(R.id.action_setting_ads);
        dialog = (AlertDialog) AppRunner.latestDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
    }

    // J11: every second play request passes adHandler.show; the playing station is not counted
    @Test
    public void interstitialPacing() throws Exception {
        XMultiRadioMainActivity main = main(null);
        int[] n = {0, 0};
        main.adHandler = new AdHandler() {
            public void load() {}
            // The fake counts calls in n[0] and runs the action at once, so n[1] counts actions
            // that went through.
            public void show(ActionCallback c) { n[0]++; c.onAction(); }
        };
        ArrayList<RadioModel> list = ConfigManager.getInstance(runner.app).getListData(2);
        main.requestPlay(list.get(0), list);
        // Requesting the station that already plays does not count, so after two requests no ad is
        // shown.
        main.requestPlay(list.get(0), list);
        assertEquals(0, n[0]);
        // The second counted request shows an ad. Two more runWithAd calls make four, which shows
        // one more while both actions still run.
        main.requestPlay(list.get(1), list);
        assertEquals(1, n[0]);
        assertEquals(list.get(1), PlayerManager.getInstance().getCurrentRadio());
        main.runWithAd(() -> n[1]++);
        main.runWithAd(() -> n[1]++);
        assertEquals(2, n[0]);
        assertEquals(2, n[1]);
    }
}
