package unnamed;

import android.media.MediaPlayer;

import com.norvovan.xfmradio.model.RadioModel;

import java.util.ArrayList;

/**
 * What the player holds: the playlist, the current station, the MediaPlayer and its state.
 */
public class PlayerManager {
    /**
     * States are plain ints; setState stores any value without checking it.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    // the stream was released when the connection was lost; the station stays current
    public static final int STATE_LOST = 4;

    private static PlayerManager instance;
    private final PlaylistState playlistState = new PlaylistState();
    private MediaPlayer mediaPlayer;
    private int state = STATE_IDLE;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public ArrayList<RadioModel> getPlaylist() {
        return playlistState.getPlaylist();
    }

    public void setPlaylist(ArrayList<RadioModel> list) {
        playlistState.setPlaylist(list);
    }

    /**
     * True when the station is in the playlist and has become the current one.
     */
    public boolean setCurrentRadio(RadioModel radio) {
        return playlistState.select(radio);
    }

    public RadioModel getCurrentRadio() {
        return playlistState.getCurrent();
    }

    public PlaylistState getPlaylistState() {
        return playlistState;
    }

    public PlaylistState.TrackInfo getStreamInfo() {
        return playlistState.getTrackInfo();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A station is held for playing: it plays, is paused, or waits for the connection.
     */
    public boolean isPrepared() {
        return state == STATE_PLAYING || state == STATE_PAUSED || state == STATE_LOST;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    public long getCurrentPosition() {
        try {
            // Only a playing or paused player is asked; any exception, as from a player in the
            // wrong state, gives 0.
            return isPlaying() || state == STATE_PAUSED ? mediaPlayer.getCurrentPosition() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Releases the stream and takes the new state; the station stays current.
     */
    public void releasePlayer(int newState) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null even when release threw, so a player is never released twice.
            mediaPlayer = null;
        }
        state = newState;
        // The track info belonged to the released stream.
        playlistState.setTrackInfo(null);
    }

    /**
     * Releases the stream and forgets the playlist, so that no station is current.
     */
    public void release() {
        releasePlayer(STATE_IDLE);
        // setPlaylist resets the position, so getCurrentRadio then gives null.
        playlistState.setPlaylist(null);
    }
}
