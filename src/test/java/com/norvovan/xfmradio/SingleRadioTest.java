/*
 * Robolectric tests of the single-station screen. open() copies a single-station config, passes
 * the splash screen, the permission answer and the terms dialog, and lands on
 * XSingleRadioMainActivity. Each test then drives the player layout binding p, menu items, key
 * events and connectivity. It checks the views, the stream volume and the PlayerManager singleton.
 * chosen() unwraps chooser intents, and key() sums up the outcome of a key press as one string.
 */
package com.norvovan.xfmradio;

import static android.content.Intent.*;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.media.*;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.*;
import com.stream.vybezradioke.R;
import java.io.File;
import java.nio.file.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class SingleRadioTest {
    private final AppRunner r = new AppRunner();
    private final PlayerManager pm = PlayerManager.getInstance();
    private XSingleRadioMainActivity a;
    private MainBinding.PlayerLayoutBinding p;
    /**
     * Assigned only in volumeAndMediaKeys; key() reads it, so key() can only be used after that
     * assignment.
     */
    private AudioManager am;

    /**
     * config.json must exist before the splash reads it. The positive button accepts the terms
     * dialog, run(2000) covers the delayed load, and run(0) runs what that load posted before the
     * next activity is taken.
     */
    private void open() throws Exception {
        AppRunner.answerStreams(3600000);
        Files.copy(Paths.get("src/example/single.json"), new File(r.app.getFilesDir(), "config.json").toPath());
        XRadioSplashActivity s = Robolectric.buildActivity(XRadioSplashActivity.class).setup().get();
        r.answerPermissions(s, true);
        ((AlertDialog) AppRunner.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        r.run(2000);
        r.run(0);
        a = (XSingleRadioMainActivity) r.nextActivity();
        p = a.binding.playerLayout;
        r.run(0);
    }

    /**
     * Resource id the play button's current drawable was inflated from, for example
     * ic_pause_white_36dp while playing.
     */
    private int icon() {
        return shadowOf(p.fbPlay.getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the button, or the menu item id when the button is null, and returns the intent
     * wrapped in the required chooser. The id is ignored when a button is given.
     */
    private Intent chosen(View b, int id) throws Exception {
        if (b != null) b.performClick(); else shadowOf(a).clickMenuItem(id);
        Intent c = shadowOf(r.app).getNextStartedActivity();
        assertEquals(ACTION_CHOOSER, c.getAction());
        return c.getParcelableExtra(EXTRA_INTENT);
    }

    /**
     * Returns stream volume, slider progress and the playing flag after the key and the work it
     * posted, for example "4 4 false".
     */
    private String key(int code) throws Exception {
        a.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
        r.run(0);
        return am.getStreamVolume(STREAM_MUSIC) + " " + p.seekBarVolume.getProgress() + " " + pm.isPlaying();
    }

    // J4: from the launcher the station plays, the broadcasts drive the screen, the button toggles;
    // right to left the volume row is reversed; a rotation keeps the screen and the stream
    @Test
    @Config(qualifiers = "ar")
    public void opensAndPlays() throws Exception {
        // The ar qualifier gives a right-to-left layout, so the min-volume icon sits to the right
        // of the max one.
        open();
        assertTrue(p.imgVolumeMin.getLeft() > p.imgVolumeMax.getLeft());
        // Frames are paused while the loading indicator and the started animations are checked,
        // and resumed before the button is used.
        ShadowChoreographer.setPaused(true);
        assertEquals(View.VISIBLE, p.progressLoading.getVisibility());
        // Reads the private buffering listener of the player's MediaPlayer by reflection and calls
        // it with 42, which the status shows as Buffering 42%.
        ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(pm.getMediaPlayer(), "mOnBufferingUpdateListener").onBufferingUpdate(null, 42);
        r.run(0);
        assertEquals("Buffering 42%", "" + p.tvStatus.getText());
        r.run(500);
        assertEquals("City Beat FM Pop, Hits", p.tvTitle.getText() + " " + p.tvSubtitle.getText());
        assertTrue(icon() == R.drawable.ic_pause_white_36dp && p.equalizer.isAnimating() && p.imgCover.getAnimation() != null);
        ShadowChoreographer.setPaused(false);
        r.run(20);
        // Pausing swaps to the play icon and stops the equalizer and the cover animation; the
        // second click resumes.
        p.fbPlay.performClick();
        r.run(0);
        assertFalse(icon() != R.drawable.ic_play_arrow_white_36dp || p.equalizer.isAnimating() || p.imgCover.getAnimation() != null || pm.isPlaying());
        p.fbPlay.performClick();
        r.run(0);
        assertTrue(pm.isPlaying() && icon() == R.drawable.ic_pause_white_36dp);
        RuntimeEnvironment.setQualifiers("+land");
        // The same instance after the change shows the screen handles rotation itself, and the
        // stream keeps playing.
        assertSame(a, r.controller.configurationChange().get());
        r.run(500);
        assertTrue(pm.isPlaying());
    }

    // J5: only the station's links show, each opens in a chooser; share sends the station
    @Test
    public void linksAndShare() throws Exception {
        open();
        // VISIBLE is 0 and the other visibilities are positive, so a sum of 0 means both layouts
        // show.
        assertEquals(View.VISIBLE, p.layoutFacebook.getVisibility() + p.layoutWebsite.getVisibility());
        // GONE is 8 and INVISIBLE 4, so the AND is 8 only when both are GONE; GONE & VISIBLE gives
        // 0.
        assertEquals(View.GONE, p.layoutTwitter.getVisibility() & p.layoutInstagram.getVisibility());
        // The id 0 is ignored because a button is passed.
        assertEquals("https://facebook.example/citybeat", chosen(p.btnFacebook, 0).getDataString());
        assertEquals("https://citybeat.example", chosen(p.btnWebsite, 0).getDataString());
        assertEquals("Listen to City Beat FM: http://stream.radio.example/citybeat.mp3", chosen(p.btnShare, 0).getStringExtra(EXTRA_TEXT));
    }

    // J6: volume keys (by one, 0..max), slider drag, outside volume change, media keys
    @Test
    public void volumeAndMediaKeys() throws Exception {
        open();
        r.run(500);
        am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(STREAM_MUSIC);
        // From 1, one step down gives 0 and a second stays at 0. From max minus 1, one step up
        // reaches max and stays there. The slider follows each time.
        am.setStreamVolume(STREAM_MUSIC, 1, 0);
        assertEquals("0 0 true", key(KEYCODE_VOLUME_DOWN));
        assertEquals("0 0 true", key(KEYCODE_VOLUME_DOWN));
        am.setStreamVolume(STREAM_MUSIC, max - 1, 0);
        assertEquals(max + " " + max + " true", key(KEYCODE_VOLUME_UP));
        assertEquals(max + " " + max + " true", key(KEYCODE_VOLUME_UP));
        // Moving the slider with DPAD_LEFT lowers it below max, and the stream volume follows.
        p.seekBarVolume.onKeyDown(KEYCODE_DPAD_LEFT, new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_LEFT));
        int v = p.seekBarVolume.getProgress();
        assertTrue(v < max && v == am.getStreamVolume(STREAM_MUSIC));
        // A volume change made elsewhere, announced through the settings URI, moves the slider to
        // 4 as well.
        am.setStreamVolume(STREAM_MUSIC, 4, 0);
        a.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        // Media keys leave the volume alone: PAUSE twice stays paused, PLAY twice stays playing,
        // and PLAY_PAUSE then pauses.
        assertEquals("4 4 false", key(KEYCODE_MEDIA_PAUSE));
        assertEquals("4 4 false", key(KEYCODE_MEDIA_PAUSE));
        assertEquals("4 4 true", key(KEYCODE_MEDIA_PLAY));
        assertEquals("4 4 true", key(KEYCODE_MEDIA_PLAY));
        assertEquals("4 4 false", key(KEYCODE_MEDIA_PLAY_PAUSE));
    }

    // J7: sleep menu minutes start the countdown on screen; at zero the station stops
    @Test
    public void sleepTimer() throws Exception {
        open();
        r.run(500);
        shadowOf(a).clickMenuItem(R.id.action_sleep_mode);
        // Item 1 is the five-minute choice, shown as 05:00. It reads 04:00 after 60 s, and after
        // the next 240 s the timer hides and the station stops.
        shadowOf((AlertDialog) AppRunner.latestDialog()).clickOnItem(1);
        r.run(0);
        assertEquals("05:00", "" + p.tvSleepTimer.getText());
        r.run(60000);
        assertEquals("04:00 true", p.tvSleepTimer.getText() + " " + p.tvSleepTimer.isShown());
        r.run(240000);
        assertFalse(p.tvSleepTimer.isShown() || pm.isPrepared() || icon() != R.drawable.ic_play_arrow_white_36dp);
    }

    // J8: menu rate (store page, rated flag), share app, contact, terms, privacy
    @Test
    public void menu() throws Exception {
        open();
        String store = "https://play.google.com/store/apps/details?id=" + a.getPackageName();
        shadowOf(a).clickMenuItem(R.id.action_rate_me);
        // Rating opens the store page directly, not through a chooser, and stores the rated flag
        // in radio_prefs.
        assertEquals(store, shadowOf(r.app).getNextStartedActivity().getDataString());
        assertTrue(a.getSharedPreferences("radio_prefs", 0).getBoolean("rated", false));
        assertTrue(chosen(null, R.id.action_share).getStringExtra(EXTRA_TEXT).endsWith(store));
        Intent mail = chosen(null, R.id.action_contact_us);
        assertEquals(ACTION_SENDTO + " mailto:contact@mail.example", mail.getAction() + " " + mail.getDataString());
        assertEquals("http://legal.example/term_of_use.php", chosen(null, R.id.action_term_of_use).getDataString());
        assertEquals("http://legal.example/privacy_policy.php", chosen(null, R.id.action_privacy_policy).getDataString());
    }

    // J9: a player error online shows play-error; offline play asks to connect, starts nothing
    @Test
    public void errorThenOffline() throws Exception {
        open();
        r.run(500);
        // Error code 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; while online it gives the play-error
        // toast.
        shadowOf(pm.getMediaPlayer()).invokeErrorListener(1, 0);
        r.run(0);
        assertEquals(a.getString(R.string.info_play_error), ShadowToast.getTextOfLatestToast());
        // With no active network, a play click only toasts: no service is started and no station
        // is current.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        p.fbPlay.performClick();
        assertEquals(a.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r.app).getNextStartedService());
        assertNull(pm.getCurrentRadio());
    }
}
