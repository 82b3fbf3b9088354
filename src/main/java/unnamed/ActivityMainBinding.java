/*
 * Inflates activity_main without a parent and keeps its views: the app bar, toolbar, tabs, the
 * swipe-lockable pager, a container and the player panel, whose own views sit in a nested binding.
 * Each view is looked up once at construction, so screens use the fields instead of searching
 * again. A field is null when the layout lacks its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.norvovan.xfmradio.ypylibs.view.YPYViewPager;
import com.stream.vybezradioke.R;

/** Hand-written view binding of layout activity_main. */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Typed as CoordinatorLayout, so the layout's root must be one.
     */
    private final CoordinatorLayout root;
    public final AppBarLayout appBar;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final YPYViewPager viewPager;
    public final FrameLayout container;
    public final LayoutPlayerBinding layoutPlayer;

    /**
     * Private, so it is built only through inflate, which supplies the inflated root.
     */
    private ActivityMainBinding(CoordinatorLayout root) {
        this.root = root;
        appBar = root.findViewById(R.id.app_bar);
        toolbar = root.findViewById(R.id.toolbar);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        container = root.findViewById(R.id.container);
        // The player include must be a RelativeLayout with id layout_player; its nested views are
        // found under it.
        layoutPlayer = new LayoutPlayerBinding((RelativeLayout) root.findViewById(R.id.layout_player));
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The null parent leaves the root unattached for the caller to set as content; the cast
        // fails if the layout's root is not a CoordinatorLayout.
        return new ActivityMainBinding((CoordinatorLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }

    /** Hand-written view binding of layout layout_player (the include layout_player). */
    public static final class LayoutPlayerBinding {
        private final RelativeLayout root;
        public final ImageView imgSmallArt;
        public final RelativeLayout layoutExpandedHeader, layoutSmallPlayer;
        public final TextView tvSmallName, tvSmallInfo;
        public final ImageButton btnSmallPrev, btnSmallPlay, btnSmallNext;
        public final ProgressBar progressLoading;

        /**
         * Searches only under the player root, so ids resolve within the include.
         */
        private LayoutPlayerBinding(RelativeLayout root) {
            this.root = root;
            layoutExpandedHeader = root.findViewById(R.id.layout_expanded_header);
            layoutSmallPlayer = root.findViewById(R.id.layout_small_player);
            imgSmallArt = root.findViewById(R.id.img_small_art);
            tvSmallName = root.findViewById(R.id.tv_small_name);
            tvSmallInfo = root.findViewById(R.id.tv_small_info);
            btnSmallPrev = root.findViewById(R.id.btn_small_prev);
            btnSmallPlay = root.findViewById(R.id.btn_small_play);
            btnSmallNext = root.findViewById(R.id.btn_small_next);
            progressLoading = root.findViewById(R.id.progress_loading);
        }

        public RelativeLayout getRoot() {
            return root;
        }
    }
}
