/*
 * One scenario test: from MainActivity, clicking the home page's Trending header starts
 * SingleCategoryActivity, whose title, ranked list and first rank badge are checked, followed by a
 * vertical drag, the action-bar buttons, the drawer, the option popup, the back button and a
 * left-edge swipe that closes the screen. Native graphics and real view animations are on so
 * drags, scrolling and the drawer slide behave as on a device. MainActivityTest helpers do the
 * navigation and read the rows.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.model.ListingDouble;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: Home's Trending header opens the whole catalogue ranked in its own screen, with its action bar (drawer, search and option buttons), its
 * option menu (whose rows OptionMenuTest follows), Back and swipe-back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleCategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resets the backend so the catalogue order asserted below is the seeded one.
        AppDriver.server().reset();
        // Real animations let the drawer open and close as MainActivityTest.frames() advances;
        // tearDown turns them off so other test classes keep Robolectric's default.
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void tearDown() {
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void trendingHeaderOpensTheRankedCatalogueWithDrawerOptionsAndWaysBack() {
        MainActivity main = MainActivityTest.startMain();
        ListView home = MainActivityTest.list(MainActivityTest.page(main, 0));
        MainActivityTest.clickRow(home, MainActivityTest.headerPosition(home, "Trending"));
        // Peeks rather than takes the intent, so the same screen can be started again for the
        // swipe check after this instance finishes.
        Intent trending = shadowOf(main).peekNextStartedActivity();
        Activity single = AppDriver.follow(main);
        assertTrue(String.valueOf(single), single instanceof SingleCategoryActivity);
        assertEquals("Trending", ((TextView) single.findViewById(R.id.single_cat_title)).getText().toString());

        ListView list = (ListView) single.findViewById(R.id.cat_list_listView);
        assertEquals(Arrays.asList("Seoul Nights", "Weekend Kitchen", "The Last Harbor", "Quiet Mountain",
                "Paper Moon Harbor", "Midnight Premiere", "Hot Clips"), MainActivityTest.titles(list));
        // Row 0 pairs two shows; the left one, ranked first, carries the tranding_1 badge.
        assertEquals(R.drawable.tranding_1, ((ListingDouble) list.getAdapter().getItem(0)).getShowLeft().getTranding());

        // scrolling the list here, where no tab bar is, moves only the list
        View decor = single.getWindow().getDecorView();
        // Drags upward from 80% to 40% of the height; canScrollVertically(-1) being true means the
        // list has left its top.
        AppDriver.drag(single, decor.getWidth() / 2f, decor.getHeight() * 0.8f, decor.getWidth() / 2f, decor.getHeight() * 0.4f);
        assertTrue("the list scrolled", list.canScrollVertically(-1));

        for (int id : new int[] {R.id.LeftMenuButton, R.id.SearchButton, R.id.OptionButton}) {
            assertTrue(single.getResources().getResourceEntryName(id), single.findViewById(id).isShown());
        }
        DrawerLayout drawer = (DrawerLayout) single.findViewById(R.id.drawer_layout2);
        single.findViewById(R.id.LeftMenuButton).performClick();
        MainActivityTest.frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(5, ((ListView) single.findViewById(R.id.left_drawer2)).getAdapter().getCount());

        // Tapping OptionButton while the drawer is open closes the drawer and shows option_pop.
        single.findViewById(R.id.OptionButton).performClick();
        MainActivityTest.frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, single.findViewById(R.id.option_pop).getVisibility());

        single.findViewById(R.id.single_cat_backTabButton).performClick();
        assertTrue(single.isFinishing());

        single = AppDriver.start(trending);
        // Starts at x=2, on the left edge, and sweeps to 90% of the width; sizes come from the
        // first instance's decor view.
        AppDriver.drag(single, 2, decor.getHeight() / 2f, decor.getWidth() * 0.9f, decor.getHeight() / 2f);
        assertTrue("swiped back", single.isFinishing());
    }
}
