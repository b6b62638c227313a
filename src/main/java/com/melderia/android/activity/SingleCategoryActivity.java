/*
 * Shows one category's listing inside a screen with a left drawer, an options popup and a custom
 * action bar. The drawer lists every category from the Categories singleton, and the options popup
 * maps row positions to account, contact, language, terms and privacy actions. The action bar's
 * thumbnail and title come from matching the "name" extra against the category titles. The listing
 * is a CategoryListingFragment, added only when the content frame is empty, with the guid, name
 * and trending extras as its arguments. While resumed, a broadcast receiver for
 * "start.fragment.openShow" opens a program detail screen, so onResume and onPause must keep
 * register and unregister paired.
 */
package com.melderia.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.Categories;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.common.CastController;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.fragment.main.CategoryListingFragment;
import com.melderia.android.fragment.main.ChromecastFragment;
import com.melderia.android.listadapter.MenuAdapter;
import com.melderia.android.model.ListItemCategory;
import com.melderia.android.model.ListingMenuItem;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SingleCategoryActivity extends SwipeActivity implements ChromecastFragment.OnFragmentInteractionListener {

    //drawerLayout及其内部左边滑出栏
    DrawerLayout mDrawerLayout;
    /**
     * Holds one ListingMenuItem per category, in the order Categories returns them; onCreate feeds
     * it to the drawer adapter and later scans it to find the action bar image for the current
     * category.
     */
    ArrayList<Object> mCategoryArray;

    /**
     * Container of the options popup; its visibility (VISIBLE or GONE) is the only open/closed
     * state that the toolbar buttons test.
     */
    RelativeLayout mOptionPop;

    Button mBackButton;
    ImageButton mBackImageButton;

    /**
     * Filled from the intent extras in onCreate and passed on unchanged as the listing fragment's
     * arguments.
     */
    String mGuid;
    String mName;
    Boolean mTrending;

    /**
     * Options-menu clicks are created with type 1 and drawer clicks with type 2; only type 1 has
     * handling here. Its positions follow the order rows are added to mTOSPolicyMenuArray in
     * onCreate.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private int mType;

        public DrawerItemClickListener(int type) {
            mType = type;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The popup is closed first so its exit animation runs whatever row was chosen,
            // including rows that start no screen.
            if (mType == 1) {    //mType为1说明是optionMenu的点击事件处理
                CloseOptionMenu();

                // Row 0 is labelled for guests or members by the same Utils.isGuest test used when
                // building the menu, so the label and the action match.
                if (position == 0) {
                    // A guest loses search history and the login, then lands on
                    // AuthenticationActivity in a fresh task; members open their account screen
                    // instead.
                    if (Utils.isGuest(UserPreferences.getInstance().getEmail())) {
                        UserPreferences.getInstance().clearSearchHistory();
                        UserPreferences.getInstance().logout();

                        Intent myIntent = new Intent(SingleCategoryActivity.this, AuthenticationActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every activity in the current task, so
                        // back cannot return to this screen after logout.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(myIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        Intent myIntent = new Intent(SingleCategoryActivity.this,
                                MenuMyAccountActivity.class);
                        SingleCategoryActivity.this.startActivity(myIntent);
                    }
                } else if (position == 1) {
                    Intent myIntent = new Intent(SingleCategoryActivity.this,
                            ContactusActivity.class);
                    SingleCategoryActivity.this.startActivity(myIntent);
                } else if (position == 2) {
                    Intent myIntent = new Intent(SingleCategoryActivity.this,
                            MenuLanguageSelectionActivity.class);
                    SingleCategoryActivity.this.startActivity(myIntent);
                } else if (position == 3 || position == 4) {
                    // Rows 3 and 4 share one request to "/page" and differ only in the staticPage
                    // parameter; the screen opens only after the response arrives.
                    HashMap<String, String> params = new HashMap<String, String>();

                    if (position == 3) {
                        params.put("staticPage", "terms-of-use");
                    } else if (position == 4) {
                        params.put("staticPage", "privacy-policy");
                    }

                    NetworkManager.get(SingleCategoryActivity.this.getApplicationContext(), "WebViewLoader",
                            "/page", params, new NetworkInterface() {
                                public void onSuccess(JSONObject jObject) {
                                    try {
                                        Intent myIntent = new Intent(SingleCategoryActivity.this,
                                                WebViewActivity.class);
                                        // The HTML is read from page.content in the response; if
                                        // either key is missing, the JSON exception is caught and
                                        // no screen opens.
                                        myIntent.putExtra("html", jObject.getJSONObject("page").getString("content"));
                                        SingleCategoryActivity.this.startActivity(myIntent);
                                    } catch (Exception e) {

                                    }
                                }

                                // Failure and error responses open nothing, so the tap only closes
                                // the menu.
                                @Override
                                public void onFailure(JSONObject jObject) {

                                }

                                @Override
                                public void onError(VolleyError err) {

                                }
                            });
                }
            }
        }
    }

    /**
     * Plays the reverse slide on the list and the reverse fade on the backdrop, then hides the
     * popup 500 ms later so both animations play while it is still visible.
     */
    private void CloseOptionMenu() {
        Animation anim = AnimationUtils.loadAnimation(SingleCategoryActivity.this, R.anim.dialog_slide_anim_reverse);
        findViewById(R.id.option_menu).startAnimation(anim);
        Animation anim2 = AnimationUtils.loadAnimation(SingleCategoryActivity.this, R.anim.dialog_alpha_anim_reverse);
        findViewById(R.id.option_background).startAnimation(anim2);

        final Handler handler = new Handler();
        Runnable run = new Runnable() {
            public void run() {
                mOptionPop.setVisibility(View.GONE);
            }
        };

        // Until this runs the popup is still VISIBLE, so a toggle tap inside the 500 ms window
        // sees it as open and calls CloseOptionMenu again.
        handler.postDelayed(run, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_category);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout2);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer2);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // The toggle's open and closed callbacks only call super; it is kept solely as the drawer
        // listener.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Init Categories Array
        mCategoryArray = new ArrayList<Object>();
        // Each category becomes a drawer row built from its name, slide icon and title icon;
        // mImageTitle on these rows is what the title lookup below reads.
        ArrayList<ListItemCategory> categoryList = Categories.getInstance().getCategoryList();
        for (ListItemCategory category :categoryList){
            ODKLog.v("SingleCategoryActivity", "CATEGORY " + category.getName());
            mCategoryArray.add(new ListingMenuItem(category.getName(), category.mCategoryIconSlide,category.mCategoryIconTitle));
        }


        MenuAdapter categoriesAdapter = new MenuAdapter(this, 0, mCategoryArray, 2);

        // Set the adapter for the list view
        mDrawerList.setAdapter(categoriesAdapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(2));

        ListView mOptionMenu;
        ArrayList<Object> mOptionArray = new ArrayList<Object>();

        mOptionMenu = (ListView) findViewById(R.id.option_menu);

        ArrayList<Object> mTOSPolicyMenuArray = new ArrayList<Object>();
        // The first row's label depends on guest status, matching the branch taken for position 0
        // in the click listener.
        if (Utils.isGuest(UserPreferences.getInstance().getEmail())) {
            mTOSPolicyMenuArray.add(new ListingMenuItem(this.getResources().getString(R.string.menu_my_account_guest)
                    , this.getResources().getDrawable(R.drawable.option_15_account)));
        } else {
            mTOSPolicyMenuArray.add(new ListingMenuItem(this.getResources().getString(R.string.menu_my_account)
                    , this.getResources().getDrawable(R.drawable.option_15_account)));
        }

        mTOSPolicyMenuArray.add(new ListingMenuItem(this.getResources().getString(R.string.menu_contact),
                this.getResources().getDrawable(R.drawable.option_16_help)));
        mTOSPolicyMenuArray.add(new ListingMenuItem(this.getResources().getString(R.string.menu_language),
                this.getResources().getDrawable(R.drawable.option_17_laguage)));
        mTOSPolicyMenuArray.add(new ListingMenuItem(this.getResources().getString(R.string.menu_terms),
                this.getResources().getDrawable(R.drawable.option_18_termsofservice)));
        mTOSPolicyMenuArray.add(new ListingMenuItem(this.getResources().getString(R.string.menu_privacy),
                this.getResources().getDrawable(R.drawable.option_19_privacy)));

        ListView optionMenuListView = (ListView)findViewById(R.id.option_menu);
        ViewGroup.LayoutParams listViewParams = optionMenuListView.getLayoutParams();

        // When getIsPlus() returns 0, an empty sixth row is appended and the list is fixed at 325
        // dp converted to pixels, e.g. 650 px at density 2.0; otherwise it wraps its five rows.
        if (UserPreferences.getInstance().getIsPlus() == 0) {
            // This row sits at position 5, which has no branch in the listener, so tapping it only
            // closes the menu.
            mTOSPolicyMenuArray.add(new ListingMenuItem());
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    325, getResources().getDisplayMetrics());
            listViewParams.height = px;
        } else {
            listViewParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        optionMenuListView.setLayoutParams(listViewParams);


        mOptionPop = (RelativeLayout) findViewById(R.id.option_pop);

        // The popup container catches taps outside the list and closes the menu, so touches behind
        // it do not reach the screen underneath.
        mOptionPop.setClickable(true);
        mOptionPop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloseOptionMenu();
            }
        });

        MenuAdapter optionAdapter = new MenuAdapter(this, 0, mTOSPolicyMenuArray, 3);

        mOptionMenu.setAdapter(optionAdapter);
        mOptionMenu.setOnItemClickListener(new DrawerItemClickListener(1));

        // Set up the custom action toolbar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setElevation(0);

        // Inflate your custom layout
        final View actionBarViewGroup;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the layout params passed to setCustomView decide its size:
        // full width and height of the bar.
        actionBarViewGroup = inflater.inflate(R.layout.actionbar_main, null);

        actionBar.setCustomView(actionBarViewGroup, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.show();

        // After setCustomView the custom view's parent is the support Toolbar; zeroing its content
        // insets removes the default start gap so the custom layout spans the full width.
        Toolbar parent =(Toolbar) actionBarViewGroup.getParent();
        parent.setContentInsetsAbsolute(0,0);

        ImageButton LeftMenuButton = (ImageButton) actionBarViewGroup.findViewById(R.id.LeftMenuButton);
        ImageButton OptionButton = (ImageButton) actionBarViewGroup.findViewById(R.id.OptionButton);
        MediaRouteButton mediaRouteButton = (MediaRouteButton) actionBarViewGroup.findViewById(R.id.player_chromecast);
        // The cast button uses the route selector kept by the CastController singleton.
        mediaRouteButton.setRouteSelector(CastController.getInstance().GetSelector());

        // The same "name" extra is read again below into mName; here it drives the thumbnail
        // lookup and the toolbar title.
        String title = getIntent().getStringExtra("name");



        String imagePath = "";

        // Every element is a ListingMenuItem because only those are added above, so the cast
        // holds; the first row whose title equals the name supplies the image.
        Iterator iter = mCategoryArray.iterator();
        while (iter.hasNext()) {
            ListingMenuItem item = (ListingMenuItem)iter.next();
            if(item.getTitle().compareTo(title) == 0) {
                imagePath = item.mImageTitle;
                break;
            }
        }

        // With no match imagePath stays "", so the thumbnail and toolbar title are left as the
        // layout sets them.
        if (!imagePath.isEmpty()) {
            ImageButton mThumb = (ImageButton) actionBarViewGroup.findViewById(R.id.thumb);
            // 15 dp of top and bottom padding, converted to pixels for the current density.
            mThumb.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    15, getResources().getDisplayMetrics()),0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            15, getResources().getDisplayMetrics()));

            Picasso.with(this)
                    .load(imagePath)
                    .into(mThumb);
            TextView mTitle = (TextView) actionBarViewGroup.findViewById(R.id.title);
            mTitle.setText(title);
        }

        // Records the current category name in a static field on Categories.
        Categories.SelectedSub = title;

        // Closing the options popup before toggling the drawer keeps the two from being open
        // together.
        LeftMenuButton.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  if (mOptionPop.getVisibility() == View.VISIBLE) {
                                                      CloseOptionMenu();
                                                  }

                                                  if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                                                      mDrawerLayout.closeDrawer(GravityCompat.START);
                                                  else
                                                      mDrawerLayout.openDrawer(GravityCompat.START); }
                                          }
        );

        // The mirror of the left button: the drawer is closed first, then the popup toggles on its
        // visibility, using the forward slide and fade to open.
        OptionButton.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                if (mDrawerLayout.isDrawerVisible(GravityCompat.START))
                                                    mDrawerLayout.closeDrawer(GravityCompat.START);

                                                if (mOptionPop.getVisibility() == View.GONE) {
                                                    mOptionPop.setVisibility(View.VISIBLE);

                                                    Animation anim = AnimationUtils.loadAnimation(SingleCategoryActivity.this, R.anim.dialog_slide_anim);
                                                    findViewById(R.id.option_menu).startAnimation(anim);
                                                    Animation anim2 = AnimationUtils.loadAnimation(SingleCategoryActivity.this, R.anim.dialog_alpha_anim);
                                                    findViewById(R.id.option_background).startAnimation(anim2);
                                                } else {
                                                    CloseOptionMenu();
                                                }
                                            }
                                        }
        );

        ImageButton SearchButton = (ImageButton) findViewById(R.id.SearchButton);

        SearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(SingleCategoryActivity.this, SearchActivity.class);
                startActivity(myIntent);
            }
        });

        // Both back controls behave like the system back key.
        mBackButton = (Button)findViewById(R.id.single_cat_backTabButton);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleCategoryActivity.this.onBackPressed();
            }
        });

        mBackImageButton = (ImageButton)findViewById(R.id.single_cat_backTabImageButton);
        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingleCategoryActivity.this.onBackPressed();
            }
        });

        mGuid = getIntent().getStringExtra("guid");
        mName = getIntent().getStringExtra("name");
        // trending defaults to false when the extra is absent.
        mTrending = getIntent().getBooleanExtra("trending", false);
        ODKLog.v("GUID1", "guid: " + mGuid + ", name: " + mName);

        TextView categoryText = (TextView) findViewById(R.id.single_cat_title);
        categoryText.setText(mName);

        // After a configuration change the fragment manager restores the fragment already in the
        // frame, so the null check keeps a second listing from being added on top.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.single_cat_content_frame);

        if (fragment == null) {
            fragment = new CategoryListingFragment();
            Bundle bundle = new Bundle();
            bundle.putString("guid", mGuid);
            bundle.putString("name", mName);
            bundle.putBoolean("trending", mTrending);
            fragment.setArguments(bundle);
            ((CategoryListingFragment) fragment).setGetListing(true);

            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(R.id.single_cat_content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Each "start.fragment.openShow" broadcast opens ProgramDetail3Activity with the guid and
     * episodeId extras it carries, launched through IntentUtils rather than startActivity.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(SingleCategoryActivity.this, ProgramDetail3Activity.class);
            String guid = intent.getStringExtra("guid");
            String episodeId = intent.getStringExtra("episodeId");
            ODKLog.d("GUID3", "guid: " + guid + ", episodeId: " + episodeId);
            i.putExtra("guid", guid);
            i.putExtra("episodeId", episodeId);
            IntentUtils.getInstance().startActivity(SingleCategoryActivity.this, i);
        }
    };

    /**
     * Unregistering here pairs with registration in onResume; without it the receiver would stay
     * registered and the next onResume would register it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while this screen is in the foreground, so broadcasts sent while it is
        // paused open nothing from here.
        registerReceiver(mBroadcastReceiver, new IntentFilter("start.fragment.openShow"));
    }
}
