/*
 * Runs the main screen of a radio app: a tab strip over a swipeable pager of list fragments, a
 * container that replaces the tabs for search and genre detail lists, and a bottom-sheet player
 * that collapses to a mini bar. Player events arrive through a broadcast receiver, which sends
 * cover-art updates to updateCoverArt and every other key to handlePlayerAction; both update the
 * mini bar and the drag-drop player fragment. User input from the mini-bar buttons, media and
 * volume keys and the menu goes back to the player as action strings through sendPlayerAction.
 * onInitViews builds config, tabs and the receiver. The bottom sheet is only created when the
 * window first gains focus, so the methods that read bottomSheet expect restorePlayerState to have
 * run.
 */
package com.norvovan.xfmradio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.norvovan.xfmradio.fragment.FragmentDetailList;
import com.norvovan.xfmradio.fragment.FragmentDragDrop;
import com.norvovan.xfmradio.fragment.FragmentFavorite;
import com.norvovan.xfmradio.fragment.FragmentGenre;
import com.norvovan.xfmradio.fragment.FragmentTheme;
import com.norvovan.xfmradio.fragment.FragmentTopChart;
import com.norvovan.xfmradio.model.ConfigureModel;
import com.norvovan.xfmradio.model.GenreModel;
import com.norvovan.xfmradio.model.RadioModel;
import com.norvovan.xfmradio.model.UIConfigModel;
import com.norvovan.xfmradio.ypylibs.fragment.YPYFragment;
import com.norvovan.xfmradio.ypylibs.fragment.YPYFragmentAdapter;
import com.norvovan.xfmradio.ypylibs.imageloader.GlideImageLoader;
import com.behavior.model.FixAppBarLayoutBehavior;
import com.behavior.model.YPYBottomSheetBehavior;
import com.google.ads.consent.ConsentInformation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.stream.vybezradioke.R;

import java.util.ArrayList;

import unnamed.SearchListener;
import unnamed.AdsManager;
import unnamed.MediaItem;
import unnamed.PrefsHelper;
import unnamed.ActionCallback;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.PlaylistState;
import unnamed.IntentUtils;
import unnamed.ViewUtils;
import unnamed.ActivityMainBinding;

/**
 * Activity that ties the tab fragments, the detail container and the bottom-sheet player to the
 * shared PlayerManager state, and also handles the mini-bar button clicks.
 */
public class XMultiRadioMainActivity extends XRadioFragmentActivity<ActivityMainBinding> implements View.OnClickListener {
    /**
     * Read from dataManager in initConfig and may be null; every reader falls back to a default,
     * such as offline behaviour, when it is.
     */
    private ConfigureModel config;
    /**
     * May be null; setupTabs and applyFullBackground then use built-in defaults.
     */
    private UIConfigModel uiConfig;
    /**
     * Tab fragment that receives progress updates directly on the caller's thread in
     * onProgressChanged.
     */
    private FragmentTopChart topChart;
    private FragmentFavorite favoriteFragment;
    /**
     * Non-null exactly while registered; registerPlayerReceiver and onDestroy use it as the
     * registration flag.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Created in setupBottomSheet, which restorePlayerState calls on the first window focus; it
     * stays null before that.
     */
    private YPYBottomSheetBehavior<RelativeLayout> bottomSheet;
    private FragmentDragDrop dragDropFragment;
    /**
     * Makes restorePlayerState run only on the first onWindowFocusChanged, not on every later
     * focus change.
     */
    private boolean tabsInitialized;
    /**
     * Counts runWithAd calls; an ad is offered only when the count is even.
     */
    private int adCounter;
    /**
     * Base passed to getArtWork when building cover-art addresses; null when there is no config.
     */
    public String endPoint;
    /**
     * Set when the user leaves the app during playback and cleared on return; offline playback
     * requests and button clicks are refused while it is set.
     */
    public boolean connectionLost;
    /**
     * Height of the collapsed player, used both as the sheet's peek height and as the bottom
     * padding that keeps lists clear of the mini bar.
     */
    private int bigImageSize;

    /**
     * Tab fragments in tab order. A fragment's index matches its tab's position because both are
     * added under the same uiGenre and uiThemes conditions.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Page shown first; restored from the saved state in onInitViews and written back in
     * onSaveInstanceState.
     */
    private int viewPagerIndex = 0;

    /**
     * Turns player broadcasts into UI updates on this activity.
     */
    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    // Only the package-prefixed player broadcast is handled, so intents with
                    // another action are ignored.
                    if (action == null || TextUtils.isEmpty(action) || !
                            action.equals(getPackageName() + ".action.ACTION_BROADCAST_PLAYER"))
                        return;

                    // The real event is carried in the KEY_ACTION extra; a broadcast without it
                    // does nothing.
                    String key = intent.getStringExtra("KEY_ACTION");
                    if (TextUtils.isEmpty(key)) return;

                    // The cover-art event carries a string value; every other event carries a
                    // long, which is -1 when absent, for example the buffer progress or the sleep
                    // time.
                    if (key.equalsIgnoreCase(".action.ACTION_UPDATE_COVER_ART")) {
                        String artWork = intent.getStringExtra("value");
                        updateCoverArt(artWork);
                    } else {
                        final long value = intent.getLongExtra("value", -1);
                        handlePlayerAction(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Expands the player only if it is not already expanded, resets the drag-drop panel and turns
     * off dragging; onStateChanged turns dragging back on once the sheet is collapsed.
     */
    private void expandBottomSheet() {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            if (dragDropFragment != null) {
                dragDropFragment.resetPanel();
            }
            setBottomSheetDraggable(false);
        }
    }

    /**
     * Runs a submitted query. An existing search fragment is reused and given the new query;
     * otherwise any detail fragment is popped and a new search list is added to the container.
     */
    private void showSearchResults(String value) {
        if (TextUtils.isEmpty(value)) return;
        hideKeyboard();
        FragmentDetailList detailSearch = (FragmentDetailList) getSupportFragmentManager()
                .findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");

        if (detailSearch != null) {
            detailSearch.search(value);
        } else {
            // Paging more results is allowed only for an online app; the search list never reads
            // the cache or offers refresh.
            final boolean allowRefresh = config != null && config.isOnlineApp();
            // Clears an open detail screen, for example a genre list, so the search list is not
            // stacked on top of it.
            popFragmentIfAny();
            setTitleRes(R.string.title_search);
            setToolbarMode(true);
            Bundle bundle = new Bundle();
            // The list type number selects the search listing in FragmentDetailList; genre uses 7,
            // and the tabs use 2 to 5.
            bundle.putInt("type", 8);
            bundle.putBoolean("allow_more", allowRefresh);
            bundle.putString("search_data", value);
            bundle.putBoolean("read_cache", false);
            bundle.putBoolean("allow_refresh", false);
            bundle.putString("name_screen", getString(R.string.title_search));

            String className = FragmentDetailList.class.getName();
            addFragment("TAG_FRAGMENT_DETAIL_SEARCH", R.id.container, className, 0, bundle);
        }
    }

    /**
     * Forwards progress to the favorite tab and the drag-drop panel; onProgressChanged calls it on
     * the UI thread.
     */
    private void updateFragmentsProgress(long total, boolean isRefresh) {
        if (favoriteFragment != null) {
            favoriteFragment.refreshList();
        }
        if (dragDropFragment != null) {
            dragDropFragment.updateProgress(total, isRefresh);
        }
    }

    private void onMiniPlayerClick(View view) {
        expandBottomSheet();
    }

    /**
     * Target of the callback that runWithAd runs, either at once or after the ad handler takes
     * over.
     */
    private void playModelDeferred(RadioModel item, ArrayList<RadioModel> items) { playStation(item, items); }

    /**
     * Shows the chosen station in the mini bar and panel first, then sets the playlist and asks
     * for playback.
     */
    private void playStation(RadioModel item, ArrayList<RadioModel> items) {
        updatePlayerInfo(item, true);

        String artWork = item != null ? item.getArtWork(endPoint) : null;
        if (dragDropFragment != null) {
            dragDropFragment.setCoverArt(artWork);
        }

        // A null or empty list stops here, so no playback request is made for it.
        if (items != null && items.size() > 0) {
            ArrayList<RadioModel> cur = PlayerManager.getInstance().getPlaylist();
            // The player's playlist is replaced only when it differs from the new one, which
            // leaves the current queue as it is when the same list is played again.
            if (cur == null || !dataManager.isSameList(cur, items)) {
                // A shallow copy, so later adds or removals in the caller's list do not change the
                // player's queue.
                ArrayList<RadioModel> itemCopy = (ArrayList<RadioModel>) items.clone();
                PlayerManager.getInstance().setPlaylist(itemCopy);
            }
            updatePlayButton(item);
        }
    }

    /**
     * Loads config and UI settings and sets up the toolbar; it must run before setupTabs, which
     * reads config and uiConfig.
     */
    private void initConfig() {
        config = dataManager.getConfigure();
        uiConfig = dataManager.getUiConfig();
        initToolbar();
        setHomeIconRes(0);
        setTitleRes(R.string.title_home_screen);

        endPoint = config != null ? config.getUrlEndPoint() : null;
    }

    /**
     * Builds the bottom sheet and matches it to PlayerManager: the player is shown only when
     * playback is active, and then the loading state, play icon, station info and stream cover art
     * are restored.
     */
    private void restorePlayerState() {
        setupBottomSheet();
        final boolean isActive = isPlaybackActive();

        setPlayerVisible(isActive);

        if (isActive) {
            final boolean isPlaying = PlayerManager.getInstance().isPlaying();
            final boolean isLoading = PlayerManager.getInstance().isLoading();

            setLoading(isLoading);
            setPlayingIcon(isPlaying);
            updatePlayerInfoFromCurrent(true);
            PlaylistState.TrackInfo info = PlayerManager.getInstance().getStreamInfo();
            // The stream's own image is preferred; a null or empty address makes updateCoverArt
            // fall back to the station artwork.
            String artWork = info != null ? info.imgUrl : null;
            updateCoverArt(artWork);
        }
    }

    /**
     * When the full-background option equals 1, the container, pager and root are made transparent
     * so the background from setUpBackground shows through; the tab strip gets a tinted overlay
     * color.
     */
    private void applyFullBackground() {
        try {
            if ((uiConfig != null ? uiConfig.getIsFullBg() : 0) == 1) {
                binding.container.setBackgroundColor(Color.TRANSPARENT);
                binding.viewPager.setBackgroundColor(Color.TRANSPARENT);
                binding.tabLayout.setBackgroundColor(getResources().getColor(
                        R.color.tab_overlay_color));
                if (rootView != null) {
                    rootView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the bottom-sheet player and wires its animation.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupBottomSheet() {
        // Touches on this view are always consumed, so they do not reach the views behind it.
        findViewById(R.id.img_fake_touch).setOnTouchListener((v, event) -> true);
        bigImageSize = getResources().getDimensionPixelOffset(R.dimen.size_img_big);
        binding.layoutPlayer.layoutSmallPlayer.setOnClickListener(this::onMiniPlayerClick);
        // The player root's behavior is cast to the custom subclass, which offers setDraggable.
        bottomSheet = (YPYBottomSheetBehavior) BottomSheetBehavior.from(binding.layoutPlayer.getRoot());
        bottomSheet.setPeekHeight(bigImageSize);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // The callback crossfades the mini bar and the expanded header and moves the app bar as
        // the sheet moves.
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            float lastSlideOffset;
            boolean appBarHidden;

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                try {
                    // The app bar is hidden once, when the offset grows past its last value during
                    // an upward drag; appBarHidden is cleared again on collapse so the next drag
                    // can hide it.
                    if (lastSlideOffset > 0 && slideOffset > lastSlideOffset && !appBarHidden) {
                        setAppBarExpanded(false);
                        appBarHidden = true;
                    }
                    lastSlideOffset = slideOffset;
                    binding.layoutPlayer.layoutSmallPlayer.setVisibility(View.VISIBLE);
                    binding.layoutPlayer.layoutExpandedHeader.setVisibility(View.VISIBLE);
                    // Crossfade: at offset 0 (collapsed) the mini bar alpha is 1 and the header
                    // alpha is 0; at 0.5 both are 0.5; at 1 (expanded) only the header is visible.
                    binding.layoutPlayer.layoutSmallPlayer.setAlpha(1 - slideOffset);
                    binding.layoutPlayer.layoutExpandedHeader.setAlpha(slideOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                try {
                    // Expanded shows the header only and locks dragging. Collapsed brings back the
                    // app bar, unlocks dragging and shows the mini bar, and hides the whole player
                    // if playback has stopped.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        setAppBarExpanded(false);
                        toggleMiniPlayerViews(true);
                        setBottomSheetDraggable(false);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        appBarHidden = false;
                        setAppBarExpanded(true);
                        setBottomSheetDraggable(true);
                        toggleMiniPlayerViews(false);
                        if (!isPlaybackActive()) {
                            setPlayerVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The player starts hidden; restorePlayerState shows it only when playback is active.
        setPlayerVisible(false);
    }

    /**
     * Builds two to four tabs and their fragments, then connects the pager and the tab strip both
     * ways.
     */
    private void setupTabs() {
        binding.tabLayout.setTabTextColors(getResources().getColor(R.color.tab_text_normal_color),
                getResources().getColor(R.color.tab_text_focus_color));
        binding.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        binding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        binding.tabLayout.setTabRippleColor(null);
        ViewUtils.setElevation(binding.tabLayout, 0);

        binding.viewPager.setPagingEnabled(true);

        // Without UI config the defaults are positive, so the genre and theme tabs are shown; a
        // value of 0 or less removes that tab and its fragment.
        final int uiGenre = uiConfig != null ? uiConfig.getUiGenre() : 5;
        final int uiThemes = uiConfig != null ? uiConfig.getUiThemes() : 3;
        final boolean allowRefresh = config != null && config.isOnlineApp();
        // tab 1: top chart.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_top_chart));

        // tab 2: genre.
        if (uiGenre > 0) {
            // Tabs and fragments are added under the same conditions, so tab positions and indexes
            // in fragments stay aligned.
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_discover));
        }

        // tab 3: favorite.
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_favorite));

        // tab 4: theme.
        if (uiThemes > 0) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.title_tab_themes));
        }

        // tab 1: top chart.
        Bundle b = new Bundle();
        // Each tab fragment gets its list type and flags in its arguments; these are set before
        // the pager attaches it.
        b.putInt("type", 2);
        b.putBoolean("is_tab", true);
        b.putBoolean("read_cache", true);
        b.putBoolean("allow_more", allowRefresh);
        b.putBoolean("allow_refresh", allowRefresh);
        b.putBoolean("cache_when_no_data", true);
        topChart = (FragmentTopChart) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), FragmentTopChart.class.getName());
        topChart.setArguments(b);
        fragments.add(topChart);

        // tab 2: genre.
        if (uiGenre > 0) {
            b = new Bundle();
            b.putInt("type", 3);
            b.putBoolean("is_tab", true);
            b.putBoolean("read_cache", true);
            b.putBoolean("allow_refresh", allowRefresh);
            b.putBoolean("cache_when_no_data", true);
            Fragment discoverFragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentGenre.class.getName());
            discoverFragment.setArguments(b);
            fragments.add(discoverFragment);
        }

        // tab 3: favorite.
        b = new Bundle();
        b.putInt("type", 5);
        b.putBoolean("is_tab", true);
        b.putBoolean("offline_data", true);
        b.putBoolean("allow_refresh", false);
        b.putBoolean("allow_show_no_data", false);
        // Kept in a field so progress updates can refresh the favorite list.
        favoriteFragment = (FragmentFavorite) getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), FragmentFavorite.class.getName());
        favoriteFragment.setArguments(b);
        fragments.add(favoriteFragment);

        // tab 4: theme.
        if (uiThemes > 0) {
            b = new Bundle();
            b.putInt("type", 4);
            b.putBoolean("is_tab", true);
            b.putBoolean("allow_more", true);
            b.putBoolean("read_cache", true);
            b.putBoolean("cache_when_no_data", true);
            Fragment themeFragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), FragmentTheme.class.getName());
            themeFragment.setArguments(b);
            fragments.add(themeFragment);
        }

        ((YPYFragment) fragments.get(viewPagerIndex)).setPrimaryFragment(true);

        // tab. adapter page.
        YPYFragmentAdapter adapter = new YPYFragmentAdapter(
                getSupportFragmentManager(), fragments, binding.viewPager);
        binding.viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every tab fragment alive, so switching tabs does
        // not rebuild them.
        binding.viewPager.setOffscreenPageLimit(fragments.size());
        // Keeps the tab strip's selection in step when the user swipes the pager.
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout) {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        // tab. listener.
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideKeyboard();
                final int position = tab.getPosition();
                setAppBarExpanded(true);
                // Selecting a tab shows its page and asks that fragment to refresh, using the
                // shared index of tabs and fragments.
                binding.viewPager.setCurrentItem(position);
                ((YPYFragment) fragments.get(position)).refreshData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
        // init current tab.
        binding.viewPager.setCurrentItem(viewPagerIndex);
    }

    /**
     * true is the expanded layout, which shows only the header; false shows only the mini bar and
     * keeps the header's space as INVISIBLE.
     */
    private void toggleMiniPlayerViews(boolean showImage) {
        binding.layoutPlayer.layoutSmallPlayer.setVisibility(showImage ? View.GONE : View.VISIBLE);
        binding.layoutPlayer.layoutExpandedHeader.setVisibility(showImage ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides the whole player. A hide request is ignored while the sheet is expanded, so
     * an open player is never removed from under the user.
     */
    private void setPlayerVisible(boolean visible) {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !visible) return;
        binding.layoutPlayer.getRoot().setVisibility(visible ? View.VISIBLE : View.GONE);
        // Padding both content areas by the mini-bar height keeps the last list rows from being
        // covered; hiding removes the padding.
        binding.viewPager.setPadding(0, 0, 0, visible ? bigImageSize : 0);
        binding.container.setPadding(0, 0, 0, visible ? bigImageSize : 0);
        if (!visible) {
            // A hidden player is reset to collapsed, so it appears as the mini bar the next time
            // it is shown.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Fills the mini bar from a station and makes the player visible; a null station changes
     * nothing.
     */
    private void updatePlayerInfo(RadioModel item, boolean addHistory) {
        if (item == null) return;
        try {
            setPlayerVisible(true);
            // The name is parsed as HTML, so entities and markup in station names are rendered and
            // not shown raw.
            binding.layoutPlayer.tvSmallName.setText(Html.fromHtml(item.getName()));
            String tags = item.getMetaData();
            // The info line falls back from stream metadata to the station tags and then to the
            // unknown text.
            if (TextUtils.isEmpty(tags)) {
                tags = item.getTags();
                if (TextUtils.isEmpty(tags)) {
                    tags = getString(R.string.title_unknown);
                }
            }
            binding.layoutPlayer.tvSmallInfo.setText(tags);
            // Selecting the text view lets a long info line scroll as a marquee.
            binding.layoutPlayer.tvSmallInfo.setSelected(true);

            String artWork = item.getArtWork(endPoint);

            if (!TextUtils.isEmpty(artWork)) {
                GlideImageLoader.displayImage(this, binding.layoutPlayer.imgSmallArt, artWork,
                        R.drawable.ic_rect_img_default);
            } else {
                // No radio image.
                binding.layoutPlayer.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);
            }

            // set data drag-drop player.
            if (dragDropFragment != null) {
                dragDropFragment.setInfoVisible(addHistory);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as updatePlayerInfo, using the station that PlayerManager currently holds.
     */
    private void updatePlayerInfoFromCurrent(boolean addHistory) {
        updatePlayerInfo(PlayerManager.getInstance().getCurrentRadio(), addHistory);
    }

    /**
     * Needs bottomSheet, so it may only be called after setupBottomSheet.
     */
    public void setBottomSheetDraggable(boolean enable) {
        bottomSheet.setDraggable(enable);
    }

    @Override
    protected ActivityMainBinding createBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    /**
     * Open genre category.
     */
    public void openGenre(GenreModel item) {
        // Opens a station list for one genre in the detail container, keyed by the genre id; a
        // null genre does nothing.
        if (item == null) return;

        final boolean allowRefresh = config != null && config.isOnlineApp();
        setTitle(item.getName());
        setToolbarMode(true);

        Bundle bundle = new Bundle();
        bundle.putInt("type", 7);
        bundle.putBoolean("allow_more", true);
        bundle.putBoolean("read_cache", false);
        bundle.putString("name_screen", item.getName());
        bundle.putBoolean("allow_refresh", allowRefresh);
        bundle.putLong("cat_id", item.getId());
        // When a search is active, the genre list is added through addFragmentWithTitle with the
        // query.
        String searchData = getCurrentSearch();
        if (TextUtils.isEmpty(searchData)) {
            addFragment("TAG_FRAGMENT_DETAIL_GENRE", R.id.container,
                    FragmentDetailList.class.getName(), 0, bundle);
        } else {
            addFragmentWithTitle("TAG_FRAGMENT_DETAIL_GENRE", R.id.container,
                    FragmentDetailList.class.getName(), searchData, bundle);
        }
    }

    /**
     * Back handling in order: an expanded player collapses first, then the base class may consume
     * the press, and last a detail fragment is popped and the tabs come back.
     */
    @Override
    public boolean handleBackPressed() {
        if (collapseIfExpanded()) return true;
        if (super.handleBackPressed()) return true;

        if (popFragmentIfAny()) {
            setToolbarMode(false);
            return true;
        }
        return false;
    }

    /**
     * Updates the player UI for one action key, with value as its numeric payload.
     */
    public void handlePlayerAction(@NonNull final String action, final long value) {

        // 1. buffering until playback starts.
        if (action.equalsIgnoreCase(".action.ACTION_LOADING")) {
            setLoading(true);
            // The station info is refreshed from PlayerManager while the stream loads, and the
            // panel shows its artwork in place of track info.
            updatePlayerInfoFromCurrent(true);
            if (dragDropFragment != null) {
                dragDropFragment.setBuffering(true);
                dragDropFragment.setInfoVisible(false);

                RadioModel item = PlayerManager.getInstance().getCurrentRadio();
                String artWork = item != null ? item.getArtWork(endPoint) : null;
                dragDropFragment.setCoverArt(artWork);
            }
        }

        // 2. buffering finish.
        if (action.equalsIgnoreCase(".action.ACTION_DIMINISH_LOADING")) {
            setLoading(false);
            if (dragDropFragment != null) {
                dragDropFragment.setBuffering(false);
                dragDropFragment.onFinish();
            }
        }

        // 3. reset radio/track info before new one arrives.
        if (action.equalsIgnoreCase(".action.ACTION_RESET_INFO")) {
            if (dragDropFragment != null) {
                dragDropFragment.setInfoVisible(false);
                dragDropFragment.setCoverArt(null);
            }
        }

        // 4. playback ended.
        if (action.equalsIgnoreCase(".action.ACTION_COMPLETE")) {
            setPlayingIcon(false);
            binding.layoutPlayer.tvSmallInfo.setText(R.string.info_radio_ended_title);

            if (dragDropFragment != null) {
                dragDropFragment.showEnded();
                dragDropFragment.setCoverArt(null);
            }
        }

        if (action.equalsIgnoreCase(".action.ACTION_CONNECTION_LOST")) {
            setPlayingIcon(false);
            binding.layoutPlayer.tvSmallInfo.setText(R.string.info_radio_ended_title);

            if (dragDropFragment != null) {
                dragDropFragment.showEnded();
                dragDropFragment.setCoverArt(null);
            }
        } else if (action.equalsIgnoreCase(".action.ACTION_BUFFERING")) {
            // Buffering shows the loading spinner, and value is passed on as the panel's buffer
            // progress.
            setLoading(true);

            if (dragDropFragment != null) {
                dragDropFragment.setBuffering(false);
                dragDropFragment.setBufferProgress(value);
            }

        } else if (action.equalsIgnoreCase(".action.ACTION_PAUSE")) {
            setPlayingIcon(false);

        } else if (action.equalsIgnoreCase(".action.ACTION_PLAY")) {
            setPlayingIcon(true);

        } else if (action.equalsIgnoreCase(".action.ACTION_STOP") ||
                action.equalsIgnoreCase(".action.ACTION_ERROR")) {
            // Stop and error both hide the player, clear the sleep timer and playing state and
            // collapse the sheet; hiding is ignored while expanded, so the collapse comes after
            // it.
            setPlayingIcon(false);
            setPlayerVisible(false);
            if (dragDropFragment != null) {
                dragDropFragment.setSleepTime(0);
                dragDropFragment.setPlaying(false);
            }
            collapseIfExpanded();
            if (action.equalsIgnoreCase(".action.ACTION_ERROR")) {
                // The error toast tells a network failure apart from a playback error by checking
                // connectivity at that moment.
                boolean hasNet = NetworkUtils.isOnline(this);
                showToast(hasNet ? R.string.info_play_error : R.string.info_connect_to_play);
            }

        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_INFO")) {
            // Metadata changes refresh the mini bar with addHistory false, unlike loading, which
            // passes true.
            updatePlayerInfoFromCurrent(false);

        } else if (action.equalsIgnoreCase(".action.ACTION_UPDATE_SLEEP_MODE")) {
            if (dragDropFragment != null) {
                dragDropFragment.setSleepTime(value);
            }
        }
    }

    /**
     * Shows artwork in the mini bar and the panel. An empty address falls back to the current
     * station's artwork, and then to the default image.
     */
    public void updateCoverArt(String artWork) {
        try {
            if(TextUtils.isEmpty(artWork))
                artWork = PlayerManager.getInstance().getCurrentRadio().getArtWork(endPoint);

            if (!TextUtils.isEmpty(artWork)) {
                GlideImageLoader.displayImage(this, binding.layoutPlayer.imgSmallArt, artWork,
                        R.drawable.ic_rect_img_default);
            } else {
                binding.layoutPlayer.imgSmallArt.setImageResource(R.drawable.ic_rect_img_default);
            }
            // set data for small panel
            if (dragDropFragment != null) {
                dragDropFragment.setCoverArt(artWork);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the player receiver for the package-prefixed broadcast action; the null check
     * keeps a second call from registering it twice.
     */
    public void registerPlayerReceiver() {
        // avoid register twice.
        if (playerReceiver != null) return;
        playerReceiver = new PlayerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        registerReceiver(playerReceiver, intentFilter);
    }

    /**
     * Reports an active player overlay if any tab fragment reports one, and otherwise asks the
     * base class.
     */
    @Override
    public boolean isPlayerFragmentActive() {
        try {
            if (fragments != null && fragments.size() > 0) {
                for (Fragment item : fragments) {
                    if (item instanceof YPYFragment) {
                        boolean show = ((YPYFragment) item).hasPlayerOverlay();
                        if (show) return true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.isPlayerFragmentActive();
    }

    /**
     * Shows or hides the collapsing app bar through its layout behaviour.
     */
    public void setAppBarExpanded(boolean expanded) {
        binding.appBar.setExpanded(expanded);
    }

    /**
     * Switches between detail mode (true: the container is visible, tabs and pager are hidden, and
     * the up arrow shows navIcon) and tab mode (false: tabs return with the home title).
     */
    public void setToolbarMode(boolean isSearch) {
        binding.container.setVisibility(isSearch ? View.VISIBLE : View.GONE);
        binding.tabLayout.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        binding.viewPager.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isSearch);
            getSupportActionBar().setHomeButtonEnabled(isSearch);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            if (isSearch) {
                setAppBarExpanded(true);
                getSupportActionBar().setHomeAsUpIndicator(navIcon);
            } else {
                setTitleRes(R.string.title_home_screen);
            }
        }
    }

    /**
     * While loading, the spinner replaces the three control buttons; INVISIBLE keeps their space
     * so the bar does not shift.
     */
    public void setLoading(boolean isLoading) {
        binding.layoutPlayer.btnSmallPlay.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.btnSmallNext.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.btnSmallPrev.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
        binding.layoutPlayer.progressLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs callback directly or hands it to the ad handler.
     */
    public void runWithAd(ActionCallback callback) {
        adCounter++;
        // show an ad on every second call.
        if (adHandler != null && adCounter % 2 == 0) {
            adHandler.show(callback);
        } else {
            if (callback != null) callback.onAction();
        }
    }

    /**
     * Resets the play icon, then sends ACTION_PLAY only when PlayerManager reports that
     * setCurrentRadio changed the station; on an exception it sends ACTION_STOP.
     */
    public void updatePlayButton(RadioModel item) {
        try {
            binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);

            if (PlayerManager.getInstance().setCurrentRadio(item)) {
                sendPlayerAction(".action.ACTION_PLAY");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            binding.layoutPlayer.btnSmallPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
            sendPlayerAction(".action.ACTION_STOP");
        }
    }

    /**
     * Entry point for playing a station from a list: checks the network, skips a station that is
     * already current, and then plays through runWithAd.
     */
    public void requestPlay(RadioModel item, ArrayList<RadioModel> items) {
        if (!NetworkUtils.isOnline(this)) {
            // While connectionLost is set, an offline request only shows the toast; otherwise a
            // prepared player is stopped before the toast.
            if (connectionLost) {
                showToast(R.string.info_connect_to_play);
                return;
            }

            if (PlayerManager.getInstance().isPrepared()) {
                sendPlayerAction(".action.ACTION_STOP");
            }
            showToast(R.string.info_connect_to_play);
            return;
        }

        MediaItem current = PlayerManager.getInstance().getCurrentRadio();

        // Choosing the station that is already current does nothing, so it is not restarted.
        if (current != null && current.equals(item)) {
            return;
        }

        runWithAd(() -> playModelDeferred(item, items));
    }

    /**
     * The top-chart tab is updated on the calling thread, while the favorite tab and panel updates
     * are posted to the UI thread.
     */
    @Override
    public void onProgressChanged(int status, long time, boolean change) {
        super.onProgressChanged(status, time, change);
        // Update top chart UI.
        if (topChart != null) {
            topChart.updateProgress(time, change);
        }

        // update UI at main thread.
        runOnUiThread(() -> {
            updateFragmentsProgress(time, change);
        });
    }

    /**
     * Marks the app as not running; active playback is stopped through an action, and otherwise
     * the player is released directly.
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
     * Setup order matters: config before tabs, tabs before backgrounds, then the receiver, and
     * last the restore of detail mode from the back stack.
     */
    @Override
    public void onInitViews() {
        super.onInitViews();
        PrefsHelper.setAppRunning(this, true);
        // restore status.
        if ( savedState != null ) {
            // The saved page index picks the first tab and the primary fragment in setupTabs.
            viewPagerIndex = savedState.getInt("view_pager_index", 0);
        }
        resetData();
        initConfig();

        ((CoordinatorLayout.LayoutParams) binding.appBar.getLayoutParams()).setBehavior(
                new FixAppBarLayoutBehavior());
        setHomeScreen(true);
        // The drag-drop panel comes from the layout and may be null, which is why every use of it
        // is null-checked.
        dragDropFragment = (FragmentDragDrop) getSupportFragmentManager().findFragmentById(R.id.fragment_drag_drop);
        // Touches on this view are always consumed, so they do not fall through to the views
        // behind it.
        findViewById(R.id.img_touch).setOnTouchListener((v, event) -> true);

        // setup actions.
        binding.layoutPlayer.btnSmallPrev.setOnClickListener(this);
        binding.layoutPlayer.btnSmallNext.setOnClickListener(this);
        binding.layoutPlayer.btnSmallPlay.setOnClickListener(this);
        setupTabs();

        setUpBackground();
        applyFullBackground();
        registerPlayerReceiver();
        // If detail fragments were restored, the screen starts in detail mode with the title of
        // the top fragment.
        if (backStackFragments != null && backStackFragments.size() > 0) {
            setToolbarMode(true);
            // get last fragment.
            YPYFragment tmpFragment = (YPYFragment) backStackFragments.get(backStackFragments.size() - 1);
            if (!TextUtils.isEmpty(tmpFragment.getTitle())) {
                setTitle(tmpFragment.getTitle());
            }
        }
    }

    /**
     * Keeps the mini-bar icon and the panel's playing state together.
     */
    public void setPlayingIcon(boolean isPlaying) {
        binding.layoutPlayer.btnSmallPlay.setImageResource(isPlaying ? R.drawable.ic_pause_white_36dp :
                R.drawable.ic_play_arrow_white_36dp);
        if (dragDropFragment != null) {
            dragDropFragment.setPlaying(isPlaying);
        }
    }

    /**
     * Leaving during playback sets connectionLost and sends the connection-lost action;
     * onReturnedToApp then toggles playback and clears the flag.
     */
    @Override
    public void onLeavingApp() {
        super.onLeavingApp();
        if (isPlaybackActive()) {
            connectionLost = true;
            sendPlayerAction(".action.ACTION_CONNECTION_LOST");
        }
    }

    /**
     * Aligns the mini-bar text to the end and sets the skip button icons.
     */
    @Override
    public void mirrorControls() {
        super.mirrorControls();

        binding.layoutPlayer.tvSmallName.setGravity(Gravity.END);
        binding.layoutPlayer.tvSmallInfo.setGravity(Gravity.END);
        binding.layoutPlayer.btnSmallPrev.setImageResource(R.drawable.ic_skip_previous_white_36dp);
        binding.layoutPlayer.btnSmallNext.setImageResource(R.drawable.ic_skip_next_white_36dp);
    }

    @Override
    public void onReturnedToApp() {
        super.onReturnedToApp();
        if (isPlaybackActive() && connectionLost) {
            connectionLost = false;
            sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * Sends next, previous or toggle for the mini-bar buttons; while connectionLost is set and the
     * device is offline, all three are refused with a toast.
     */
    @Override
    public void onClick(View v) {
        // Note: This is only applied to SOME ACTION if connection is lost.
        if (connectionLost && !NetworkUtils.isOnline(this)) {
            showToast(R.string.info_connect_to_play);
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_small_next) {
            sendPlayerAction(".action.ACTION_NEXT");

        } else if (id == R.id.btn_small_prev) {
            sendPlayerAction(".action.ACTION_PREVIOUS");

        } else if (id == R.id.btn_small_play) {
            sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
        }
    }

    /**
     * Builds the menu and the search view; returns false if anything fails, so no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_facebook).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.action_insta).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.action_website).setVisible(!TextUtils.isEmpty(""));
            menu.findItem(R.id.action_twitter).setVisible(!TextUtils.isEmpty(""));
            ConsentInformation information = ConsentInformation.getInstance(this);
            boolean inEU = information.isRequestLocationInEeaOrUnknown();
            // The ad-consent settings item is shown only when the consent library reports the
            // request location as in the EEA or unknown.
            menu.findItem(R.id.action_setting_ads).setVisible(inEU);
            setupSearchView(menu, R.id.action_search, new SearchListener() {
                @Override
                public void onSearchOpened() {
                }

                @Override
                public void onSearchClosed() {
                }

                @Override
                public void onQueryTextChange(String text) {
                }

                @Override
                public void onQueryTextSubmit(String text) {
                    // The submitted text is put back into the search view without resubmitting,
                    // and then the results are shown.
                    if (!TextUtils.isEmpty(text)) {
                        searchView.setQuery(text, false);
                        showSearchResults(text);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Stops active playback before the receiver is unregistered and cleared, so a later
     * registerPlayerReceiver call starts fresh.
     */
    @Override
    protected void onDestroy() {
        if (isPlaybackActive()) {
            sendPlayerAction(".action.ACTION_STOP");
        }

        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Volume keys control the panel only while the player is expanded and otherwise fall through
     * to the default handling; media keys act only when online with playback active.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:

                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (dragDropFragment != null) {
                        dragDropFragment.volumeUp();
                    }
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (dragDropFragment != null) {
                        dragDropFragment.volumeDown();
                    }
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (NetworkUtils.isOnline(this) && isPlaybackActive()) {
                    sendPlayerAction(".action.ACTION_NEXT");
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (NetworkUtils.isOnline(this) && isPlaybackActive()) {
                    sendPlayerAction(".action.ACTION_PREVIOUS");
                    return true;
                }
                break;

            // Pause toggles only while playing and play toggles only when prepared and not
            // playing, so neither key reverses the other's state.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (NetworkUtils.isOnline(this) && isPlaybackActive() &&
                        PlayerManager.getInstance().isPlaying()) {
                    sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (NetworkUtils.isOnline(this) && isPlaybackActive() &&
                        PlayerManager.getInstance().isPrepared() && !PlayerManager.getInstance().isPlaying()) {
                    sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (NetworkUtils.isOnline(this) && isPlaybackActive()) {
                    sendPlayerAction(".action.ACTION_TOGGLE_PLAYBACK");
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the menu actions; the result always comes from the base class, whichever branch ran.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_sleep_mode) {
            showSleepDialog();

        } else if (id == R.id.action_rate_me) {
            String storeUrl = String.format("https://play.google.com/store/apps/details?id=%1$s",
                    getPackageName());
            IntentUtils.openUrl(this, storeUrl);
            // Opening the store listing is recorded as rated in preferences.
            PrefsHelper.setRated(this, true);
        } else if (id == R.id.action_share) {
            String storeUrl = String.format("https://play.google.com/store/apps/details?id=%1$s",
                    getPackageName());
            String shareText = String.format(getString(R.string.info_share_app),
                    getString(R.string.app_name), storeUrl);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.title_menu_share)));
        } else if (id == R.id.action_contact_us) {
            IntentUtils.sendEmail(this, "support@radio.example", "",
                    "");

        } else if (id == R.id.action_term_of_use) {
            openWebPage(getString(R.string.title_term_of_use),
                    "http://radio.example/term_of_use.php");

        } else if (id == R.id.action_privacy_policy) {
            openWebPage(getString(R.string.title_privacy_policy),
                    "http://radio.example/privacy_policy.php");
        } else if (id == R.id.action_setting_ads) {
            AdsManager.getInstance().showConsentSettings(this, null);
        } else if (id == R.id.action_facebook) {
            openWebPage(getString(R.string.title_facebook), "");
        } else if (id == R.id.action_twitter) {
            openWebPage(getString(R.string.title_twitter), "");
        } else if (id == R.id.action_website) {
            openWebPage(getString(R.string.title_website), "");
        } else if (id == R.id.action_insta) {
            openWebPage(getString(R.string.title_instagram), "");
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the visible page so onInitViews can restore it; the check skips a negative index.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (binding.viewPager.getCurrentItem() >= 0) {
            savedInstanceState.putInt("view_pager_index", binding.viewPager.getCurrentItem());
        }
    }

    /**
     * The first focus change builds and restores the player; later ones do nothing. Errors are
     * printed and not thrown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if (!tabsInitialized) {
                tabsInitialized = true;
                restorePlayerState();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the toolbar, and paints the mini bar with a start-to-end gradient through transparent
     * when either saved color is not transparent; the panel refreshes its own theme.
     */
    @Override
    public void applyTheme() {
        setToolbar(binding.toolbar);
        // Gradient background of the small player bar.
        if (binding.layoutPlayer.layoutSmallPlayer != null) {
            int startColor = resolveColor(PrefsHelper.getStartColor(this));
            int endColor = resolveColor(PrefsHelper.getEndColor(this));
            if (startColor != Color.TRANSPARENT || endColor != Color.TRANSPARENT) {
                GradientDrawable drawable = createGradient(startColor,
                        Color.TRANSPARENT, endColor);
                binding.layoutPlayer.layoutSmallPlayer.setBackground(drawable);
            }
        }
        // Drag-drop player panel.
        if (dragDropFragment != null) {
            dragDropFragment.refreshTheme();
        }
    }

    /**
     * Collapses an expanded player and returns true so a back press is consumed; in any other
     * state it returns false and changes nothing.
     */
    public boolean collapseIfExpanded() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setBottomSheetDraggable(false);
            return true;
        }
        return false;
    }

}
