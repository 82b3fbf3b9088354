/*
 * Drives a single-station radio player screen. On start it reads configuration and UI settings and
 * binds the controls, then either restores the views from a playback session already running or
 * starts playing the first station in the stored list. Playback runs outside this class: the
 * activity sends named actions through sendPlayerAction and hears back through a broadcast
 * receiver that passes each KEY_ACTION extra to onPlayerAction, which updates the loading,
 * buffering, title, cover and play/pause views. The uiPlayer style number chosen in onInitViews
 * decides between round and square cover placeholders and whether the cover spins while playing.
 * The music stream volume, the slider and the hardware volume keys are kept in step with each
 * other.
 */
package com.norvovan.xfmradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.norvovan.xfmradio.model.ConfigureModel;
import com.norvovan.xfmradio.model.RadioModel;
import com.norvovan.xfmradio.model.UIConfigModel;
import com.norvovan.xfmradio.ypylibs.imageloader.GlideImageLoader;
import com.google.ads.consent.ConsentInformation;
import com.stream.vybezradioke.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;

import unnamed.AdsManager;
import unnamed.ImageOptions;
import unnamed.IntentUtils;
import unnamed.MainBinding;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.PlaylistState;
import unnamed.PrefsHelper;

public class XSingleRadioMainActivity extends XRadioFragmentActivity<MainBinding> implements View.OnClickListener {
    /**
     * Base address passed to RadioModel.getArtWork to build cover image addresses; it is null when
     * no configuration is stored.
     */
    public String urlEndPoint;
    /**
     * Player style number; it stays 6 until onInitViews reads the UI config. Styles 2, 3, 5 and 6
     * use round covers, and only 3 and 6 spin the cover while playing.
     */
    private int uiPlayer = 6;
    /**
     * Non-null only while a spin is attached to the cover; stopRotation sets it back to null.
     */
    private RotateAnimation rotateAnimation;
    /**
     * A value of 1 makes the player backgrounds transparent, and onInitViews hides the overlay
     * when the value is 0.
     */
    private int isFullBg;
    private ImageOptions imageOptions;
    /**
     * Doubles as the registration flag: it is null when no receiver is registered, which is what
     * registerPlayerReceiver and onDestroy test.
     */
    private ActionReceiver playerReceiver;
    private AudioManager audioManager;

    /**
     * Detaches the animation from the view before cancelling it. When nothing is spinning, the
     * call does nothing, so callers may invoke it freely before starting a new spin or on pause.
     */
    private void stopRotation() {
        if (rotateAnimation != null) {
            binding.playerLayout.imgCover.clearAnimation();
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    /**
     * Shows a placeholder whose shape matches the style, and also drops any background image and
     * hides the overlay.
     */
    private void resetCoverArt() {
        // player styles 2, 3, 5 and 6 show a circular cover
        if (uiPlayer != 2 && uiPlayer != 3
                && uiPlayer != 5
                && uiPlayer != 6) {
            binding.playerLayout.imgCover.setImageResource(R.drawable.ic_big_rect_img_default);
        } else {
            binding.playerLayout.imgCover.setImageResource(R.drawable.ic_big_circle_img_default);
        }
        binding.imgBg.setImageResource(R.drawable.background_transparent);
        binding.viewOverlay.setVisibility(View.GONE);
    }

    /**
     * Runs before the cover is first loaded, so urlEndPoint is set before updateSocialLinks and
     * loadCoverArt use it.
     */
    private void setUpConfigure() {
        ConfigureModel cfgModel = dataManager.getConfigure();

        initToolbar();
        setHomeIconRes(0);
        setTitleRes(R.string.title_home_screen);

        urlEndPoint = cfgModel != null ? cfgModel.getUrlEndPoint() : null;
    }

    /**
     * Only a value of exactly 1 changes anything. With a missing UI config, isFullBg becomes 0 and
     * the backgrounds keep their layout colours.
     */
    private void applyFullBgSetting() {
        try {
            UIConfigModel model = dataManager.getUiConfig();
            isFullBg = model != null ? model.getIsFullBg() : 0;

            if (isFullBg == 1) {
                binding.playerLayout.layoutBg.setBackgroundColor(Color.TRANSPARENT);
                if (rootView != null) {
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception sxe) {
            sxe.printStackTrace();
        }
    }

    /**
     * All six buttons share onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        binding.playerLayout.fbPlay.setOnClickListener(this);
        binding.playerLayout.btnFacebook.setOnClickListener(this);
        binding.playerLayout.btnInstagram.setOnClickListener(this);
        binding.playerLayout.btnWebsite.setOnClickListener(this);
        binding.playerLayout.btnTwitter.setOnClickListener(this);
        binding.playerLayout.btnShare.setOnClickListener(this);

    }

    /**
     * Only styles 3 and 6 spin. Any earlier spin is stopped first, so at most one animation is
     * ever attached to the cover.
     */
    private void startRotation() {
        try {
            if (uiPlayer == 3 || uiPlayer == 6) {
                stopRotation();

                // Turns 6 full circles around the view's centre, with both pivots at 0.5 of the
                // view's own size.
                rotateAnimation = new RotateAnimation(0.00f, 360.00f * 6, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                    private boolean start;

                    @Override
                    public boolean getTransformation(long currentTime, Transformation outTransformation) {
                        // anchor the start time to the first frame that is drawn
                        if (!start) {
                            start = true;
                            setStartTime(currentTime);
                        }

                        return super.getTransformation(currentTime, outTransformation);
                    }
                };
                // 6 turns over 180000 ms gives one turn every 30 seconds. With 1000 repeats there
                // are 1001 runs of 3 minutes each, about 50 hours of spinning.
                rotateAnimation.setDuration(180000);
                rotateAnimation.setRepeatCount(1000);
                binding.playerLayout.imgCover.startAnimation(rotateAnimation);
            }
        } catch (Exception exs) {
            exs.printStackTrace();
        }
    }

    /**
     * Besides the link rows, this also refreshes the title and loads the station cover. Each link
     * row is hidden when its address is null or empty. Nothing changes when no single radio is
     * stored.
     */
    private void updateSocialLinks() {
        try {
            RadioModel radio = dataManager.getSingleRadio();

            if (radio != null) {
                updateTitle();
                String artWork = radio.getArtWork(urlEndPoint);
                loadCoverArt(artWork);

                String facebook = radio.getUrlFacebook();

                binding.playerLayout.layoutFacebook.setVisibility(TextUtils.isEmpty(facebook) ? View.GONE : View.VISIBLE);

                String twitter = radio.getUrlTwitter();
                binding.playerLayout.layoutTwitter.setVisibility(TextUtils.isEmpty(twitter) ? View.GONE : View.VISIBLE);

                String website = radio.getUrlWebsite();
                binding.playerLayout.layoutWebsite.setVisibility(TextUtils.isEmpty(website) ? View.GONE : View.VISIBLE);

                String insta = radio.getUrlInstagram();
                binding.playerLayout.layoutInstagram.setVisibility(TextUtils.isEmpty(insta) ? View.GONE : View.VISIBLE);
            }
        } catch (Exception exs) {
            exs.printStackTrace();
        }
    }

    /**
     * Fed by ACTION_UPDATE_SLEEP_MODE. A positive remaining time shows the formatted countdown.
     * Zero or less, including the -1 the receiver uses when the extra is missing, hides the label
     * and resets its text to 00:00. INVISIBLE keeps the label's space in the layout.
     */
    private void updateSleepTimer(long timeInMillis) {
        binding.playerLayout.tvSleepTimer.setVisibility(timeInMillis > 0 ? View.VISIBLE : View.INVISIBLE);
        binding.playerLayout.tvSleepTimer.setText(timeInMillis > 0 ? formatSleepTime(timeInMillis) : "00:00");
    }

    /**
     * Before the player is prepared there is nothing to toggle, so the playlist is built and
     * started. After that, the play/pause toggle is sent to the player.
     */
    private void togglePlayback() {
        if (!PlayerManager.getInstance().isPrepared()) {
            playFromList();
        } else {
            sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * Compared without regard to case. The checks fall into three separate groups: loading on/off,
     * reset-info/buffering, and the main state chain. Each action name matches only one branch,
     * and the groups just keep these updates apart.
     */
    public void onPlayerAction(String action, long value) {
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoading(true);
        }
        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
        }
        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            updateTitle();
            loadCoverArt(null);
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            setLoading(false);
            showBuffering(value);
        }
        // onPlaybackComplete writes the ended title and sends STOP. loadCoverArt(null) then falls
        // back to the current radio's artwork, or to the placeholders.
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            onPlaybackComplete();

            loadCoverArt(null);
        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayingState(false);
        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayingState(true);
        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") || action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            setPlayingState(false);
            binding.playerLayout.tvSleepTimer.setVisibility(View.INVISIBLE);
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                showToast(NetworkUtils.isOnline(this) ? R.string.info_play_error : R.string.info_connect_to_play);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            updateTitle();
        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            updateSleepTimer(value);
        }
    }

    /**
     * Falls back in order: the given address, then the current radio's artwork, then the style
     * placeholders through resetCoverArt. Round styles pass imageOptions and use the round
     * placeholder while the image loads or fails.
     */
    public void loadCoverArt(String coverArt) {
        if (TextUtils.isEmpty(coverArt)) {
            RadioModel m = PlayerManager.getInstance().getCurrentRadio();
            coverArt = m != null ? m.getArtWork(urlEndPoint) : null;
        }

        if (!TextUtils.isEmpty(coverArt)) {
            if (uiPlayer == 2 || uiPlayer == 3
                    || uiPlayer == 5 || uiPlayer == 6) {
                GlideImageLoader.displayImage(this, binding.playerLayout.imgCover, coverArt, imageOptions,
                        R.drawable.ic_big_circle_img_default);
            } else {
                GlideImageLoader.displayImage(this, binding.playerLayout.imgCover, coverArt,
                        R.drawable.ic_big_rect_img_default);
            }
        } else {
            resetCoverArt();
        }
    }

    /**
     * A second call is ignored while a receiver is registered. The action name carries the package
     * name as a prefix, so it matches only broadcasts built the same way in ActionReceiver.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) {
            return;
        }
        playerReceiver = new ActionReceiver();
        IntentFilter filters = new IntentFilter();
        filters.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(playerReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playerReceiver, filters);
        }
    }

    /**
     * The info row is hidden in both cases. Loading shows the spinner and stops the equalizer.
     * When loading ends, the spinner is hidden only if it was showing, and the status text
     * returns.
     */
    public void setLoading(boolean loading) {
        binding.playerLayout.layoutInfo.setVisibility(View.INVISIBLE);
        binding.playerLayout.tvStatus.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

        if (loading) {
            binding.playerLayout.progressLoading.setVisibility(View.VISIBLE);
            binding.playerLayout.progressLoading.show();

            if (binding.playerLayout.equalizer.isAnimating()) {
                binding.playerLayout.equalizer.stopBars();
            }
        } else {
            if (binding.playerLayout.progressLoading.getVisibility() == View.VISIBLE) {
                binding.playerLayout.progressLoading.hide();
                binding.playerLayout.progressLoading.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * setCurrentRadio's boolean gates the PLAY action, so nothing is sent when it returns false.
     * If it throws, STOP is sent so the player is not left half started.
     */
    public void playModel(RadioModel radio) {
        try {
            if (PlayerManager.getInstance().setCurrentRadio(radio)) {
                sendPlayerAction(".action.ACTION_PLAY");
            }
        } catch (Exception exs) {
            exs.printStackTrace();
            sendPlayerAction(".action.ACTION_STOP");
        }
    }

    /**
     * Offline: a prepared player is stopped, the user is told to connect, and nothing else
     * happens. Online with a prepared player: nothing happens. Otherwise stations of list type 9
     * become the playlist and the first one plays. A null or empty list leaves everything
     * untouched.
     */
    public void playFromList() {
        if (!NetworkUtils.isOnline(this)) {
            if (PlayerManager.getInstance().isPrepared()) {
                sendPlayerAction(".action.ACTION_STOP");
            }
            showToast(R.string.info_connect_to_play);
            return;
        }

        if (PlayerManager.getInstance().isPrepared()) {
             return ;
        }
        ArrayList<RadioModel> stations = dataManager.getListData(9);

        if (stations != null && stations.size() > 0) {
            // ArrayList.clone makes a shallow copy. The player gets its own list object, but it
            // holds the same RadioModel instances.
            ArrayList<RadioModel> radios = (ArrayList<RadioModel>) stations.clone();
            PlayerManager.getInstance().setPlaylist(radios);
            playModel(stations.get(0));
            updateTitle();
        }

    }


    /**
     * Stream metadata wins when present. For example, a track title "Song" with an empty artist
     * shows "Song" over the station's tags. With no stored radio, both lines read unknown.
     * setSelected(true) is what lets a marquee-ellipsized TextView scroll.
     */
    public void updateTitle() {
        try {
            RadioModel radio = dataManager.getSingleRadio();
            binding.playerLayout.tvTitle.setSelected(true);
            if (radio != null) {
                PlaylistState.TrackInfo m = PlayerManager.getInstance().getStreamInfo();

                String title = (m != null && !TextUtils.isEmpty(m.title)) ? m.title : radio.getName();
                String subtitle = (m != null && !TextUtils.isEmpty(m.artist)) ? m.artist : radio.getTags();

                binding.playerLayout.tvTitle.setText(title);
                binding.playerLayout.tvSubtitle.setText(subtitle);
            } else {
                binding.playerLayout.tvTitle.setText(R.string.title_unknown);
                binding.playerLayout.tvSubtitle.setText(R.string.title_unknown);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the track info with the ended message and an empty subtitle before asking the
     * player to stop.
     */
    public void onPlaybackComplete() {
        binding.playerLayout.tvTitle.setText(R.string.info_radio_ended_title);
        binding.playerLayout.tvSubtitle.setText("");

        sendPlayerAction(".action.ACTION_STOP");
    }

    /**
     * A percent of 42 fills the buffering format with "42%". A value of 0 or less keeps the
     * previous status text. The cover spin and the equalizer stop while buffering.
     */
    public void showBuffering(long percent) {
        binding.playerLayout.tvStatus.setVisibility(View.VISIBLE);
        binding.playerLayout.layoutInfo.setVisibility(View.INVISIBLE);
        stopRotation();

        if (percent > 0) {
            String status = String.format(getString(R.string.format_buffering),
                    percent + "%");
            binding.playerLayout.tvStatus.setText(status);
        }

        if (binding.playerLayout.equalizer.isAnimating()) {
            binding.playerLayout.equalizer.stopBars();
        }
    }

    /**
     * Switches the button icon and equalizer to match. For styles 3 and 6 it also starts or stops
     * the cover spin, so pausing freezes the cover where it is.
     */
    public void setPlayingState(boolean playing) {
        binding.playerLayout.layoutInfo.setVisibility(View.VISIBLE);
        binding.playerLayout.tvStatus.setVisibility(View.INVISIBLE);

        binding.playerLayout.fbPlay.setImageResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
        if (playing) {
            binding.playerLayout.equalizer.animateBars();
        } else {
            binding.playerLayout.equalizer.stopBars();
        }

        if (uiPlayer == 3 || uiPlayer == 6) {
            if (playing) {
                startRotation();
            } else {
                stopRotation();
            }
        }
    }

    /**
     * The max is set before the progress, so the current level is measured against the stream's
     * own range and not the slider's previous max.
     */
    public void syncVolumeSlider() {
        try {
            int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            binding.playerLayout.seekBarVolume.setMax(max);
            binding.playerLayout.seekBarVolume.setProgress(current);
        } catch (Exception exs) {
            exs.printStackTrace();
        }
    }

    /**
     * Marks the app as not running. Active playback is stopped through the player; otherwise the
     * player is released directly. The base class exit runs last.
     */
    @Override
    public void onExitApp() {
        PrefsHelper.setAppRunning(this, false);
        resetData();
        if (isPlaybackActive()) {
            sendPlayerAction(".action.ACTION_STOP");
        } else {
            PlayerManager.getInstance().release();
        }

        super.onExitApp();
    }

    /**
     * The order matters: isFullBg is read before the overlay check, audioManager is set before the
     * first volume sync, uiPlayer is read before updateSocialLinks loads a cover by style, and the
     * receiver is registered before playback is started, so the first player broadcasts reach this
     * screen.
     */
    @Override
    public void onInitViews() {
        super.onInitViews();

        PrefsHelper.setAppRunning(this, true);
        setHomeScreen(true);
        resetData();
        setUpConfigure();
        setUpBackground();

        applyFullBgSetting();

        imageOptions = new ImageOptions();

        // Only 0 hides the overlay; other values leave it as the layout defines it.
        if (isFullBg == 0) {
            binding.viewOverlay.setVisibility(View.GONE);
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        syncVolumeSlider();

        setClickListeners();

        UIConfigModel uiConfig = dataManager.getUiConfig();
        uiPlayer = uiConfig != null ? uiConfig.getUiPlayer() : 6;

        updateSocialLinks();

        // The equalizer bars are set to a 2000 ms animation and held still until a PLAY action
        // arrives.
        binding.playerLayout.equalizer.setAnimationDuration(2000);
        binding.playerLayout.equalizer.stopBars();

        binding.playerLayout.seekBarVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                // Only drags by the user change the stream. The setProgress calls from the volume
                // keys and syncVolumeSlider report fromUser false, which avoids setting the stream
                // twice. Flag 0 shows no system volume panel.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                            0);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosition) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosition, String tickText, boolean fromUser) {
            }
        });

        registerPlayerReceiver();

        // A saved state means the screen is being recreated: views are rebuilt from a running
        // session and playback is not restarted. A fresh start begins playback at once, and if the
        // player is already prepared it is toggled instead.
        if (savedState != null) {
            if (isPlaybackActive()) {
                setPlayingState(PlayerManager.getInstance().isPlaying());

                PlaylistState.TrackInfo m = PlayerManager.getInstance().getStreamInfo();
                loadCoverArt(m != null ? m.imgUrl : null);
            }
        } else {
            togglePlayback();
        }
    }

    /**
     * Flips the volume slider and its two icons horizontally, on top of whatever the base class
     * mirrors.
     */
    @Override
    public void mirrorControls() {
        super.mirrorControls();

        binding.playerLayout.seekBarVolume.setScaleX(-1);
        binding.playerLayout.imgVolumeMin.setScaleX(-1);
        binding.playerLayout.imgVolumeMax.setScaleX(-1);
    }

    /**
     * Re-reads the stream level after the base class handles the refresh, so the slider matches
     * volume changes made outside this screen.
     */
    @Override
    public void onVolumeRefresh() {
        super.onVolumeRefresh();
        syncVolumeSlider();
    }

    /**
     * Uses the player's current radio, or the stored single radio when none is set, so the link
     * buttons work before playback starts. A link opens only when it is non-empty. Share receives
     * the radio even when both sources are null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        String facebook = "";
        String twitter = "";
        String insta = "";
        String website = "";

        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        if (radio == null) {
            radio = dataManager.getSingleRadio();
        }

        String name = radio != null ? radio.getName() : null;

        if (id == R.id.fb_play) {
            togglePlayback();
        } else if (id == R.id.btn_facebook) {
            facebook = radio != null ? radio.getUrlFacebook() : null;

            if (!TextUtils.isEmpty(facebook)) {
                openWebPage(name, facebook);
            }
        } else if (id == R.id.btn_instagram) {
            insta = radio != null ? radio.getUrlInstagram() : null;

            if (!TextUtils.isEmpty(insta)) {
                openWebPage(name, insta);
            }
        } else if (id == R.id.btn_twitter) {
            twitter = radio != null ? radio.getUrlTwitter() : null;

            if (!TextUtils.isEmpty(twitter)) {
                openWebPage(name, twitter);
            }
        } else if (id == R.id.btn_website) {
            website = radio != null ? radio.getUrlWebsite() : null;

            if (!TextUtils.isEmpty(website)) {
                openWebPage(name, website);
            }
        } else if (id == R.id.btn_share) {
            shareRadio(radio);
        }
    }

    /**
     * Search is hidden on this screen. The ad consent item is shown only when the consent library
     * reports a location in the EEA or an unknown one. If inflating or lookup throws, false is
     * returned and the menu is not shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_search).setVisible(false);

            String facebook = "", twitter = "",
                   insta = "", website = "";

            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty(facebook));
            menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty(insta));
            menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty(website));
            menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty(twitter));

            boolean adsAvailable = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown();
            menu.findItem(R.id.action_setting_ads).setVisible(adsAvailable);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Stops active playback and the spin, then unregisters the receiver and clears the field, so a
     * later registerPlayerReceiver call can register again.
     */
    @Override
    protected void onDestroy() {
        if (isPlaybackActive()) {
            sendPlayerAction(".action.ACTION_STOP");
        }

        stopRotation();

        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Volume keys are always consumed and adjust the stream here, keeping the slider in step.
     * Media keys are consumed only when online and the player state fits: pause only while
     * playing, play only when prepared but not playing, play/pause whenever playback is active.
     * Every other case goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            increaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (NetworkUtils.isOnline(this)) {
                if (isPlaybackActive() && PlayerManager.getInstance().isPlaying()) {
                    sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (NetworkUtils.isOnline(this)) {
                if (isPlaybackActive() && PlayerManager.getInstance().isPrepared() && !PlayerManager.getInstance().isPlaying()) {
                    sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            if (NetworkUtils.isOnline(this)) {
                if (isPlaybackActive()) {
                    sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rating opens the store page built from the package name and records the app as rated. Share
     * sends the app name and that same page address as plain text through a chooser. Every branch
     * still returns the base class result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sleep_mode) {
            showSleepDialog();
        }  else if (id == R.id.action_rate_me) {
            String playStoreUrl = String.format("https://play.google.com/store/apps/details?id=%1$s",
                    getPackageName());
            IntentUtils.openUrl(this, playStoreUrl);

            PrefsHelper.setRated(this, true);
        } else if (id == R.id.action_share) {
            String playStoreUrl = String.format("https://play.google.com/store/apps/details?id=%1$s",
                    getPackageName());
            String appName = getString(R.string.app_name);

            String shareText = String.format(getString(R.string.info_share_app), appName, playStoreUrl);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/*");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(Intent.createChooser(sharingIntent,
                    getString(R.string.title_menu_share)));
        } else if (id == R.id.action_contact_us) {
            IntentUtils.sendEmail(this, "contact@mail.example", "", "");
        } else if (id == R.id.action_facebook) {
            openWebPage(getString(R.string.title_facebook), "");
        } else if (id == R.id.action_twitter) {
            openWebPage(getString(R.string.title_twitter), "");
        } else if (id == R.id.action_website) {
            openWebPage(getString(R.string.title_website), "");
        } else if (id == R.id.action_insta) {
            openWebPage(getString(R.string.title_instagram), "");
        } else if (id == R.id.action_term_of_use) {
            openWebPage(getString(R.string.title_term_of_use), "http://legal.example/term_of_use.php");
        } else if (id == R.id.action_privacy_policy) {
            openWebPage(getString(R.string.title_privacy_policy), "http://legal.example/privacy_policy.php");
        } else if (id == R.id.action_setting_ads) {
            AdsManager.getInstance().showConsentSettings(this, null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupToolbar() {
        setToolbar(binding.toolbar);
    }

    @Override
    protected MainBinding createBinding() {
        return MainBinding.inflate(getLayoutInflater());
    }

    /**
     * Lowers the level by one step and floors it at zero. At level 0, for example, the computed -1
     * becomes 0, so the call leaves the level unchanged. The slider is moved first, and because
     * that is not a user drag, the seek listener does not set the stream a second time.
     */
    public void decreaseVolume() {
        try {
            int pro = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;

            if (pro < 0) {
                pro = 0;
            }

            binding.playerLayout.seekBarVolume.setProgress(pro);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pro, 0);
        } catch (Exception exs) {
            exs.printStackTrace();
        }
    }

    /**
     * Raises the level by one step and caps it at the stream max. With a max of 15 and a level of
     * 15, the computed 16 is clamped back to 15.
     */
    public void increaseVolume() {
        try {
            int pro = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            pro += 1;

            if (pro >= max) {
                pro = max;
            }

            binding.playerLayout.seekBarVolume.setProgress(pro);

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, pro, 0);
        } catch (Exception exs) {
            exs.printStackTrace();
        }
    }

    /**
     * Accepts only the package-prefixed player action. A cover update carries its image address as
     * a string extra named value; every other action carries a long extra of the same name,
     * defaulting to -1, and is passed to onPlayerAction. Any exception is printed, so a bad
     * broadcast is dropped.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();

                    if (!TextUtils.isEmpty(action) && action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")) {
                        String act = intent.getStringExtra("KEY_ACTION");
                        if (!TextUtils.isEmpty(act)) {
                            if (act.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                                String uri = intent.getStringExtra("value");
                                loadCoverArt(uri);
                            } else {
                                long value = intent.getLongExtra("value", -1);
                                onPlayerAction(act, value);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
