/*
 * Looks up the views of activity_single_main by id once, at construction, and keeps them in final
 * fields. The player include is wrapped in its own nested binding, whose lookups are scoped to
 * that FrameLayout. inflate creates the view tree without a parent, so nothing shows until the
 * caller attaches getRoot(), for example as the activity's content view. The casts require the
 * layout root to be a RelativeLayout and player_layout to be a FrameLayout; otherwise a
 * ClassCastException is thrown.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.stream.vybezradioke.R;
import com.warkiz.widget.IndicatorSeekBar;
import es.claucookie.miniequalizerlibrary.EqualizerView;

/** Hand-written view binding of layout activity_single_main. */
public final class MainBinding implements ViewBinding {
    private final RelativeLayout root;
    public final ImageView imgBg;
    public final View viewOverlay;
    public final Toolbar toolbar;
    /**
     * A nested binding rather than a View, so player views are reached as playerLayout.tvTitle and
     * so on.
     */
    public final PlayerLayoutBinding playerLayout;

    private MainBinding(RelativeLayout root) {
        this.root = root;
        // findViewById returns null for an id absent from the layout, so such a field would be
        // null.
        imgBg = root.findViewById(R.id.img_bg);
        viewOverlay = root.findViewById(R.id.view_overlay);
        toolbar = root.findViewById(R.id.toolbar);
        playerLayout = new PlayerLayoutBinding((FrameLayout) root.findViewById(R.id.player_layout));
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, unattached and
        // without parent layout params.
        return new MainBinding((RelativeLayout) inflater.inflate(R.layout.activity_single_main, null, false));
    }

    @Override
    public RelativeLayout getRoot() {
        // Returns the inflated RelativeLayout itself, narrowing the interface's View return type.
        return root;
    }

    /** Hand-written view binding of layout layout_single_player (the include player_layout). */
    public static final class PlayerLayoutBinding {
        public final LinearLayout layoutBg, layoutInfo;
        public final ImageView imgCover, imgVolumeMin, imgVolumeMax;
        public final TextView tvTitle, tvSubtitle, tvStatus, tvSleepTimer;
        public final EqualizerView equalizer;
        public final ContentLoadingProgressBar progressLoading;
        public final FloatingActionButton fbPlay;
        public final IndicatorSeekBar seekBarVolume;
        public final FrameLayout layoutFacebook, layoutInstagram, layoutTwitter, layoutWebsite;
        public final Button btnFacebook, btnInstagram, btnTwitter, btnWebsite, btnShare;

        /**
         * Every lookup starts at the include's root, so only views inside the player layout can be
         * found.
         */
        private PlayerLayoutBinding(FrameLayout root) {
            layoutBg = root.findViewById(R.id.layout_bg);
            imgCover = root.findViewById(R.id.img_cover);
            tvTitle = root.findViewById(R.id.tv_title);
            tvSubtitle = root.findViewById(R.id.tv_subtitle);
            tvStatus = root.findViewById(R.id.tv_status);
            layoutInfo = root.findViewById(R.id.layout_info);
            equalizer = root.findViewById(R.id.equalizer);
            tvSleepTimer = root.findViewById(R.id.tv_sleep_timer);
            progressLoading = root.findViewById(R.id.progress_loading);
            fbPlay = root.findViewById(R.id.fb_play);
            imgVolumeMin = root.findViewById(R.id.img_volume_min);
            seekBarVolume = root.findViewById(R.id.seek_bar_volume);
            imgVolumeMax = root.findViewById(R.id.img_volume_max);
            layoutFacebook = root.findViewById(R.id.layout_facebook);
            layoutInstagram = root.findViewById(R.id.layout_instagram);
            layoutTwitter = root.findViewById(R.id.layout_twitter);
            layoutWebsite = root.findViewById(R.id.layout_website);
            btnFacebook = root.findViewById(R.id.btn_facebook);
            btnInstagram = root.findViewById(R.id.btn_instagram);
            btnTwitter = root.findViewById(R.id.btn_twitter);
            btnWebsite = root.findViewById(R.id.btn_website);
            btnShare = root.findViewById(R.id.btn_share);
        }
    }
}
