/*
 * Plays the station held by the PlayerManager singleton and reports each step as a broadcast.
 * onStartCommand strips the package name from the intent action and dispatches on the suffix. play
 * releases the old player, builds a new MediaPlayer and prepares it asynchronously; its listeners
 * move the shared state and broadcast. Each broadcast uses one package-scoped action with the step
 * in KEY_ACTION and a long or a string in "value". A sleep countdown reposts itself each second on
 * the main looper until it stops the player.
 */
package com.norvovan.xfmradio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.norvovan.xfmradio.model.ConfigureModel;
import com.norvovan.xfmradio.model.RadioModel;

import unnamed.ConfigManager;
import unnamed.PlayerManager;
import unnamed.PlaylistState;
import unnamed.PrefsHelper;

/**
 * Plays the current station's stream and reports every state by broadcast.
 */
public class XRadioMusicService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerManager player = PlayerManager.getInstance();
    /**
     * Deadline in elapsedRealtime milliseconds, so wall-clock changes do not move it; only
     * updateSleepMode sets it.
     */
    private long sleepEndTime;

    private final Runnable sleepTick = new Runnable() {
        @Override
        public void run() {
            // Broadcasts the remaining milliseconds each second; at or past the deadline it stops
            // the player instead of reposting.
            long left = sleepEndTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                stopPlayer();
            } else {
                broadcast(".action.ACTION_UPDATE_SLEEP_MODE", left);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a null action gives an empty string that matches no case, so the
        // command does nothing.
        String action = intent != null && intent.getAction() != null
                ? intent.getAction().replace(getPackageName(), "") : "";
        switch (action) {
            case ".action.ACTION_PLAY":
                play();
                break;
            case ".action.ACTION_TOGGLE_PLAYBACK":
                togglePlayback();
                break;
            case ".action.ACTION_NEXT":
            case ".action.ACTION_PREVIOUS":
                // NEXT moves the playlist by +1 and PREVIOUS by -1; play runs only when move
                // returns non-null.
                if (player.getPlaylistState().move(action.endsWith("NEXT") ? 1 : -1) != null) {
                    play();
                }
                break;
            case ".action.ACTION_STOP":
                stopPlayer();
                break;
            case ".action.ACTION_CONNECTION_LOST":
                player.releasePlayer(PlayerManager.STATE_LOST);
                broadcast(".action.ACTION_CONNECTION_LOST", -1);
                break;
            case ".action.ACTION_UPDATE_SLEEP_MODE":
                updateSleepMode();
                break;
        }
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sleepTick);
        super.onDestroy();
    }

    private void togglePlayback() {
        MediaPlayer mp = player.getMediaPlayer();
        // Playing pauses, paused resumes the same MediaPlayer, and any other state starts a fresh
        // play unless a load is already in progress.
        if (player.isPlaying()) {
            mp.pause();
            player.setState(PlayerManager.STATE_PAUSED);
            broadcast(".action.ACTION_PAUSE", -1);
        } else if (player.getState() == PlayerManager.STATE_PAUSED) {
            mp.start();
            player.setState(PlayerManager.STATE_PLAYING);
            broadcast(".action.ACTION_PLAY", -1);
        } else if (!player.isLoading()) {
            play();
        }
    }

    private void play() {
        RadioModel radio = player.getCurrentRadio();
        if (radio == null) {
            return;
        }
        // Releases the previous player into the loading state and tells receivers to reset their
        // info before the new player prepares.
        player.releasePlayer(PlayerManager.STATE_LOADING);
        broadcast(".action.ACTION_RESET_INFO", -1);
        broadcast(".action.ACTION_LOADING", -1);
        MediaPlayer mp = new MediaPlayer();
        player.setMediaPlayer(mp);
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
            mp.setOnPreparedListener(p -> onPrepared(p, radio));
            mp.setOnBufferingUpdateListener((p, percent) -> {
                // Buffering percent is reported only while loading, not once playback has started.
                if (player.isLoading()) {
                    broadcast(".action.ACTION_BUFFERING", percent);
                }
            });
            mp.setOnCompletionListener(p -> {
                player.releasePlayer(PlayerManager.STATE_IDLE);
                broadcast(".action.ACTION_COMPLETE", -1);
            });
            mp.setOnErrorListener((p, what, extra) -> {
                onError();
                return true;
            });
            // A failure from any setup step, including setDataSource, is handled like a playback
            // error.
            mp.setDataSource(radio.getLink());
            mp.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }

    private void onPrepared(MediaPlayer mp, RadioModel radio) {
        mp.start();
        player.setState(PlayerManager.STATE_PLAYING);
        ConfigureModel configure = ConfigManager.getInstance(this).getConfigure();
        PlaylistState.TrackInfo info = new PlaylistState.TrackInfo();
        info.title = radio.getName();
        info.artist = radio.getTags();
        // The artwork url uses the configuration's endpoint when a configuration is loaded;
        // otherwise null is passed.
        info.imgUrl = radio.getArtWork(configure != null ? configure.getUrlEndPoint() : null);
        player.getPlaylistState().setTrackInfo(info);
        broadcast(".action.ACTION_DIMINISH_LOADING", -1);
        broadcast(".action.ACTION_PLAY", -1);
        broadcast(".action.ACTION_UPDATE_INFO", -1);
        // The cover url goes as a String extra under the same "value" key the other broadcasts use
        // for longs.
        sendBroadcast(createBroadcast(".action.ACTION_UPDATE_COVER_ART").putExtra("value", info.imgUrl));
    }

    private void onError() {
        player.release();
        broadcast(".action.ACTION_ERROR", -1);
    }

    private void stopPlayer() {
        handler.removeCallbacks(sleepTick);
        // Clearing the stored minutes makes the sleep dialog show off after a stop.
        PrefsHelper.setSleepMinutes(this, 0);
        player.release();
        broadcast(".action.ACTION_STOP", -1);
        stopSelf();
    }

    /**
     * Starts the countdown from the stored minutes; 0 cancels it.
     */
    private void updateSleepMode() {
        handler.removeCallbacks(sleepTick);
        int minutes = PrefsHelper.getSleepMinutes(this);
        if (minutes > 0) {
            // For example, 15 minutes puts the deadline 900000 ms ahead, computed in long. The
            // first tick runs at once, so the remaining time is broadcast right away.
            sleepEndTime = SystemClock.elapsedRealtime() + minutes * 60000L;
            sleepTick.run();
        } else {
            // A value of 0 tells receivers the timer is off.
            broadcast(".action.ACTION_UPDATE_SLEEP_MODE", 0);
        }
    }

    private Intent createBroadcast(String action) {
        // setPackage keeps the broadcast within this app's package.
        return new Intent(getPackageName() + ".action.ACTION_BROADCAST_PLAYER")
                .setPackage(getPackageName())
                .putExtra("KEY_ACTION", action);
    }

    private void broadcast(String action, long value) {
        sendBroadcast(createBroadcast(action).putExtra("value", value));
    }
}
