/*
 * Tracks a playlist and an index into it, with -1 meaning no current station; replacing the list
 * resets the index.
 */
package unnamed;

import com.norvovan.xfmradio.model.RadioModel;

import java.util.ArrayList;

/**
 * The playlist, the position of the current station in it, and what plays.
 */
public class PlaylistState {
    public static class TrackInfo {
        public String title;
        public String artist;
        public String imgUrl;
    }

    private ArrayList<RadioModel> playlist;
    private int position = -1;
    private TrackInfo trackInfo;

    public ArrayList<RadioModel> getPlaylist() {
        return playlist;
    }

    public void setPlaylist(ArrayList<RadioModel> playlist) {
        this.playlist = playlist;
        position = -1;
    }

    public boolean select(RadioModel radio) {
        // indexOf picks the first equal entry; a station not in the list leaves the current one
        // unchanged.
        int index = playlist != null ? playlist.indexOf(radio) : -1;
        if (index >= 0) {
            position = index;
        }
        return index >= 0;
    }

    public RadioModel getCurrent() {
        return position >= 0 && position < playlist.size() ? playlist.get(position) : null;
    }

    /**
     * Moves by step through the playlist, wrapping at both ends.
     */
    public RadioModel move(int step) {
        if (playlist == null || playlist.isEmpty()) {
            return null;
        }
        int size = playlist.size();
        // Adding size before the second modulo keeps negative steps in range: size 3, position 0,
        // step -1 gives 2. With no current station the move starts from 0, so move(1) selects
        // index 1.
        position = ((Math.max(position, 0) + step) % size + size) % size;
        return playlist.get(position);
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
    }
}
