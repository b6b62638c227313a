/*
 * Robolectric tests that drive SearchActivity as a user would. Each test opens it by clicking
 * SearchButton on a launched screen, types into the search field and submits with the keyboard's
 * Done action, then reads back the list rows. The same ListView holds either past queries (plain
 * strings) or results (Show objects), so rows() turns both into text and the assertions compare
 * ordered lists. Every search is followed by AppDriver.settle() so the answer has arrived before
 * the rows are read.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.model.Show;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 search and J10 search history, from the action bars of MainActivity and SingleCategoryActivity, against the
 * stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Main screen launched fresh before each test; openSearch clicks its SearchButton.
     */
    private Activity mMain;

    @Before
    public void startApp() {
        mMain = AppDriver.launchAndFollow();
    }

    /** The SingleCategoryActivity that the home list's Trending header opens. */
    static Activity singleCategory() {
        // Extras are set directly so the category screen starts without going through the home
        // list; AppDriver.start returns the running activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleCategoryActivity.class);
        intent.putExtra("name", "Hot Clips");
        intent.putExtra("guid", "2");
        intent.putExtra("trending", true);
        return AppDriver.start(intent);
    }

    private static SearchActivity openSearch(Activity from) {
        // The click only records a started intent; AppDriver.follow starts it, and the cast throws
        // if the button opened anything but SearchActivity.
        from.findViewById(R.id.SearchButton).performClick();
        return (SearchActivity) AppDriver.follow(from);
    }

    private static void search(SearchActivity search, String query) {
        EditText field = (EditText) search.findViewById(R.id.search_editText);
        field.setText(query);
        // Submitting with IME_ACTION_DONE is what runs the query; settle lets the request and its
        // loading dialog finish.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle();
    }

    /** Each row's first text: a past query, or a result's title. */
    private static List<String> rows(SearchActivity search) {
        ListView list = (ListView) search.findViewById(R.id.search_result_listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any item that is not a Show is cast to String, so an adapter holding another type
            // would throw ClassCastException here.
            rows.add(item instanceof Show ? ((Show) item).getTitle() : (String) item);
        }
        return rows;
    }

    @Test
    public void queryListsProgramsAndMoviesAndAResultOpensTheShow() {
        // The category screen's button is only checked to lead to SearchActivity; the rest of the
        // test uses the one opened from main.
        assertEquals(SearchActivity.class, openSearch(singleCategory()).getClass());
        SearchActivity search = openSearch(mMain);

        // A whitespace-only query gives no rows and no loading dialog, so nothing is sent.
        search(search, "   ");
        assertEquals(0, rows(search).size());
        assertNull(ShadowDialog.getLatestDialog());

        search(search, "harbor");
        assertEquals(Arrays.asList("The Last Harbor", "Paper Moon Harbor"), rows(search));
        ListView list = (ListView) search.findViewById(R.id.search_result_listView);
        // Checks the title reached a rendered row view, not just the adapter; on failure the
        // message prints every visible text.
        assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("Paper Moon Harbor"));
        // Row 1 is "Paper Moon Harbor", so the started intent must carry its guid "302".
        shadowOf(list).performItemClick(1);
        Intent show = shadowOf(search).getNextStartedActivity();
        assertEquals(ProgramDetail3Activity.class.getName(), show.getComponent().getClassName());
        assertEquals("302", show.getStringExtra("guid"));

        search(search, "no such show");
        assertEquals(0, rows(search).size());
        // An empty result shows the no-result layout instead of a bare empty list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_no_result).getVisibility());

        // Clearing empties the field and brings back the history, newest first; the blank query
        // from earlier was not stored.
        search.findViewById(R.id.search_clearButton).performClick();
        AppDriver.settle();
        assertEquals("", ((EditText) search.findViewById(R.id.search_editText)).getText().toString());
        assertEquals(Arrays.asList("no such show", "harbor"), rows(search));
        // The back button finishes the search screen.
        search.findViewById(R.id.search_backTabImageButton).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void pastQueriesShowNewestFirstAndATapSearchesAgain() {
        SearchActivity search = openSearch(mMain);
        search(search, "seoul");
        search(search, "kitchen");
        search(search, "seoul");

        // On reopening, "seoul" appears once and on top: repeating a query moves it to the front
        // instead of adding a duplicate.
        search = openSearch(mMain);
        assertEquals(Arrays.asList("seoul", "kitchen"), rows(search));
        // Tapping row 1 ("kitchen") runs it again, giving its one result, and moves it to the
        // front of the history a new search screen shows.
        shadowOf((ListView) search.findViewById(R.id.search_result_listView)).performItemClick(1);
        AppDriver.settle();
        assertEquals(Arrays.asList("Weekend Kitchen"), rows(search));
        assertEquals(Arrays.asList("kitchen", "seoul"), rows(openSearch(mMain)));
    }

    @Test
    public void aSearchCancelledFromItsLoadingDialogLetsTheNextOneThrough() {
        SearchActivity search = openSearch(mMain);
        EditText field = (EditText) search.findViewById(R.id.search_editText);
        // Submitted without settling, so the loading dialog is still open when it is cancelled.
        field.setText("seoul");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowDialog.getLatestDialog().cancel();
        // The next search still runs after the cancel, and its results, not seoul's, fill the
        // list.
        search(search, "harbor");
        assertEquals(Arrays.asList("The Last Harbor", "Paper Moon Harbor"), rows(search));
    }

    @Test
    public void failedSearchKeepsTheListAndClosesTheLoadingDialog() {
        SearchActivity search = openSearch(mMain);
        search(search, "seoul");
        // Later requests go to the /down path of the test server, so the harbor search fails.
        System.setProperty("melderia.backend", AppDriver.server().getBaseUrl() + "/down");
        search(search, "harbor");
        Dialog loading = ShadowDialog.getLatestDialog();
        // After the failure the loading dialog is closed, seoul's results stay and the no-result
        // layout remains hidden.
        assertFalse(loading.isShowing());
        assertEquals(Arrays.asList("Seoul Nights"), rows(search));
        assertEquals(View.GONE, search.findViewById(R.id.layout_no_result).getVisibility());
    }
}
