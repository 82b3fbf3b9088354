/*
 * Robolectric tests of the multi-station main screen: its tabs, genre details, search, favourites
 * and themes. The helpers share static fields: open builds a fresh runner and main activity, and
 * the other helpers work on that activity. Each test therefore calls open first, and again after
 * destroying the activity. Rows, clicks and tab changes run pending work through the runner before
 * assertions read the views.
 */
package com.norvovan.xfmradio;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvovan.xfmradio.fragment.*;
import com.stream.vybezradioke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import unnamed.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class MultiRadioListsTest {
    static AppRunner runner;
    static ActivityController<XMultiRadioMainActivity> c;
    static XMultiRadioMainActivity a;

    static void open() throws Exception {
        runner = new AppRunner();
        AppRunner.answerStreams(3600000);
        c = Robolectric.buildActivity(XMultiRadioMainActivity.class).setup().windowFocusChanged(true);
        a = c.get();
        runner.run(0);
    }

    static View view(Class<?> type) {
        // Returns the view of the first fragment of that type in the activity's manager, or null,
        // which later calls would turn into a NullPointerException.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.requireView();
        return null;
    }

    static View row(Class<?> type, int i) throws Exception {
        runner.run(0);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, hence the run
        // first.
        return ((RecyclerView) view(type).findViewById(R.id.list_items)).findViewHolderForAdapterPosition(i).itemView;
    }

    static void click(View v) throws Exception {
        v.performClick();
        settle();
    }

    static void settle() throws Exception {
        runner.run(0);
        runner.run(500);
    }

    static String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String texts(Class<?> type) {
        return AppRunner.texts(view(type));
    }

    private TabLayout tab(int i) throws Exception {
        TabLayout t = a.findViewById(R.id.tab_layout);
        t.getTabAt(i).select();
        runner.run(0);
        return t;
    }

    private void title(String title) {
        assertEquals(title, a.getTitle().toString());
    }

    // J10 tabs list their items (no empty text on favourites), refresh when chosen, survive recreation; ui 0 hides two
    @Test
    public void tabs() throws Exception {
        open();
        Class<?>[] types = {FragmentTopChart.class, FragmentGenre.class, FragmentFavorite.class, FragmentTheme.class};
        String[] items = {"Coast Jazz", "Classical", "", "Sunset"};
        for (int i = 0; i < 4; i++) {
            // Each selected tab keeps four tabs and moves the pager to the same index.
            assertEquals(4, tab(i).getTabCount());
            assertEquals(i, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
            assertTrue(texts(types[i]).contains(items[i]));
        }
        // The favourites tab must not show its empty message.
        assertFalse(texts(FragmentFavorite.class).contains("No station here yet"));
        ConfigManager data = ConfigManager.getInstance(a);
        // Favouriting the first station writes favorites.json; once selected again, the tab shows
        // it as City Beat FM.
        data.setFavorite(data.getSingleRadio(), true);
        tab(2);
        assertTrue(texts(FragmentFavorite.class).contains("City Beat FM"));
        // After recreation the pager must still show the favourites tab.
        c.recreate();
        a = c.get();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        // ui_genre and ui_themes of 0 hide those two tabs, leaving two with Favorite second.
        Files.writeString(new File(a.getFilesDir(), "config.json").toPath(), "{\"ui_config\":{\"ui_genre\":0,\"ui_themes\":0}}");
        open();
        TabLayout t = tab(1);
        assertEquals(2, t.getTabCount());
        assertEquals("Favorite", t.getTabAt(1).getText().toString());
    }

    // J13 a genre lists its stations, back returns to the tabs; an empty genre says so
    @Test
    public void genre() throws Exception {
        open();
        tab(1);
        // Genre row 0 is Pop: it lists City Beat FM and Morning Talk but not Coast Jazz, with the
        // tabs hidden.
        click(row(FragmentGenre.class, 0));
        title("Pop");
        String s = texts(FragmentDetailList.class);
        assertTrue(s.contains("City Beat FM") && s.contains("Morning Talk") && !s.contains("Coast Jazz"));
        assertFalse(a.findViewById(R.id.tab_layout).isShown());
        // Back removes the detail list, brings the tabs back and restores the Program title.
        a.onBackPressed();
        runner.run(0);
        assertNull(view(FragmentDetailList.class));
        assertTrue(a.findViewById(R.id.tab_layout).isShown());
        title("Program");
        click(row(FragmentGenre.class, 2));
        title("Classical");
        // Classical has no stations, so the detail shows its no-data view.
        assertTrue(view(FragmentDetailList.class).findViewById(R.id.tv_no_data).isShown());
    }

    // J14 search matches name or tags in any case, is reused; back closes the field first
    @Test
    public void search() throws Exception {
        open();
        tab(1);
        click(row(FragmentGenre.class, 1));
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView v = (SearchView) item.getActionView();
        // Submitting SOUL from a genre detail swaps it for the search detail. It finds Coast Jazz,
        // whose name lacks the word, through tags in any case.
        v.setQuery("SOUL", true);
        runner.run(0);
        FragmentManager m = a.getSupportFragmentManager();
        Fragment f = m.findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH");
        assertNull(m.findFragmentByTag("TAG_FRAGMENT_DETAIL_GENRE"));
        title("Search");
        assertTrue(texts(FragmentDetailList.class).contains("Coast Jazz"));
        v.setQuery("beat", true);
        runner.run(0);
        // A second query reuses the same search fragment instead of adding another.
        assertSame(f, m.findFragmentByTag("TAG_FRAGMENT_DETAIL_SEARCH"));
        String s = texts(FragmentDetailList.class);
        assertTrue(s.contains("City Beat FM") && !s.contains("Coast Jazz"));
        // The first back only collapses the search field; the second removes the detail.
        a.onBackPressed();
        assertFalse(item.isActionViewExpanded());
        assertNotNull(view(FragmentDetailList.class));
        a.onBackPressed();
        runner.run(0);
        assertNull(view(FragmentDetailList.class));
    }

    // J15 the panel's toggle adds/removes the station; listed after a restart
    @Test
    public void favourites() throws Exception {
        open();
        tab(2);
        // Choosing top-chart row 1, Coast Jazz, and clicking the mini player makes the panel's
        // favourite box act on that station.
        click(row(FragmentTopChart.class, 1));
        a.findViewById(R.id.layout_small_player).performClick();
        CheckBox box = a.findViewById(R.id.cb_drag_favorite);
        // Three clicks alternate on, off, on, and each time the favourites tab must follow.
        for (boolean on : new boolean[]{true, false, true}) {
            box.performClick();
            runner.run(1000);
            assertEquals(on, texts(FragmentFavorite.class).contains("Coast Jazz"));
        }
        // After the activity is destroyed, a fresh open must still list the station, so the choice
        // persisted.
        c.pause().stop().destroy();
        open();
        tab(2);
        assertTrue(texts(FragmentFavorite.class).contains("Coast Jazz"));
    }

    // J16 a theme is stored and paints the screen, mini player and panel, also after a restart
    @Test
    public void themes() throws Exception {
        open();
        tab(3);
        click(row(FragmentTheme.class, 1));
        // Theme row 1 stores #E65100 as the start colour under start_color in radio_prefs.
        assertEquals("#E65100", a.getSharedPreferences("radio_prefs", 0).getString("start_color", null));
        for (int i = 0; i < 2; i++) {
            // The screen root, mini player and panel each use a gradient starting at the theme's
            // start colour, with #AD1457 at index 2.
            for (View v : new View[]{a.rootView, a.findViewById(R.id.layout_small_player), a.findViewById(R.id.fragment_drag_drop)}) {
                int[] colors = ((GradientDrawable) v.getBackground()).getColors();
                assertEquals(Color.parseColor("#E65100"), colors[0]);
                assertEquals(Color.parseColor("#AD1457"), colors[2]);
            }
            // The second pass repeats the check after destroying and reopening, so the stored
            // theme is applied on start.
            c.pause().stop().destroy();
            open();
        }
    }
}
