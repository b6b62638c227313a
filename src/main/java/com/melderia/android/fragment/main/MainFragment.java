/*
 * Hosts the main category pager: a ViewPager whose first page is the home listing and whose later
 * pages are category listings, with a tab strip and edge fade images. A tab bar layout can be slid
 * up through setTabPosition and is animated back down whenever a page is selected. Repeated scroll
 * events at the pager's left edge broadcast an intent that asks for the drawer to open. Selecting
 * the home page reloads continue-watching records and broadcasts that they were shown.
 */
package com.melderia.android.fragment.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.melderia.android.Categories;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.FragmentBase;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.ODKTextView;
import com.melderia.android.model.ListItemCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainFragment extends FragmentBase {

    private static final String TAG = "MainFragment"; // tag for log.d();

    // ViewPager & containing view controller
    ViewPager mViewPager;

    AuthenticateFragmentPagerAdapter mViewPagerAdapter;


    PagerSlidingTabStrip tabStrip;
    /**
     * Counts consecutive scroll events seen while the pager's scroll offset is zero.
     */
    int mnScrollCount = 0;

    // ImageView Right, Left
    ImageView mImageLeftGrad, mImageRightGrad;

    // categories list
    String[] mTabCategories;

    // layout
    RelativeLayout mLayoutTab;
    int mmShopStep;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        // find views
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setDrawingCacheEnabled(true);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);

        mViewPagerAdapter = new AuthenticateFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ODKLog.d(TAG, "SCROLL EVENT " + position + ", " + positionOffset + ", " + positionOffsetPixels+", "+mViewPager.getScrollX());

                // Any event with a positive offset resets the count. Each event at offset zero, as
                // when dragging left on the first page, adds one, and the fourth in a row sends
                // the broadcast and starts the count over.
                if ( mViewPager.getScrollX() > 0) {
                    mnScrollCount = 0;
                }
                else {
                    mnScrollCount++;
                }
                // repeated scrolling at the left edge opens the drawer
                if ( mnScrollCount > 3 ) {
                    mnScrollCount = 0;
                    getContext().sendBroadcast(new Intent("com.ondemandkorea.android.opendrawer"));
                }
            }

            @Override
            public void onPageSelected(int position) {
                ODKLog.d(TAG, "PAGE_SELECTED " + position);
                // Slides the tab bar fully back into view on every page change.
                animateShowTap();
                if (position == 0) {
                    String guid = getActivity().getResources().getString(R.string.main_tab_home);
                    // Home page: reloads the continue-watching records, then posts the shown
                    // broadcast to the main looper so it goes out after this callback returns.
                    ContinueWatchingManager.getInstance().retriveWatchedRecord();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getContext().sendBroadcast(new Intent("com.ondemandkorea.cw_showed"));
                        }
                    });
                } else {
                    // Category pages are offset by one because page 0 is home.
                    int index = position - 1;
                    String guid = "";
                    ListItemCategory category = Categories.getInstance().getCategoryList().get(index);
                    guid = String.format("Cat: %s", category.getName());
                    guid = category.getName();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mImageLeftGrad = (ImageView) view.findViewById(R.id.left_grad);
        mImageRightGrad = (ImageView) view.findViewById(R.id.right_grad);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.main_category_tabs);

        // The tab typeface is picked from ODKTextView's typeface array, indexed by the user's
        // language setting.
        tabStrip.setTypeface(ODKTextView.typeface[UserPreferences.getInstance().getLanguage()], Typeface.NORMAL);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(mViewPager);

        // The strip forwards page events to this listener, which shows both edge fades and then
        // hides the one at an end. With 5 pages, position 0 hides the left one and position 4 the
        // right one.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mImageLeftGrad.setVisibility(View.VISIBLE);
                mImageRightGrad.setVisibility(View.VISIBLE);

                if(position == 0) {
                    mImageLeftGrad.setVisibility(View.GONE);
                }
                // Hides the right fade at the last tab.
                if (position >= mViewPagerAdapter.getCount() - 1) {
                    mImageRightGrad.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            });

        // 10 dp in pixels, e.g. 20 px at density 2, used as the step size of animateShowTap.
        mmShopStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        mLayoutTab = (RelativeLayout) view.findViewById(R.id.layout_tab);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Does nothing before the view exists, since mViewPager is set in onCreateView.
     */
    public void ChangePageByIndex(int index) {
        if ( mViewPager == null )
            return;
        mViewPager.setCurrentItem(index);
    }

    /**
     * Current top margin of the tab layout: 0 when fully shown, negative when slid up.
     */
    public int getTabPosition() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayoutTab.getLayoutParams();
        return layoutParams.topMargin;
    }
    /**
     * Adds pos to the top margin, truncated to int, and clamps the result to -max..0. For example,
     * margin -30, pos -50 and max 60 give -80, which is clamped to -60.
     */
    public void setTabPosition(float pos, int max) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayoutTab.getLayoutParams();
        layoutParams.topMargin += pos;
        if ( layoutParams.topMargin > 0 )
            layoutParams.topMargin = 0;
        else if ( layoutParams.topMargin < -max )
            layoutParams.topMargin = -max;
        mLayoutTab.setLayoutParams(layoutParams);
    }

    /**
     * Moves the tab layout down by mmShopStep every 5 ms until its margin reaches 0. From -45 with
     * a 20 px step it goes to -25, then -5, then 0, and stops.
     */
    private void animateShowTap() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayoutTab.getLayoutParams();
        if ( layoutParams.topMargin == 0 ) return;
        layoutParams.topMargin += mmShopStep;
        if ( layoutParams.topMargin > 0 )
            layoutParams.topMargin = 0;
        mLayoutTab.setLayoutParams(layoutParams);
        // Each call reschedules itself on a new Handler for the calling thread; the zero check at
        // the top ends the chain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateShowTap();
            }
        }, 5);
    }

    /**
     * Pager adapter that creates each page fragment once and caches it by position until
     * destroyItem drops it.
     */
    private class AuthenticateFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
        ArrayList<ListItemCategory> mListCategory = null;

        public AuthenticateFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles and count come from a copy of the category list with a home entry inserted at
            // index 0, so there is one more page than there are categories.
            mListCategory = new ArrayList<ListItemCategory>(Categories.getInstance().getCategoryList());
            ListItemCategory homeCategory = new ListItemCategory();
            homeCategory.setName(getActivity().getResources().getString(R.string.main_tab_home));
            mListCategory.add(0, homeCategory);
        }

        @Override
        public Fragment getItem(int i) {
            ODKLog.d(TAG, "getItem " + i);
            // A cached fragment for this position is returned as is instead of building a new one.
            Fragment f = mPageReferenceMap.get(i);

            if(f != null) {
                ODKLog.d(TAG, "return fragment#"+i);
                return f;
            }
            if ( i == 0 ) {
                f = Fragment.instantiate(getActivity(), HomeListingFragment.class.getName());
            }
            else {

                int index = i-1;
                ListItemCategory category = Categories.getInstance().getCategoryList().get(index);
                ODKLog.d(TAG, index + ":" + category.getGuid() + " - " + category.getName());
                // A category page receives its guid, its name, and the alternative program id and
                // name as arguments.
                Bundle arguments = new Bundle();
                arguments.putString("guid", category.getGuid());
                arguments.putString("name", category.getName());
                arguments.putString("alternativeProgramId", category.AlternativeProgramId);
                arguments.putString("alternativeProgramName", category.AlternativeProgramName);
                f = Fragment.instantiate(getActivity(), CategoryListingFragment.class.getName(), arguments);
            }
            mPageReferenceMap.put(i, f);
            return f;
        }

        @Override
        public int getCount() {
            return mListCategory.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mListCategory.get(position).getName();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the cache entry makes the next getItem for this position build a fresh
            // fragment.
            mPageReferenceMap.remove(position);
        }
    }

}
