/*
 * Inflates the full player panel and routes its controls. Play, previous and next become service
 * actions through the host activity, the favourite box writes the current station's flag, and the
 * volume bar sets the music stream. The host calls the public setters as playback states arrive.
 * The host must be an XRadioFragmentActivity, since activity() casts to it. tvStatus is shared by
 * play time, buffering and the ended notice, so the latest call wins.
 */
package com.norvovan.xfmradio.fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvovan.xfmradio.XRadioFragmentActivity;
import com.norvovan.xfmradio.model.RadioModel;
import com.norvovan.xfmradio.ypylibs.imageloader.GlideImageLoader;
import com.stream.vybezradioke.R;
import com.warkiz.widget.IndicatorSeekBar;

import unnamed.ConfigManager;
import unnamed.PlayerManager;
import unnamed.PrefsHelper;

/**
 * The full player panel of the multi screen's bottom sheet.
 */
public class FragmentDragDrop extends Fragment implements View.OnClickListener {
    private View root;
    private ImageView imgCover;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvStatus;
    private TextView tvSleep;
    private View progressLoading;
    private ImageButton btnPlay;
    private CheckBox cbFavorite;
    /**
     * Mirrors the music stream: its max comes from getStreamMaxVolume and its progress is the
     * current index.
     */
    private IndicatorSeekBar seekVolume;
    private AudioManager audioManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_drag_drop, container, false);
        imgCover = root.findViewById(R.id.img_drag_cover);
        tvName = root.findViewById(R.id.tv_drag_name);
        tvInfo = root.findViewById(R.id.tv_drag_info);
        tvStatus = root.findViewById(R.id.tv_drag_status);
        tvSleep = root.findViewById(R.id.tv_drag_sleep);
        progressLoading = root.findViewById(R.id.progress_drag_loading);
        btnPlay = root.findViewById(R.id.btn_drag_play);
        cbFavorite = root.findViewById(R.id.cb_drag_favorite);
        seekVolume = root.findViewById(R.id.seek_drag_volume);
        btnPlay.setOnClickListener(this);
        root.findViewById(R.id.btn_drag_prev).setOnClickListener(this);
        root.findViewById(R.id.btn_drag_next).setOnClickListener(this);
        cbFavorite.setOnClickListener(this);
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        seekVolume.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                // Only user drags set the volume, so setProgress calls from resetPanel and
                // changeVolume do not write back.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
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
        // the stored theme is painted at once: the screen's first applyTheme runs before it holds this panel
        refreshTheme();
        return root;
    }

    /**
     * Throws when the fragment is detached, and fails with ClassCastException when hosted by
     * another kind of activity.
     */
    private XRadioFragmentActivity<?> activity() {
        return (XRadioFragmentActivity<?>) requireActivity();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_drag_play) {
            activity().sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        } else if (id == R.id.btn_drag_prev) {
            activity().sendPlayerAction(".action.ACTION_PREVIOUS");
        } else if (id == R.id.btn_drag_next) {
            activity().sendPlayerAction(".action.ACTION_NEXT");
        } else if (id == R.id.cb_drag_favorite) {
            // Reads the box after the click has toggled it, so checking it stores the station as a
            // favourite; with no current station the box toggles but nothing is stored.
            RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
            if (radio != null) {
                ConfigManager.getInstance(requireContext()).setFavorite(radio, cbFavorite.isChecked());
            }
        }
    }

    /**
     * Shows the current station, its favourite state and the volume as the panel opens.
     */
    public void resetPanel() {
        // Station fields, the play icon and the volume are all read fresh from the singletons and
        // the audio service.
        setInfoVisible(true);
        setPlaying(PlayerManager.getInstance().isPlaying());
        seekVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Time is shown with the activity's mm:ss or h:mm:ss format only while playing; otherwise the
     * previous status text stays.
     */
    public void updateProgress(long time, boolean changed) {
        if (PlayerManager.getInstance().isPlaying()) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(activity().formatSleepTime(time));
        }
    }

    public void setCoverArt(String artWork) {
        GlideImageLoader.displayImage(requireContext(), imgCover, artWork, R.drawable.ic_big_rect_img_default);
    }

    public void setPlaying(boolean playing) {
        btnPlay.setImageResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
    }

    /**
     * Shows the current station's name; the info line only when visible.
     */
    public void setInfoVisible(boolean visible) {
        // With no current station, the old name, info and favourite state stay; only the info
        // line's visibility changes, and INVISIBLE keeps its space.
        RadioModel radio = PlayerManager.getInstance().getCurrentRadio();
        if (radio != null) {
            tvName.setText(radio.getName());
            tvInfo.setText(radio.getTags());
            cbFavorite.setChecked(ConfigManager.getInstance(requireContext()).isFavorite(radio));
        }
        tvInfo.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void volumeUp() {
        changeVolume(1);
    }

    public void volumeDown() {
        changeVolume(-1);
    }

    private void changeVolume(int step) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clamped to 0..max, e.g. at 15 of max 15 volumeUp stays at 15; flags 0 set the volume
        // without showing the system volume UI.
        int volume = Math.max(0, Math.min(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + step));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The bar is then moved to match, with its max refreshed too.
        seekVolume.setMax(max);
        seekVolume.setProgress(volume);
    }

    public void setBuffering(boolean buffering) {
        progressLoading.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    public void onFinish() {
        // Hides the spinner, and hides the status while keeping its layout space.
        progressLoading.setVisibility(View.GONE);
        tvStatus.setVisibility(View.INVISIBLE);
    }

    public void showEnded() {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(R.string.info_radio_ended_title);
    }

    public void setBufferProgress(long percent) {
        // A percent of 0 or less leaves the status as it was; e.g. 42 fills the format string with
        // "42%".
        if (percent > 0) {
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(getString(R.string.format_buffering, percent + "%"));
        }
    }

    public void setSleepTime(long time) {
        // Zero or negative time hides the line, keeps its space and clears its text.
        tvSleep.setVisibility(time > 0 ? View.VISIBLE : View.INVISIBLE);
        tvSleep.setText(time > 0 ? getString(R.string.format_sleep_time, activity().formatSleepTime(time)) : "");
    }

    /**
     * Paints the panel with the theme's colours, when a theme was chosen.
     */
    public void refreshTheme() {
        // Uses the same rule as the activity's setUpBackground, applied to this panel's root.
        XRadioFragmentActivity<?> activity = activity();
        int start = activity.resolveColor(PrefsHelper.getStartColor(activity));
        int end = activity.resolveColor(PrefsHelper.getEndColor(activity));
        if (start != Color.TRANSPARENT || end != Color.TRANSPARENT) {
            root.setBackground(activity.createGradient(start, start, end));
        }
    }
}
