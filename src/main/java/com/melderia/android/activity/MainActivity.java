/*
 * Runs the app's main screen. onCreate builds a custom action bar, starts the ads, cast and
 * history singletons, and asks Categories to load. The onCategoriesLoaded callback then turns the
 * category list into menu items and adds the MainFragment, or shows a retry or close dialog. Each
 * onResume registers two broadcast receivers, starts a user-info request that retries every ten
 * minutes, rebuilds the option menu and, after the first resume, refreshes continue-watching data;
 * onPause undoes the receivers and drops the pending retry. Other code reaches this activity
 * through Categories.mainActivity and the tab and page methods, which return 0 or do nothing until
 * the main fragment exists.
 */
package com.melderia.android.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.chenjishi.slidedemo.base.IntentUtils;
import com.melderia.android.Categories;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.advertisement.AdsManager;
import com.melderia.android.common.ActivityBase;
import com.melderia.android.common.CastController;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.DataManager;
import com.melderia.android.common.HistoryManager;
import com.melderia.android.common.LogController;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.VideoController2;
import com.melderia.android.fragment.main.ChromecastFragment;
import com.melderia.android.fragment.main.HomeListingFragment;
import com.melderia.android.fragment.main.MainFragment;
import com.melderia.android.listadapter.MenuAdapter;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.ListItemCategory;
import com.melderia.android.model.ListingMenuItem;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONObject;

/**
 * Receives category-load results from Categories and shows the option popup, whose list items open
 * the contact screen or fetched HTML pages.
 */
public class MainActivity extends ActivityBase implements HomeListingFragment.OnMoreListener, ChromecastFragment.OnFragmentInteractionListener{
    private String[] mMenuTitles;
    /**
     * Rebuilt on every resume by setOptionMenu with three entries. Their order fixes the positions
     * DrawerItemClickListener handles: 0 for contact, 1 for terms, 2 for privacy.
     */
    private ArrayList<Object> mMenuArray;
    /**
     * Rebuilt on each successful category load, with one ListingMenuItem per category in list
     * order.
     */
    private ArrayList<Object> mCategoryArray;
    // Holds checkUserInfo's pending retry, dropped at pause; onResume checks again.
    private final Handler mUserInfoRetry = new Handler(Looper.getMainLooper());
    /**
     * Set only by addMainFragment when content_frame is empty, so it stays null until then;
     * getTabPosition, setTabPosition and changePageByCategoryId all check for null first.
     */
    private MainFragment mMainFragment;

    /**
     * Assigned in onCreate from the custom action bar view; its click toggles mOptionPop.
     */
    private ImageButton mOptionButton;
    /**
     * Assigned in setOptionMenu, which runs from onResume, so the option button and
     * CloseOptionMenu both rely on onResume having run before they animate this list.
     */
    private ListView mOptionMenu;
    /**
     * Full-screen overlay that holds the option list; its visibility, VISIBLE or GONE, is the only
     * record of whether the menu is open.
     */
    private RelativeLayout mOptionPop;

    /**
     * Serves both as the log tag and as the request tag that checkUserInfo passes to
     * NetworkManager.post.
     */
    private static String TAG = "MainActivity";

    /*
     * Function : Life Cycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Ads start, and the shared DataManager is cleared, every time this activity is created.
        AdsManager.getInstance().startUp(this);
        DataManager.getInstance().Clear();

        // Static back-reference that lets other code call into this activity; it is set before the
        // category load begins.
        Categories.mainActivity = this;

        /*
         * init app menu.
         */
        mOptionPop = (RelativeLayout) findViewById(R.id.option_pop);
        // A clickable overlay consumes taps so they don't reach the views beneath it, and any tap
        // outside the list closes the menu.
        mOptionPop.setClickable(true);
        mOptionPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseOptionMenu();
            }
        });

        /*
         * init toolBar
         */
        ActionBar actionBar = getSupportActionBar();
        // The default title, up arrow and logo are turned off. The custom view below fills the
        // whole bar, and DISPLAY_SHOW_CUSTOM replaces the other display flags.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setElevation(0);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View actionBarView = inflater.inflate(R.layout.actionbar_main, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(actionBarView, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ImageButton leftMenuButton = (ImageButton) actionBarView.findViewById(R.id.LeftMenuButton);
        ImageButton thumb = (ImageButton)actionBarView.findViewById(R.id.thumb);
        ImageButton searchButton = (ImageButton) actionBarView.findViewById(R.id.SearchButton);
        mOptionButton   = (ImageButton) actionBarView.findViewById(R.id.OptionButton);

        // Picasso loads the bundled drawables into the four action bar buttons.
        Picasso.with(this).load(R.drawable.button_left_menu).into(leftMenuButton);
        Picasso.with(this).load(R.drawable.odc_logo).into(thumb);
        Picasso.with(this).load(R.drawable.button_search).into(searchButton);
        Picasso.with(this).load(R.drawable.button_option).into(mOptionButton);

        // The Toolbar that hosts the custom view has its content insets and padding set to zero,
        // so the view spans the bar edge to edge.
        Toolbar parent=(Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0,0);
        parent.setPadding(0, 0, 0, 0);

        // The listener is registered before processCategories starts, so the result reaches
        // onCategoriesLoaded in this activity.
        Categories.getInstance().sCategoriesLoaderListener = this;
        Categories.getInstance().processCategories(this);

        ((ImageButton) findViewById(R.id.LeftMenuButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left menu button only closes the option popup if it is open; otherwise the
                // click does nothing.
                if (mOptionPop.getVisibility() == View.VISIBLE)
                    CloseOptionMenu();
            }
        });

        ((ImageButton) findViewById(R.id.thumb)).setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // The fragment is looked up through the fragment manager,
                                         // not through mMainFragment, so the logo switches to page
                                         // 0 whenever a fragment sits in content_frame.
                                         final MainFragment frag = (MainFragment) getSupportFragmentManager().findFragmentById(
                                                 R.id.content_frame);
                                         if (frag != null)
                                             frag.ChangePageByIndex(0);
                                     }
                                 });

        ((ImageButton) findViewById(R.id.SearchButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                IntentUtils.getInstance().startActivity(MainActivity.this, intent);
            }
        });

        mOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE means closed. Opening shows the overlay, slides the list in and fades the
                // background in; any other state routes to CloseOptionMenu.
                if (mOptionPop.getVisibility() == View.GONE) {
                    mOptionPop.setVisibility(View.VISIBLE);
                    Animation slideAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.dialog_slide_anim);
                    mOptionMenu.startAnimation(slideAnimation);

                    Animation alphaAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.dialog_alpha_anim);
                    findViewById(R.id.option_background).startAnimation(alphaAnimation);
                } else
                    CloseOptionMenu();

            }
        });

        checkForUpdates();
		/*
		 * Chrome Cast init
		 */
        CastController.getInstance().Init(this);
        CastController.getInstance().SetContext(this);
        MediaRouteButton cast_button = (MediaRouteButton) actionBarView.findViewById(R.id.player_chromecast);
        cast_button.setRouteSelector(CastController.getInstance().GetSelector());

		/*
		 * Init HistoryManager
		 */
        HistoryManager.GetInstance().Init();
    }

    /**
     * Back always finishes this activity and consumes the key. While a cast session is launched,
     * volume down and up change the cast volume by 0.1 in steps, and every other key is also
     * consumed. Only when no session is launched do keys reach the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        if (CastController.getInstance().IsLaunched() == true) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                CastController.getInstance().SetVolume(-0.1f);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                CastController.getInstance().SetVolume(0.1f);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A null user guid means no user session. The splash screen starts in a new task with
        // CLEAR_TASK, which removes this activity's task along with it.
        if (UserPreferences.getInstance().getUserGuid() == null) {
            ODKLog.v(TAG, "!!!!! RESTART APP !!!!!");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ODKLog.v(TAG, "STOP");

        // Schedule a broadcast three seconds after the activity stops
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent restartIntent = new Intent("com.ondemandkorea.android.activity");
        // Request code 0 and FLAG_UPDATE_CURRENT make every stop reuse one PendingIntent. Because
        // AlarmManager.set replaces an alarm that has an equal PendingIntent, only the most recent
        // stop's alarm remains; RTC_WAKEUP fires it even if the device sleeps.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, restartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCategoriesLoaded(boolean success) {
        // On success, each category becomes a menu item with its name and slide icon, flagged as
        // premium when Utils.isPremiumVOD accepts its guid. The main fragment is added only after
        // this list is built.
        if (success) {
            mCategoryArray = new ArrayList<Object>();
            for (final ListItemCategory categoryListItem : Categories.getInstance().getCategoryList()) {
                final ListingMenuItem menuItem = new ListingMenuItem(categoryListItem.getName(),categoryListItem.mCategoryIconSlide);
                if (Utils.isPremiumVOD(categoryListItem.getGuid()))
                    menuItem.mIsPremiumVOD = true;
                mCategoryArray.add(menuItem);
            }

            ODKLog.d(TAG, "Category Click");
            addMainFragment();
        } else {
            // On failure, Retry calls processCategories again, which reports back through this
            // method, and Close finishes the activity.
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getResources().getString(
                    R.string.category_listing_error), getResources().getString(R.string.category_listing_error_message),
                    getResources().getString(R.string.category_listing_retry), getResources().getString(
                    R.string.category_listing_close));
            alertDialogHelper.mPositiveClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    Categories.getInstance().processCategories(MainActivity.this);
                }
            };
            alertDialogHelper.mNegativeClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            };
            try {
                // The dialog is shown only while the activity is not finishing. An exception from
                // building or showing it is logged with its stack trace instead of ending the app.
                if (!isFinishing()) {
                    Utils.alertBuild(this, alertDialogHelper).show();
                }
            } catch (Exception e) {
                LogController.getInstance().Error(e.getMessage() + "[" + Arrays.toString(e.getStackTrace()) + "]");
            }
        }
    }

    private void addMainFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        // Checking content_frame first keeps a second MainFragment from stacking on top of the
        // first when categories load again, for example after a retry.
        if (fm.findFragmentById(R.id.content_frame) == null) {
            mMainFragment = new MainFragment();
            // commit is asynchronous, so the fragment is attached later. findFragmentById can
            // still return null right after this call.
            fm.beginTransaction().add(R.id.content_frame, mMainFragment, "MAIN_FRAG").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /*
     * Function
     * Broadcast Receiver : Open Drawer
     * Broadcast Receiver : Open Video
     * CheckForCrashes
     * CheckForUpdates
     * Redraw
     */

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the guid, episodeId and from extras (from defaults to 0) to the program
            // detail screen. This receiver is registered only between onResume and onPause.
            ODKLog.d(TAG, "onReceive");
            Intent detailActivityIntent = new Intent(MainActivity.this, ProgramDetail3Activity.class);

            String  guid = intent.getStringExtra("guid");
            String  episodeId = intent.getStringExtra("episodeId");
            final int fromIntent = intent.getIntExtra("from", 0);
            final Boolean isCW = intent.getBooleanExtra("isCW", false);

            // Continue-watching launches pass cwIndex on shifted by one, so an index of 0 becomes
            // 1, together with the isCW flag.
            if(isCW){
                final int cwIndex = intent.getIntExtra("cwIndex", 0);
                detailActivityIntent.putExtra("cwIndex", cwIndex+1);
                detailActivityIntent.putExtra("isCW", true);
            }

            ODKLog.d("GUID3", "guid: " + guid + ", episodeId: " + episodeId);
            detailActivityIntent.putExtra("guid", guid);
            detailActivityIntent.putExtra("episodeId", episodeId);
            detailActivityIntent.putExtra("from", fromIntent);
            IntentUtils.getInstance().startActivity(MainActivity.this, detailActivityIntent);

        }
    };

    BroadcastReceiver mDrawerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Registers crash reporting; it runs from onResume, so it repeats on every resume.
     */
    private void checkForCrashes() {
            ODKLog.d("MainActivity", "HockeyApp");
            CrashManager.register(this, "00000000000000000000000000000000"); // no HockeyApp app: an id of the form the SDK checks
    }

    private void checkForUpdates() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending checkUserInfo retry, so no user-info request is sent while the
        // activity is paused.
        mUserInfoRetry.removeCallbacksAndMessages(null);
        // unregisterReceiver throws if the receiver is not registered. Each call sits in its own
        // try block, so a failure on the first still lets the second run.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mDrawerBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdateManager.unregister();



        // While casting a video with a known guid, the current playback position is saved to
        // history as the activity pauses.
        if (CastController.getInstance().IsLaunched() == true  && VideoController2.getInstance().getGUID() != null)
        {
            HistoryManager.GetInstance().SetHistory(VideoController2.getInstance().getGUID(), VideoController2.getInstance().getCurrentPosition());
        }
    }

    /**
     * True only until the first onResume finishes, so the continue-watching refresh is skipped on
     * the first display and runs on every return after it.
     */
    private Boolean isFisrt = true;
    @Override
    public void onResume() {

        super.onResume();
        // The receivers are registered here and removed in onPause, so broadcasts reach them only
        // while this activity is in the foreground.
        registerReceiver(mBroadcastReceiver, new IntentFilter("start.fragment.openShow"));
        registerReceiver(mDrawerBroadcastReceiver, new IntentFilter("com.ondemandkorea.android.opendrawer"));

        checkForCrashes();
        checkUserInfo();

        setOptionMenu();

        // Any player left by a previous screen is released each time this screen comes back.
        VideoController2.getInstance().releasePlayer();

        // On returns, a refresh broadcast goes out at once, and the watched records are fetched
        // again 2000 ms later on the main thread.
        if(!isFisrt) {
            sendBroadcast(new Intent("android.ondemandkorea.com.continueWatchingRefresh"));
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContinueWatchingManager.getInstance().retriveWatchedRecord();
                }
            }, 2000);
        }
        isFisrt = false;

       // The last main screen name is sent to analytics again, but only when it is set and not
       // empty.
       if( (FirebaseAnalyticLog.getInstance().lastMainScreen != null) && (!FirebaseAnalyticLog.getInstance().lastMainScreen.isEmpty()))
           FirebaseAnalyticLog.getInstance().trackScreenName(FirebaseAnalyticLog.getInstance().lastMainScreen);

        // Posting delays the broadcast until the main thread has finished the current message,
        // which is after onResume returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent("com.ondemandkorea.cw_showed"));

            }
        });
        VideoController2.getInstance().setGUIDonPlaying(0);

    }

    public void Redraw() {
        ODKLog.v(TAG, "INVALIDATE DRAWERLIST");
    }

    /**
     * Plays the reverse slide and fade animations, then sets the popup to GONE after 500 ms.
     * Calling it again within that window restarts the animations and queues another hide.
     */
    private void CloseOptionMenu(){
        Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_slide_anim_reverse);
        mOptionMenu.startAnimation(slideAnimation);

        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.dialog_alpha_anim_reverse);
        findViewById(R.id.option_background).startAnimation(alphaAnimation);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mOptionPop.setVisibility(View.GONE);
            }
        }, 500);
    }

    /**
     * Returns 0 until the main fragment exists; after that it delegates to the fragment.
     */
    public int getTabPosition(){
        if(mMainFragment==null)
            return 0;
        return mMainFragment.getTabPosition();
    }

    public void setTabPosition(float poss, int index){
        if(mMainFragment==null)
            return;
        mMainFragment.setTabPosition(poss, index);
    }

    /**
     * Searches the category list in order. The matching category's page is its position plus one,
     * because the logo uses page 0. For example, the category at position 2 opens page 3. An
     * unknown id, or a fragment that is missing or not added, changes nothing.
     */
    public void changePageByCategoryId(String categoryId){
        if(mMainFragment==null || mMainFragment.isAdded()==false)
            return;
        int index = 0;
        for (final ListItemCategory categoryListItem : Categories.getInstance().getCategoryList()) {
            if(categoryListItem.getGuid().equals(categoryId)){
                mMainFragment.ChangePageByIndex(index+1);
                break;
            }
            index++;

        }
    }

    /**
     * Posts to /user/info with an empty JSON body. On success, it stores the email and passes the
     * user object to analytics. A response without user or email throws inside the try block; the
     * error is printed and no retry is scheduled.
     */
    private void checkUserInfo() {

        ODKLog.d(TAG, "UPDATE UserInfo");
        NetworkManager.post(MainActivity.this, TAG, "/user/info", new SafeJSONObject(), new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject  response) {
                try {
                    JSONObject  user  = response.getJSONObject("user");
                    UserPreferences.getInstance().setEmail(user.getString("email"));

                    ODKLog.d("userinfo", user.toString());
                    FirebaseAnalyticLog.getInstance().setUserInfo(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) { //  Retry after 10 minutes
                // Errors and failures both retry after 10 minutes (1000 * 60 * 10 = 600000 ms).
                // Each retry repeats the call until it succeeds; a pause drops the pending one.
                mUserInfoRetry.postDelayed(new Runnable() {
                    @Override
                    public void run() { checkUserInfo(); }
                }, 1000 * 60 * 10);
            }

            @Override
            public void onFailure(JSONObject  response) { //  Retry after 10 minutes
                // Same ten-minute retry as onError, posted on mUserInfoRetry so that onPause
                // cancels it.
                mUserInfoRetry.postDelayed(new Runnable() {
                    @Override
                    public void run() { checkUserInfo(); }
                }, 1000 * 60 * 10);
            }
        });
    }

    /**
     * Runs on every resume, so the three entries and a new adapter replace the previous ones each
     * time.
     */
    private void setOptionMenu(){
        mMenuArray = new ArrayList<Object>();
        mMenuArray.add(new ListingMenuItem(getResources().getString(R.string.menu_contact), getResources().getDrawable(R.drawable.option_16_help)));
        mMenuArray.add(new ListingMenuItem(getResources().getString(R.string.menu_terms), getResources().getDrawable(R.drawable.option_18_termsofservice)));
        mMenuArray.add(new ListingMenuItem(getResources().getString(R.string.menu_privacy), getResources().getDrawable(R.drawable.option_19_privacy)));
        mOptionMenu = (ListView) findViewById(R.id.option_menu);
        ViewGroup.LayoutParams layoutParams = mOptionMenu.getLayoutParams();
        // WRAP_CONTENT sizes the list to its three rows instead of its layout height.
        layoutParams.height = ActionBar.LayoutParams.WRAP_CONTENT;
        mOptionMenu.setLayoutParams(layoutParams);
        mOptionMenu.setAdapter(new MenuAdapter(this, 0, mMenuArray, 3));
        // Type 1 routes clicks to the option-menu actions in DrawerItemClickListener.
        mOptionMenu.setOnItemClickListener(new DrawerItemClickListener(1));
    }

    /**
     * Dispatches list clicks by mType. Type 1 serves the option menu; type 2 maps a row position
     * to fragment page position plus one. Only type 1 is created in this activity.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        private int mType;

        public DrawerItemClickListener(int type) {
            mType = type;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            ODKLog.d(TAG, "onItemClick : " + mType);
            if (mType == 1) {
                // Closes the menu first, then waits 500 ms, the same delay CloseOptionMenu uses
                // before hiding, so the action starts after the popup is gone.
                CloseOptionMenu();
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(position == 0) {
                            final Intent intent = new Intent(MainActivity.this, ContactusActivity.class);
                            IntentUtils.getInstance().startActivity(MainActivity.this, intent);

                        } else if((position == 1) || (position == 2)) {
                            // Positions 1 and 2 share one request path; the pageSlug value picks
                            // terms or privacy, and each path tracks its own analytics screen
                            // name.
                            final SafeJSONObject params = new SafeJSONObject();
                            if(position == 1){
                                params.put("pageSlug", "terms-of-use");
                                FirebaseAnalyticLog.getInstance().trackScreenName("Term");
                            }
                            else if(position == 2){
                                params.put("pageSlug", "privacy-policy");
                                FirebaseAnalyticLog.getInstance().trackScreenName("Privacy");
                            }
                            // Uses the application context for the request. On success, the page's
                            // content string is sent as the "html" extra to WebViewActivity.
                            NetworkManager.post(MainActivity.this.getApplicationContext(), "WebViewLoader", "/page", params, new NetworkInterface() {
                                @Override
                                public void onSuccess(final JSONObject response) {
                                    // If the response lacks page or content, the exception is
                                    // swallowed and no screen opens; the onError and onFailure
                                    // callbacks also leave the screen unchanged.
                                    try {
                                        final Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                        intent.putExtra("html", response.getJSONObject("page").getString("content"));
                                        IntentUtils.getInstance().startActivity(MainActivity.this, intent);

                                    } catch (final Exception e) {
                                    }
                                }

                                @Override
                                public void onError(final VolleyError error) {
                                }

                                @Override
                                public void onFailure(JSONObject response) {
                                }
                            });
                        }
                    }
                }, 500);
            } else if (mType == 2) {
                // Looks the fragment up in content_frame and returns quietly if it is missing,
                // then shifts the row position by one, the same mapping changePageByCategoryId
                // uses.
                final MainFragment frag = (MainFragment) getSupportFragmentManager().findFragmentById(
                        R.id.content_frame);
                if (frag == null)
                    return;
                frag.ChangePageByIndex(position+1);
            }
        }
    }
    @Override
    public void onMoreSelected(String categoryGuid){
    }
    @Override
    public void onFragmentInteraction(Uri uri){
    }
}
