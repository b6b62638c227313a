/*
 * Tests the main screen's ViewPager, whose page 0 is Home and whose later pages are categories,
 * against the backend reset to its seed before each test. Each test starts the app through
 * startMain and then acts as a user: taps tabs, rows, posters and buttons, drags across the
 * window, and calls settle and frames so network answers, smooth scrolls and animations finish.
 * The list helpers read each ListView's adapter rows back as show titles, or as "header: show |
 * show" sections, which the assertions compare with the seed's content. Several tests change the
 * seed JSON and reset the backend with it, or point the app at a dead port, to reach other
 * answers.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melderia.android.AppDriver;
import com.melderia.android.Defines;
import com.melderia.android.R;
import com.melderia.android.listadapter.ListAdapterDouble;
import com.melderia.android.listadapter.ListAdapterSingle;
import com.melderia.android.model.ListingBanner;
import com.melderia.android.model.ListingCW;
import com.melderia.android.model.ListingDouble;
import com.melderia.android.model.ListingHeader;
import com.melderia.android.model.ListingRecommend;
import com.melderia.android.model.ListingTriple;
import com.melderia.android.model.ListingWait;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.network.v2.HTTPHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2-J4 and the main screen's navigation: Home's sections (a guest's, a signed-in viewer's with continue watching and
 * the recommendation row), the category pages reached by tab, swipe or a Home header, sort and filter kept per
 * category, the error screen's Retry, the logo, Back and the tab bar hiding on scroll.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Category names exactly as Home's headers show them. sections() compares them verbatim, and
     * MOVIES is also found as a header title.
     */
    static final String DRAMA = "电视剧";
    static final String VARIETY = "综艺";
    static final String MOVIES = "电影";
    static final String PREMIUM = "付费点播";

    @Before
    public void setUp() throws Exception {
        // Each test starts from the seed data, so a test that resets the backend with changed JSON
        // does not affect the next.
        AppDriver.server().reset();
        // view animations advance as frames are drawn, as on a device, and end through their views
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        // Turned off again so that other test classes keep Robolectric's default animation
        // handling.
        ShadowView.setUseRealViewAnimations(false);
    }

    static MainActivity startMain() {
        // launch starts the launcher activity, and follow starts the activity it started next.
        // That must be MainActivity, or the assertion prints what it was.
        Activity activity = AppDriver.follow(AppDriver.launch());
        assertTrue(String.valueOf(activity), activity instanceof MainActivity);
        return (MainActivity) activity;
    }

    static ViewPager pager(Activity main) {
        return (ViewPager) main.findViewById(R.id.viewPager);
    }

    /** The page the pager shows at index (0 Home, then one a category). */
    static Fragment page(Activity main, int index) {
        return ((FragmentStatePagerAdapter) pager(main).getAdapter()).getItem(index);
    }

    static ListView list(Fragment page) {
        View home = page.getView().findViewById(R.id.home_listContainer);
        // Home's list has the id home_listContainer and a category page's has cat_list_listView.
        // Whichever the page holds is returned.
        return (ListView) (home != null ? home : page.getView().findViewById(R.id.cat_list_listView));
    }

    static void tab(Activity main, int index) {
        // The tab strip's first child holds one view per tab in pager order, so clicking child
        // index selects page index.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_category_tabs)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        AppDriver.settle();
        // A tab click scrolls the pager smoothly, and that scroll moves only as frames are drawn.
        frames();
    }

    /**
     * Draws the screen as its next frames would, time passing between them, so that what advances only as frames
     * are drawn (the pager's smooth scroll to a tab, view animations such as the refresh spinner's) runs to its end.
     */
    static void frames() {
        // Three rounds of 300 ms of looper time, each followed by a screenshot that draws the
        // window, then a settle: about 900 ms of frame-driven motion in all.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            InstrumentationRegistry.getInstrumentation().getUiAutomation().takeScreenshot();
        }
        AppDriver.settle();
    }

    static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        AppDriver.settle();
    }

    static boolean errorShown(Fragment page) {
        // Reads only whether the page's error layout is visible; what the layout says is not
        // checked.
        return page.getView().findViewById(R.id.layout_error).getVisibility() == View.VISIBLE;
    }

    /** The titles of the shows in the list's rows, in order. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter row is expanded into its shows, so a grid row adds up to two or three
            // titles. Headers, banners and wait rows add none.
            for (Show show : shows(adapter.getItem(i))) {
                titles.add(show.getTitle());
            }
        }
        return titles;
    }

    static List<Show> shows(Object row) {
        List<Show> shows = new ArrayList<Show>();
        if (row instanceof ListingTriple) {
            shows.addAll(Arrays.asList(((ListingTriple) row).getShow(0), ((ListingTriple) row).getShow(1), ((ListingTriple) row).getShow(2)));
        } else if (row instanceof ListingDouble) {
            shows.addAll(Arrays.asList(((ListingDouble) row).getShowLeft(), ((ListingDouble) row).getShowRight()));
        } else if (row instanceof Show) {
            shows.add((Show) row);
        }
        // Removes every null, i.e. the empty slots of a partly filled last row. A ListingDouble
        // with only a left show yields one show.
        shows.removeAll(Arrays.asList((Show) null));
        return shows;
    }

    /** Home's sections as "header: show | show", in order. */
    static List<String> sections(ListView home) {
        List<String> sections = new ArrayList<String>();
        Adapter adapter = home.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof ListingHeader) {
                // A header opens a new entry ending in ":". The show rows after it are appended to
                // the last entry.
                sections.add(((ListingHeader) row).getTitle() + ":");
            }
            for (Show show : shows(row)) {
                // The last entry is taken off and put back extended: "Trending:" becomes
                // "Trending: A", then "Trending: A | B". A show row before any header would find
                // the list empty and throw.
                String section = sections.remove(sections.size() - 1);
                sections.add(section + (section.endsWith(":") ? " " : " | ") + show.getTitle());
            }
        }
        return sections;
    }

    /** Scrolls the list to the row and taps it. */
    static void clickRow(ListView list, int position) {
        // setSelection scrolls the row into view, and the settle lays it out so it has a child
        // view.
        list.setSelection(position);
        AppDriver.settle();
        // Children are numbered from the first visible row, e.g. position 7 with first visible 5
        // is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.settle();
    }

    /** Scrolls to the first two-poster row that holds the show and taps its poster, as a user does. */
    public static void tapPoster(ListView list, String guid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof ListingDouble) {
                ListingDouble pair = (ListingDouble) row;
                // && binds tighter than ||, so the right slot is checked only when the left does
                // not match. A show in both slots is tapped on the left.
                boolean left = pair.getShowLeft() != null && guid.equals(pair.getShowLeft().getGuid());
                if (left || pair.getShowRight() != null && guid.equals(pair.getShowRight().getGuid())) {
                    list.setSelection(i);
                    AppDriver.settle();
                    View view = list.getChildAt(i - list.getFirstVisiblePosition());
                    view.findViewById(left ? R.id.showLeftImageButton : R.id.showRightImageButton).performClick();
                    AppDriver.settle();
                    return;
                }
            }
        }
        // Only two-poster rows are searched, so a show that appears only in other row types also
        // ends here.
        throw new AssertionError("no poster of " + guid);
    }

    /**
     * Returns the position of the first header with this exact title, so a clickRow on it taps the
     * header row itself.
     */
    static int headerPosition(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof ListingHeader && ((ListingHeader) row).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError("no header " + title);
    }

    @Test
    public void homeShowsEachSectionUnderItsHeaderAndAHeaderOpensItsCategory() {
        MainActivity main = startMain();
        ListView home = list(page(main, 0));
        assertTrue(home.getAdapter() instanceof ListAdapterDouble);
        // The banner is row 0, and the seven sections follow it in this order with these shows.
        assertTrue("banner first", home.getAdapter().getItem(0) instanceof ListingBanner);
        assertEquals(Arrays.asList(
                "Recommended for you: Seoul Nights Ep. 3 | Weekend Kitchen Ep. 12 | The Last Harbor Ep. 2 | Quiet Mountain Movie",
                "Trending: Seoul Nights Ep. 3 | Weekend Kitchen Ep. 12 | The Last Harbor Ep. 2 | Quiet Mountain Movie",
                DRAMA + ": Seoul Nights Ep. 3 | The Last Harbor Ep. 2",
                VARIETY + ": Weekend Kitchen Ep. 12",
                MOVIES + ": Quiet Mountain Movie | Paper Moon Harbor Movie",
                PREMIUM + ": Midnight Premiere Movie",
                "Hot Clips: Hot Clips Kitchen fire | Hot Clips Train kiss | Hot Clips Storm scene"), sections(home));

        clickRow(home, headerPosition(home, MOVIES));
        // Tapping the movies header moves the pager to that category's page, index 3, whose list
        // shows the category's two programs.
        assertEquals(3, pager(main).getCurrentItem());
        assertEquals(Arrays.asList("Paper Moon Harbor", "Quiet Mountain"), titles(list(page(main, 3))));
    }

    @Test
    public void aSignedInViewersHomeHasTheRecommendationRowAndContinueWatching() throws Exception {
        // a device has an ANDROID_ID, which the app sends as its X-IDFV header and device id (Robolectric has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        // Called again after the ANDROID_ID is stored, so the headers are built with that id.
        HTTPHeader.setHTTPHeader(RuntimeEnvironment.getApplication());
        // the first recommendation's title ends in a colon
        JsonObject data = AppDriver.seedData();
        data.getAsJsonArray("episodes").get(0).getAsJsonObject().addProperty("title", "Ep. 3:");
        AppDriver.server().reset(data.toString());
        startMain();
        AuthenticationActivity auth = AuthenticationActivityTest.signIn("viewer@example.com", "watch123");
        // the player's watch point, halfway through The Last Harbor Ep. 2
        NetworkManager.recordCW(Defines.uniqueID(auth), "102", "1022", "1500", "3000");
        AppDriver.settle();
        // The intent the sign-in started is followed to the MainActivity it opens.
        Activity main = AppDriver.follow(auth);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        ListView home = list(page(main, 0));
        // A signed-in viewer's Home puts the continue-watching row at index 1 and the
        // recommendation row at index 2. The recommendations then no longer appear as the first
        // section.
        assertTrue(home.getAdapter().getItem(1) instanceof ListingCW);
        assertTrue(home.getAdapter().getItem(2) instanceof ListingRecommend);
        assertFalse("recommendations have their own row", sections(home).get(0).startsWith("Recommended for you"));

        home.setSelection(1);
        frames();
        // setSelection makes the row the list's first child. The continue-watching row's only
        // visible text is the episode's title.
        assertEquals(Arrays.asList("The Last Harbor Ep. 2"), AppDriver.texts(home.getChildAt(0)));
        home.setSelection(2);
        frames();
        // The recommendation row's title comes from the backend's recommendation answer.
        assertTrue("the recommendation/ answer's title", AppDriver.texts(home.getChildAt(0)).contains("Recommended for you"));
    }

    @Test
    public void categoriesOpenByTabOrSwipeShowGridOrListAndPageAnAlternativeProgramsEpisodes() throws Exception {
        // 25 clips: the first page of 20 ends in a wait row that loads the rest
        JsonObject data = AppDriver.seedData();
        JsonArray episodes = data.getAsJsonArray("episodes");
        // Adds 22 clips (i = 4 to 25) to program 59, so with the seed's three the category has 25.
        // The assertions below expect Clip 25, which has the largest daysAgo, last.
        for (int i = 4; i <= 25; i++) {
            JsonObject clip = new JsonObject();
            clip.addProperty("id", String.valueOf(5900 + i));
            clip.addProperty("programId", 59);
            clip.addProperty("title", "Clip " + i);
            clip.addProperty("titleDescription", "More clips");
            clip.addProperty("daysAgo", 11 + i);
            clip.addProperty("duration", 60);
            episodes.add(clip);
        }
        AppDriver.server().reset(data.toString());
        MainActivity main = startMain();

        View decor = main.getWindow().getDecorView();
        // Drags from 80% to 10% of the width at 60% of the height, a leftward swipe that moves the
        // pager from Home to page 1.
        AppDriver.drag(main, decor.getWidth() * 0.8f, decor.getHeight() * 0.6f, decor.getWidth() * 0.1f, decor.getHeight() * 0.6f);
        assertEquals("swiped from Home to the first category", 1, pager(main).getCurrentItem());
        assertEquals(Arrays.asList("Seoul Nights", "The Last Harbor"), titles(list(page(main, 1))));

        tab(main, 2);
        assertEquals(2, pager(main).getCurrentItem());
        Fragment variety = page(main, 2);
        assertTrue(list(variety).getAdapter() instanceof ListAdapterDouble);
        assertEquals(Arrays.asList("Weekend Kitchen"), titles(list(variety)));

        // The list button swaps the grid adapter for a one-per-row adapter with the same titles.
        // The grid button below swaps it back.
        click(variety, R.id.cat_list_listButton);
        assertTrue(list(variety).getAdapter() instanceof ListAdapterSingle);
        assertEquals(Arrays.asList("Weekend Kitchen"), titles(list(variety)));
        clickRow(list(variety), 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramDetail3Activity.class.getName(), detail.getComponent().getClassName());
        // Tapping a program's row opens ProgramDetail3Activity with the program's guid as the
        // "guid" extra.
        assertEquals("201", detail.getStringExtra("guid"));
        click(variety, R.id.cat_list_gridButton);
        assertTrue(list(variety).getAdapter() instanceof ListAdapterDouble);

        tab(main, 5);
        ListView clips = list(page(main, 5));
        // The first page holds 20 clips and ends in a ListingWait row. Scrolling that row into
        // view loads the other 5, and the wait row is then gone.
        assertEquals(20, titles(clips).size());
        assertEquals(Arrays.asList("Kitchen fire", "Train kiss", "Storm scene"), titles(clips).subList(0, 3));
        assertTrue(clips.getAdapter().getItem(clips.getAdapter().getCount() - 1) instanceof ListingWait);
        clips.setSelection(clips.getAdapter().getCount() - 1);
        AppDriver.settle();
        assertEquals(25, titles(clips).size());
        assertEquals("Clip 25", titles(clips).get(24));
        assertFalse(clips.getAdapter().getItem(clips.getAdapter().getCount() - 1) instanceof ListingWait);
    }

    @Test
    public void sortAndFilterApplyAndAreKeptPerCategory() {
        MainActivity main = startMain();
        tab(main, 3);
        Fragment movies = page(main, 3);
        click(movies, R.id.sortbutton_layout);
        // Opening the sort panel changes nothing: movies are listed newest first until a sort is
        // chosen.
        assertEquals("newest first by default", Arrays.asList("Paper Moon Harbor", "Quiet Mountain"), titles(list(movies)));
        click(movies, R.id.btn_sort_popular);
        assertEquals(Arrays.asList("Quiet Mountain", "Paper Moon Harbor"), titles(list(movies)));
        assertEquals(main.getString(R.string.sort_popular), ((TextView) movies.getView().findViewById(R.id.sortbutton_sort)).getText().toString());

        tab(main, 1);
        Fragment drama = page(main, 1);
        click(drama, R.id.sortbutton_layout);
        click(drama, R.id.btn_sort_alphabetical);
        click(drama, R.id.btn_season_past);
        // Alphabetical order with the past-season filter leaves The Last Harbor. The on-air filter
        // instead leaves Seoul Nights, and the filter label reads sort_on_air.
        assertEquals(Arrays.asList("The Last Harbor"), titles(list(drama)));
        click(drama, R.id.btn_season_onair);
        assertEquals(Arrays.asList("Seoul Nights"), titles(list(drama)));
        assertEquals(main.getString(R.string.sort_on_air), ((TextView) drama.getView().findViewById(R.id.sortbutton_filter)).getText().toString());

        tab(main, 2);
        Fragment variety = page(main, 2);
        // Variety was never sorted or filtered, so its label is still the all-release default and
        // its list unchanged.
        assertEquals("another category keeps its own", main.getString(R.string.sort_all_release),
                ((TextView) variety.getView().findViewById(R.id.sortbutton_filter)).getText().toString());
        assertEquals(Arrays.asList("Weekend Kitchen"), titles(list(variety)));

        // A second start in the same test keeps drama's filter and movies' popular order, so both
        // choices are stored beyond the first MainActivity.
        main = startMain();
        tab(main, 1);
        assertEquals("kept for the next start", Arrays.asList("Seoul Nights"), titles(list(page(main, 1))));
        tab(main, 3);
        assertEquals(Arrays.asList("Quiet Mountain", "Paper Moon Harbor"), titles(list(page(main, 3))));
    }

    @Test
    public void failedLoadsShowTheErrorScreenWhoseRetryReloads() throws Exception {
        MainActivity main = startMain();
        Fragment home = page(main, 0);
        AppDriver.backendDown();
        View decor = main.getWindow().getDecorView();
        // A downward drag from 65% to 99% of the height pulls Home's list to refresh while the
        // backend is unreachable. frames() lets the spinner's animation end.
        AppDriver.drag(main, decor.getWidth() / 2f, decor.getHeight() * 0.65f, decor.getWidth() / 2f, decor.getHeight() * 0.99f);
        frames();
        assertTrue("pull to refresh while the backend is down", errorShown(home));
        AppDriver.server();
        click(home, R.id.button_retry);
        assertFalse(errorShown(home));
        // After server() points the app back, Retry reloads Home's seven sections.
        assertEquals(7, sections(list(home)).size());

        AppDriver.backendDown();
        // The backend is down before the movies tab is opened, so that category's load fails.
        tab(main, 3);
        Fragment movies = page(main, 3);
        assertTrue("category load failed", errorShown(movies));
        AppDriver.server();
        click(movies, R.id.button_retry);
        assertFalse(errorShown(movies));
        assertEquals(Arrays.asList("Paper Moon Harbor", "Quiet Mountain"), titles(list(movies)));

        // an alternative program's category answered before, its episodes fail, then lack a field
        tab(main, 5);
        tab(main, 1);
        AppDriver.backendDown();
        tab(main, 5);
        Fragment clips = page(main, 5);
        assertTrue("episode load failed", errorShown(clips));
        JsonObject data = AppDriver.seedData();
        // Episode 12 loses its titleDescription. The backend answers, but the episode list still
        // ends on the error screen, as the next assertion checks.
        data.getAsJsonArray("episodes").get(12).getAsJsonObject().remove("titleDescription");
        AppDriver.server().reset(data.toString());
        click(clips, R.id.button_retry);
        assertTrue("episode without its description", errorShown(clips));
        // The full seed is restored, so the next Retry succeeds and shows the three seed clips.
        AppDriver.server().reset();
        click(clips, R.id.button_retry);
        assertFalse(errorShown(clips));
        assertEquals(Arrays.asList("Kitchen fire", "Train kiss", "Storm scene"), titles(list(clips)));
    }

    @Test
    public void aScrollStartedOnTheBannerLeavesPullToRefreshOn() {
        MainActivity main = startMain();
        Fragment home = page(main, 0);
        View banner = list(home).getChildAt(0);
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        float x = at[0] + banner.getWidth() / 2f;
        // Touch starts at the banner's centre, in window coordinates from getLocationInWindow.
        float y = at[1] + banner.getHeight() / 2f;
        View decor = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves 60 px upward, a scroll of the list and not a pull. Afterwards the refresh layout
        // must still be enabled.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y - 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the list took the touch", home.getView().findViewById(R.id.home_swipeRefreshLayout).isEnabled());
    }

    @Test
    public void logoGoesHomeTabBarHidesOnScrollAndBackLeaves() {
        MainActivity main = startMain();
        tab(main, 2);
        // The logo view, id thumb, returns the pager from page 2 to Home.
        main.findViewById(R.id.thumb).performClick();
        AppDriver.settle();
        frames();
        assertEquals(0, pager(main).getCurrentItem());

        // The tab bar is 42 dp tall in pixels, e.g. 84 at density 2, and getTabPosition is -84
        // while it is hidden.
        int tabBar = (int) (42 * main.getResources().getDisplayMetrics().density);
        View decor = main.getWindow().getDecorView();
        AppDriver.drag(main, decor.getWidth() / 2f, decor.getHeight() * 0.8f, decor.getWidth() / 2f, decor.getHeight() * 0.4f);
        assertEquals("scrolling Home up hides the tab bar", -tabBar, main.getTabPosition());
        // A short downward drag (50% to 60% of the height) brings the tab bar back to position 0.
        AppDriver.drag(main, decor.getWidth() / 2f, decor.getHeight() * 0.5f, decor.getWidth() / 2f, decor.getHeight() * 0.6f);
        assertEquals(0, main.getTabPosition());

        tab(main, 1);
        AppDriver.drag(main, decor.getWidth() / 2f, decor.getHeight() * 0.8f, decor.getWidth() / 2f, decor.getHeight() * 0.4f);
        assertEquals("and so does a category's list", -tabBar, main.getTabPosition());

        // On Home or a category, Back finishes MainActivity rather than moving to another page.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
