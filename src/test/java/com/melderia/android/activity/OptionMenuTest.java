/*
 * Reaches the web pages, the contact screen and the language list through the option menus of the
 * main screen and of a single-category screen, and checks what each one shows or does. Each test
 * starts with the app launched and followed to its first screen, kept in mMain. choose clicks the
 * action-bar option button, taps a menu row by position and returns the intent that was started,
 * or null if none was. The two menus order their rows differently, so the same screen is reached
 * with different positions from each. page reads the HTML last handed to the screen's web view.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.fragment.main.ChromecastTransparentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 Terms/Privacy pages, J12 contact and J13 language, from the option menus of MainActivity and
 * SingleCategoryActivity, against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

    /**
     * The first screen after launch, whose option menu most tests open.
     */
    private Activity mMain;

    @Before
    public void startApp() {
        mMain = AppDriver.launchAndFollow();
    }

    /** Opens the option menu from the action bar and taps its row; returns the intent of the screen that opens. */
    private static Intent choose(Activity from, int row) {
        from.findViewById(R.id.OptionButton).performClick();
        // Rows are picked by position, so reordering a menu changes which screen each test
        // reaches.
        shadowOf((ListView) from.findViewById(R.id.option_menu)).performItemClick(row);
        AppDriver.settle();
        // Null when the tap started nothing; the failing-request test depends on that.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String page(Activity activity) {
        // Sees only content passed through loadDataWithBaseURL, not pages loaded by URL.
        return shadowOf((WebView) activity.findViewById(R.id.webView_webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void termsAndPrivacyShowTheirPageAndItsBackButtonsClose() {
        // Row 1 of the main menu leads to the terms page.
        Activity terms = AppDriver.start(choose(mMain, 1));
        assertEquals(WebViewActivity.class, terms.getClass());
        assertTrue(page(terms).contains("Terms of Use"));
        // The terms page closes with one back button id and the privacy page below with another.
        terms.findViewById(R.id.webView__backTabButton).performClick();
        assertTrue(terms.isFinishing());
        // Recreated, as after a rotation, the page keeps its one cast fragment.
        Activity rotated = Robolectric.buildActivity(WebViewActivity.class, choose(mMain, 1)).setup().recreate().get();
        int cast = 0;
        // Counts the cast fragments after the recreate; a count of two would mean a second
        // fragment was added beside the one restored.
        for (android.app.Fragment fragment : rotated.getFragmentManager().getFragments()) {
            cast += fragment instanceof ChromecastTransparentFragment ? 1 : 0;
        }
        assertEquals(1, cast);

        // Row 4 of the single-category menu leads to the privacy page.
        Activity privacy = AppDriver.start(choose(SearchActivityTest.singleCategory(), 4));
        assertTrue(page(privacy).contains("Privacy Policy"));
        privacy.findViewById(R.id.webView__backTabImageButton).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void contactShowsTheContactPage() {
        // Row 1 of the single-category menu opens ContactusActivity, while row 0 of the main menu
        // shows a contact page in a web view.
        assertEquals(ContactusActivity.class.getName(),
                choose(SearchActivityTest.singleCategory(), 1).getComponent().getClassName());
        Activity contact = AppDriver.start(choose(mMain, 0));
        assertTrue(page(contact).contains("Contact us"));
    }

    @Test
    public void chosenLanguageRestartsMainInThatLanguage() {
        Activity languages = AppDriver.start(choose(SearchActivityTest.singleCategory(), 2));
        // Picks the first language in the list, after which the stored language index reads 1.
        shadowOf((ListView) languages.findViewById(R.id.list_language)).performItemClick(0);
        AppDriver.settle();
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(1, UserPreferences.getInstance().getLanguage());
        // Starts the restarted main screen and looks for Drama among its texts, in the chosen
        // language.
        assertTrue(AppDriver.texts(AppDriver.start(restart).getWindow().getDecorView()).contains("Drama"));
    }

    @Test
    public void pageRequestThatFailsOpensNothing() {
        // Points the backend at a path under the test server's base URL, so that page requests
        // fail.
        System.setProperty("melderia.backend", AppDriver.server().getBaseUrl() + "/down");
        assertNull(choose(mMain, 1));
        assertNull(choose(SearchActivityTest.singleCategory(), 3));
        // The main menu's contact row still opens a screen, but that screen finishes itself when
        // its page cannot load.
        assertTrue(AppDriver.start(choose(mMain, 0)).isFinishing());
    }
}
