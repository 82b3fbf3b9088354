/*
 * Robolectric tests of the multi-station player. Every test first calls play(), which starts the
 * top-chart row 0 station. Each test then drives the mini player, the bottom sheet, the sleep
 * timer, hardware keys, connectivity or the lifecycle, and checks the views and the PlayerManager
 * singleton. Views and controllers are reached through statically imported helpers and fields. The
 * private methods here only wrap those helpers, so p holds the player only once play() has run.
 * Connectivity is switched through online(), which keeps the first real network so it can be
 * restored.
 */
package com.norvovan.xfmradio;

import static android.view.KeyEvent.*;
import static com.google.android.material.bottomsheet.BottomSheetBehavior.*;
import static com.norvovan.xfmradio.MultiRadioListsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.norvovan.xfmradio.fragment.FragmentTopChart;
import com.stream.vybezradioke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import unnamed.PlayerManager;

@RunWith(RobolectricTestRunner.class)
public class MultiRadioPlayerTest {
    /**
     * Holds the active network seen on the first online call, so that online(true) can put it back
     * after online(false) set null.
     */
    private NetworkInfo net;
    private PlayerManager p;

    /**
     * The click on top-chart row 0 starts the station the later assertions name City Beat FM.
     */
    private void play() throws Exception {
        open();
        p = PlayerManager.getInstance();
        click(top(0));
    }

    private View top(int i) throws Exception {
        return row(FragmentTopChart.class, i);
    }

    private void press(int id) throws Exception {
        click(a.findViewById(id));
    }

    /**
     * Reads the BottomSheetBehavior attached to layout_player and returns one of its STATE_
     * constants, such as STATE_EXPANDED or STATE_COLLAPSED.
     */
    private int sheet() {
        return from(a.findViewById(R.id.layout_player)).getState();
    }

    /**
     * Returns the handled flag from onKeyDown, but only after settle(), so callers see both the
     * flag and the key's effect. For example, a second MEDIA_PAUSE in a row gives false.
     */
    private boolean key(int code) throws Exception {
        boolean used = a.onKeyDown(code, new KeyEvent(ACTION_DOWN, code));
        settle();
        return used;
    }

    private void online(boolean on) {
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        if (net == null) net = cm.getActiveNetworkInfo();
        // Passing null makes the shadowed ConnectivityManager report no active network, which the
        // tests treat as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? net : null);
    }

    /**
     * Compares ConstantState by identity, which drawables loaded from the same resource share, so
     * this is true only while the small play button shows the pause icon.
     */
    private boolean pauseIcon() {
        return ((ImageButton) a.findViewById(R.id.btn_small_play)).getDrawable().getConstantState()
                == a.getDrawable(R.drawable.ic_pause_white_36dp).getConstantState();
    }

    // J11 a tapped station plays, also after a rotation; tapped again nothing; offline: toast and stop
    @Test
    public void tapPlays() throws Exception {
        play();
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame proves the configuration change was handled in place, without a recreation.
        assertSame(a, c.configurationChange().get());
        settle();
        assertEquals("City Beat FM", text(R.id.tv_small_name));
        assertEquals("Pop, Hits", text(R.id.tv_small_info));
        assertTrue(p.isPlaying() && pauseIcon() && a.findViewById(R.id.layout_player).isShown());
        // performClick is used here rather than click(): re-tapping the playing station must start
        // no service.
        top(0).performClick();
        assertNull(shadowOf(runner.app).peekNextStartedService());
        // Offline, tapping another station only shows the connect toast; the player stays
        // unprepared and the panel hidden.
        online(false);
        click(top(1));
        assertEquals(a.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        assertFalse(p.isPrepared() || a.findViewById(R.id.layout_player).isShown());
    }

    // J12 mini player next/prev/play; tap expands the panel; back collapses, then exits
    @Test
    public void miniPlayerAndPanel() throws Exception {
        play();
        // Next from City Beat FM gives Coast Jazz and previous returns to it, so these are
        // neighbouring playlist entries.
        press(R.id.btn_small_next);
        assertEquals("Coast Jazz", text(R.id.tv_small_name));
        press(R.id.btn_small_prev);
        assertEquals("City Beat FM", text(R.id.tv_small_name));
        // The first press pauses; the second resumes before the panel is expanded.
        press(R.id.btn_small_play);
        assertFalse(p.isPlaying() || pauseIcon());
        press(R.id.btn_small_play);
        press(R.id.layout_small_player);
        assertEquals(STATE_EXPANDED, sheet());
        assertEquals("City Beat FM", text(R.id.tv_drag_name));
        assertEquals("Pop, Hits", text(R.id.tv_drag_info));
        assertTrue(p.isPlaying() && a.findViewById(R.id.tv_drag_info).isShown());
        // The first back only collapses the expanded sheet, and run(500) lets the collapse finish.
        // A second back from the collapsed state finishes and releases the player.
        a.onBackPressed();
        runner.run(500);
        assertEquals(STATE_COLLAPSED, sheet());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        runner.run(0);
        assertTrue(a.isFinishing());
        assertFalse(p.isPrepared());
    }

    // J17 sleep timer counts down on the panel; STOP at zero collapses and hides (J12)
    @Test
    public void sleepTimer() throws Exception {
        play();
        press(R.id.layout_small_player);
        shadowOf(a).clickMenuItem(R.id.action_sleep_mode);
        // Item 1 is the five-minute choice: 300 s minus the 2.5 s run below reads 04:57.
        shadowOf((AlertDialog) AppRunner.latestDialog()).clickOnItem(1);
        settle();
        runner.run(2500);
        assertEquals("Sleep in 04:57", text(R.id.tv_drag_sleep));
        // Another 300 s passes zero, which stops the station and collapses and hides the panel.
        runner.run(300000);
        assertEquals(STATE_COLLAPSED, sheet());
        assertFalse(p.isPrepared() || a.findViewById(R.id.layout_player).isShown());
    }

    // J18 media keys act online with a station; volume keys only while expanded
    @Test
    public void keys() throws Exception {
        play();
        AudioManager am = a.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // While collapsed, the volume key leaves the stream at 5. Once expanded, the key is
        // consumed, raises the volume to 6, and the panel's seek bar follows.
        key(KEYCODE_VOLUME_UP);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        press(R.id.layout_small_player);
        assertTrue(key(KEYCODE_VOLUME_UP));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, ((SeekBar) a.findViewById(R.id.seek_drag_volume)).getProgress());
        // Each media key is consumed only when it changes the state, so a second PAUSE or PLAY in
        // a row returns false.
        assertTrue(key(KEYCODE_MEDIA_PAUSE) && !p.isPlaying() && !key(KEYCODE_MEDIA_PAUSE));
        assertTrue(key(KEYCODE_MEDIA_PLAY) && p.isPlaying() && !key(KEYCODE_MEDIA_PLAY));
        assertTrue(key(KEYCODE_MEDIA_PLAY_PAUSE) && !p.isPlaying());
        assertTrue(key(KEYCODE_MEDIA_NEXT));
        assertEquals("Coast Jazz", text(R.id.tv_small_name));
        assertTrue(key(KEYCODE_MEDIA_PREVIOUS));
        // Offline, NEXT and PLAY_PAUSE are not consumed and the station stays City Beat FM.
        // Because || stops only on true, both keys are still sent.
        online(false);
        assertFalse(key(KEYCODE_MEDIA_NEXT) || key(KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals("City Beat FM", text(R.id.tv_small_name));
        // An offline tap leaves nothing prepared, so even back online PLAY_PAUSE has no station to
        // act on.
        click(top(1));
        online(true);
        assertFalse(p.isPrepared() || key(KEYCODE_MEDIA_PLAY_PAUSE));
    }

    // J19 play time on the top chart (after recreation); onStop loses, onStart resumes
    @Test
    public void leavingAndReturning() throws Exception {
        play();
        // recreate builds a new instance, so the shared reference is re-read before clicking.
        c.recreate();
        a = c.get();
        click(top(0));
        runner.run(3000);
        TextView time = top(0).findViewById(R.id.tv_item_time);
        // The elapsed time shows on the playing row. The 00:01 to 00:04 range tolerates how much
        // of the 3 s has been counted.
        assertTrue(time.isShown() && time.getText().toString().matches("00:0[1-4]"));
        click(top(2));
        runner.run(2000);
        assertFalse(top(0).findViewById(R.id.tv_item_time).isShown());
        assertTrue(top(2).findViewById(R.id.tv_item_time).isShown());
        // Stopping ends playback and the small player shows the ended message.
        c.pause().stop();
        runner.run(0);
        assertEquals("The radio has ended", text(R.id.tv_small_info));
        // Offline while stopped, next and a station tap only toast, and the player stays in
        // STATE_LOST. Only start and resume, back online, resume it.
        online(false);
        press(R.id.btn_small_next);
        click(top(1));
        assertEquals(a.getString(R.string.info_connect_to_play), ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerManager.STATE_LOST, p.getState());
        online(true);
        c.start().resume();
        settle();
        assertTrue(p.isPlaying());
        // Destroying releases the player.
        c.pause().stop().destroy();
        runner.run(0);
        assertFalse(p.isPrepared());
    }
}
