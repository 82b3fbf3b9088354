/*
 * Holds the screen machinery shared by subclasses that supply a view binding. onCreate builds the
 * binding and restores the detail-fragment list. It then calls the applyTheme and onInitViews
 * hooks, mirrors the layout for right-to-left, registers a settings observer and starts a
 * one-second tick. The tick and the observer forward to overridable hooks, and player commands go
 * out as service intents whose action is the package name plus a suffix. Back first collapses
 * search, then calls onExitApp on the home screen or falls to the default handling.
 */
package com.norvovan.xfmradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.norvovan.xfmradio.model.RadioModel;
import com.stream.vybezradioke.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AdHandler;
import unnamed.AdsManager;
import unnamed.ConfigManager;
import unnamed.NetworkUtils;
import unnamed.PlayerManager;
import unnamed.PrefsHelper;
import unnamed.SearchListener;
import unnamed.ViewBinding;

/**
 * Base of both main screens: layout, toolbar, detail fragments, search, player actions, the
 * play-time tick, the volume observer and the shared menu actions.
 */
public abstract class XRadioFragmentActivity<B extends ViewBinding> extends AppCompatActivity {
    /**
     * Index 0 is the off entry and gets the off label; the value at an index is what the sleep
     * choice stores, e.g. picking index 5 stores 30.
     */
    private static final int[] SLEEP_MINUTES = {0, 5, 10, 15, 20, 30, 45, 60, 90, 120};
    protected B binding;
    protected ConfigManager dataManager;
    protected View rootView;
    protected Bundle savedState;
    /**
     * Detail fragments in the order they were added; the last one is what popFragmentIfAny
     * removes. Only their tags survive a recreation, and onCreate rebuilds the list from them.
     */
    protected ArrayList<Fragment> backStackFragments = new ArrayList<>();
    protected Drawable navIcon;
    protected SearchView searchView;
    protected AdHandler adHandler;
    private MenuItem searchItem;
    private boolean homeScreen;
    /**
     * State seen at the previous tick, compared on the next tick to flag a change; -1 before any
     * tick.
     */
    private int lastState = -1;
    private final Handler tickHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs once a second for the activity's lifetime and reposts itself even when it reports
     * nothing; onDestroy removes it.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaybackActive() && isPlayerFragmentActive()) {
                int state = PlayerManager.getInstance().getState();
                // The third argument is true on a tick where the state differs from the one seen
                // before, e.g. paused to playing.
                onProgressChanged(state, PlayerManager.getInstance().getCurrentPosition(), state != lastState);
                lastState = state;
            }
            tickHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Callbacks arrive through a main-looper handler, so the hook runs on the UI thread.
     */
    private final ContentObserver volumeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onVolumeRefresh();
        }
    };

    /**
     * Called once in onCreate before setContentView; its root becomes rootView.
     */
    protected abstract B createBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        dataManager = ConfigManager.getInstance(this);
        adHandler = AdsManager.getInstance().getAdHandler();
        binding = createBinding();
        rootView = binding.getRoot();
        setContentView(rootView);
        // super.onCreate has already restored the fragments, so they are found by the saved tags.
        // Tags whose fragment is gone are skipped, and the saved order is kept.
        if (savedInstanceState != null) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList("back_stack_tags");
            for (int i = 0; tags != null && i < tags.size(); i++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags.get(i));
                if (fragment != null) {
                    backStackFragments.add(fragment);
                }
            }
        }
        // Both hooks run after setContentView, so subclasses can find views in rootView;
        // applyTheme comes before onInitViews.
        applyTheme();
        onInitViews();
        if (NetworkUtils.isRtl()) {
            mirrorControls();
        }
        // Any change under Settings.System, including its sub-uris (the true flag), calls
        // onVolumeRefresh.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        // The first tick comes one second after creation.
        tickHandler.postDelayed(progressTick, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment added with no tag stores null here.
        ArrayList<String> tags = new ArrayList<>();
        for (Fragment fragment : backStackFragments) {
            tags.add(fragment.getTag());
        }
        outState.putStringArrayList("back_stack_tags", tags);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onReturnedToApp();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onLeavingApp();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate, so neither the tick nor the observer calls into
        // a destroyed activity.
        tickHandler.removeCallbacks(progressTick);
        getContentResolver().unregisterContentObserver(volumeObserver);
        super.onDestroy();
    }

    /**
     * This and the empty methods below are hooks for subclasses; the base does nothing.
     */
    public void onInitViews() {
    }

    public void applyTheme() {
    }

    /**
     * Lays the screen out right to left.
     */
    public void mirrorControls() {
        rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void onLeavingApp() {
    }

    public void onReturnedToApp() {
    }

    public void onVolumeRefresh() {
    }

    public void onProgressChanged(int status, long time, boolean change) {
    }

    /**
     * The base answers false, so the tick reports no progress unless a subclass overrides this.
     */
    public boolean isPlayerFragmentActive() {
        return false;
    }

    protected void setupToolbar() {
    }

    public void initToolbar() {
        setupToolbar();
        // After the subclass setup, the appcompat back arrow is loaded, tinted white and kept in
        // navIcon.
        navIcon = AppCompatResources.getDrawable(this, androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        if (navIcon != null) {
            navIcon.setTint(Color.WHITE);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * The home button's icon; 0 shows none.
     */
    public void setHomeIconRes(int res) {
        // With no action bar set yet (setToolbar not called), this does nothing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(res != 0);
            if (res != 0) {
                getSupportActionBar().setHomeAsUpIndicator(res);
            }
        }
    }

    public void setTitleRes(int res) {
        setTitle(res);
    }

    public void setHomeScreen(boolean homeScreen) {
        this.homeScreen = homeScreen;
    }

    /**
     * Paints the screen with the theme's colours, when a theme was chosen.
     */
    public void setUpBackground() {
        // Colours that fail to parse become transparent. The background is replaced only when at
        // least one colour is not transparent. Start is repeated as the centre colour, so it holds
        // to the middle and then blends to end along the top-left to bottom-right diagonal.
        int start = resolveColor(PrefsHelper.getStartColor(this));
        int end = resolveColor(PrefsHelper.getEndColor(this));
        if (start != Color.TRANSPARENT || end != Color.TRANSPARENT) {
            rootView.setBackground(createGradient(start, start, end));
        }
    }

    public void resetData() {
        dataManager.resetData();
    }

    /**
     * Any parse failure, e.g. a malformed string, yields Color.TRANSPARENT (0), which callers
     * treat as no colour; a valid fully transparent colour also yields 0.
     */
    public int resolveColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
    }

    public GradientDrawable createGradient(int startColor, int centerColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{startColor, centerColor, endColor});
    }

    public void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
    }

    public void sendPlayerAction(String action) {
        // The action is the package name plus the suffix, e.g. ".action.ACTION_NEXT"; the service
        // strips the package name off again before matching.
        Intent intent = new Intent(this, XRadioMusicService.class);
        intent.setAction(getPackageName() + action);
        startService(intent);
    }

    /**
     * The player holds a station that plays, is paused or waits for the connection.
     */
    public boolean isPlaybackActive() {
        return PlayerManager.getInstance().isPrepared();
    }

    @Override
    public void onBackPressed() {
        // An expanded search is collapsed first; only when there is none does back go on to exit
        // or default handling.
        if (handleBackPressed()) {
            return;
        }
        if (homeScreen) {
            onExitApp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes an open search view; true when back was used here.
     */
    public boolean handleBackPressed() {
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
            return true;
        }
        return false;
    }

    public void onExitApp() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button takes the same path as the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void openWebPage(String name, String url) {
        // A null or empty url opens nothing; otherwise a chooser titled with name is shown.
        if (!TextUtils.isEmpty(url)) {
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), name));
        }
    }

    public void shareRadio(RadioModel radio) {
        // Shares the station's name and link through a chooser titled with its name; a null radio
        // does nothing.
        if (radio != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.info_share_radio, radio.getName(), radio.getLink()));
            startActivity(Intent.createChooser(intent, radio.getName()));
        }
    }

    /**
     * Minutes to sleep after (or off); the choice is stored and handed to the player.
     */
    public void showSleepDialog() {
        // Builds one label per entry and checks the entry equal to the stored minutes; a stored
        // value missing from the table falls back to index 0, off.
        String[] labels = new String[SLEEP_MINUTES.length];
        int checked = 0;
        int stored = PrefsHelper.getSleepMinutes(this);
        for (int i = 0; i < SLEEP_MINUTES.length; i++) {
            labels[i] = i == 0 ? getString(R.string.title_off) : getString(R.string.format_minutes, SLEEP_MINUTES[i]);
            if (SLEEP_MINUTES[i] == stored) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle(R.string.title_sleep_mode)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    // The minutes must be stored before the service is told, since it rereads them
                    // from the preferences.
                    PrefsHelper.setSleepMinutes(this, SLEEP_MINUTES[which]);
                    sendPlayerAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    dialog.dismiss();
                }).show();
    }

    /**
     * mm:ss, or h:mm:ss from one hour on.
     */
    public String formatSleepTime(long millis) {
        // Seconds are truncated. For example, 3725000 ms is 3725 s and shows as 1:02:05, while
        // 59999 ms shows as 00:59.
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void addFragment(String tag, int containerId, String className, int titleRes, Bundle bundle) {
        // A zero title resource passes a null title, which leaves the current title unchanged.
        addFragmentWithTitle(tag, containerId, className, titleRes != 0 ? getString(titleRes) : null, bundle);
    }

    public void addFragmentWithTitle(String tag, int containerId, String className, String title, Bundle bundle) {
        // Created by class name through the fragment factory, so className must name a Fragment
        // the factory can instantiate; the arguments may be null.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), className);
        fragment.setArguments(bundle);
        // commit runs later, but the list is updated at once, so backStackFragments can hold a
        // fragment the manager has not attached yet.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
        backStackFragments.add(fragment);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    /**
     * Removes the top detail fragment; false when there is none.
     */
    public boolean popFragmentIfAny() {
        // Removes only from the end, in reverse of the order addFragmentWithTitle added them.
        if (backStackFragments.isEmpty()) {
            return false;
        }
        Fragment fragment = backStackFragments.remove(backStackFragments.size() - 1);
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        return true;
    }

    public String getCurrentSearch() {
        // Null when there is no search view or it is collapsed (iconified); otherwise the query
        // text, which may be empty.
        return searchView != null && !searchView.isIconified() ? searchView.getQuery().toString() : null;
    }

    /**
     * Needs a menu whose item itemId has a SearchView action view; setting searchItem here is what
     * lets handleBackPressed collapse it.
     */
    public void setupSearchView(Menu menu, int itemId, SearchListener listener) {
        searchItem = menu.findItem(itemId);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQueryTextSubmit(query);
                // Returning true marks each query event as handled, so the SearchView takes no
                // default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                listener.onQueryTextChange(newText);
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                listener.onSearchOpened();
                // Returning true lets the expand and the collapse go ahead.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                listener.onSearchClosed();
                return true;
            }
        });
    }

    public void hideKeyboard() {
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
