/*
 * Shows one category's programs, or one program's episodes, in a list that switches between a grid
 * adapter and a single-column adapter, with sort and season-filter choices saved per category in
 * UserPreferences. A cached or freshly posted "/category" response goes through setupList and
 * configurationList, which fill mContentList and both adapters; sort then builds the displayed
 * list from it. Later episode pages come from a broadcast receiver that is registered only between
 * onResume and onPause. A touch listener on the list slides the main tab bar and the sort bar, or
 * drags the filter panel, whose height animateSearchDialog changes in 16 ms steps.
 */
package com.melderia.android.fragment.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melderia.android.Defines;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.activity.MainActivity;
import com.melderia.android.common.DataManager;
import com.melderia.android.common.ODKLog;
import com.melderia.android.listadapter.ListAdapterDouble;
import com.melderia.android.listadapter.ListAdapterSingle;
import com.melderia.android.model.ListingMovieHeader;
import com.melderia.android.model.ListingWait;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListingFragment extends Fragment implements UpdateableFragment,RadioGroup.OnCheckedChangeListener,ErrorFragment.OnRetryListener
{
    /**
     * Label for log lines and for network requests.
     */
    private static String TAG = "CategoryListingFragment";
    /**
     * Distance in dp that the main tab bar may slide up; the touch listener converts it to px at
     * the start of each gesture.
     */
    private static int TAP_HEIGHT = 42;
    /**
     * Entry kinds for configurationList: programs come from "/category" and episodes from
     * "/program", and each kind uses different JSON keys.
     */
    private static int TYPE_EPISODE = 2;
    private static int TYPE_PROGRAM = 1;
    /**
     * Bitmask of Defines sort flags that the server allows, built by configurationSort.
     * setSortDialog enables each sort radio only when its flag is set. getListing resets it to 0,
     * so every sort option is disabled while loading.
     */
    int mAllowedSortType = 0;
    /**
     * 0 during a load, 1 once setupList has read enabledSort; setSortDialog uses it to enable the
     * season radios and the grid and list buttons.
     */
    int mAllowedFilter = 0;
    /**
     * When non-empty, the list shows this program's episodes from "/program" instead of the
     * category's programs, and paging broadcasts are accepted only for this id.
     */
    String mAlternativeProgramId;

    /**
     * Parsed shows in server order; sort works on copies and never reorders it. Only setupList
     * clears it, so in paging mode it keeps the episodes of every page loaded so far.
     */
    ArrayList<Object> mContentList  = new ArrayList<Object>();

    String mCatName;
    String mGuid;
    boolean mGetListing = false;
    /**
     * Trending lists give their first four entries a rank badge.
     */
    boolean mIsTrending = false;
    /**
     * Set by the first onResume so data is loaded once per view; later resumes keep the list
     * already shown.
     */
    boolean mIsLoadData = false;
    /**
     * Stops overlapping "/category" posts; every success and failure path clears it.
     */
    private boolean mGettingListing = false;
    /**
     * Offset of the next "/program" page: 0 after getListing, +20 after the first page and +100
     * after each later page. Each Show keeps the value that was current when it was parsed.
     */
    private int mPage;

    RelativeLayout mSortButton;
    ImageView mSortArrow;
    RelativeLayout mSortFilterLayout;
    TextView mtxtSortText;
    TextView mtxtFilterText;
    ListView mListView;
    SwipeRefreshLayout mRefreshLayout;


    ListAdapterDouble mDoubleAdapter;
    ListAdapterSingle mSingleAdapter;

    ImageButton mGridButton;
    ImageButton mListButton;
    boolean mGridOn;

    TableRow mFilterTitleRow;
    TableRow mFilterContentRow;

    TableLayout mFilterLayout;
    TableLayout mTrendFilterLayout;
    
    RadioButton mButtonPopular;
    RadioButton mButtonNewest;
    RadioButton mButtonAZ;

    RadioButton mButtonSeasonAll;
    RadioButton mButtonOnAir;
    RadioButton mButtonPast;

    ImageView mFilterShade;

    /**
     * Seconds since the epoch when the last list build finished; 0 until then.
     */
    long mlRefreshTimeout;

    RelativeLayout mParentLayout;
    private MainActivity mMainActivity;
    /**
     * Tab bar slide range in px, computed from TAP_HEIGHT when each gesture starts.
     */
    private int mMaxHT;

    /**
     * True while the filter panel is open or opening. It switches the list's touch listener from
     * sliding the bars to dragging the panel height.
     */
    boolean mIsOpened;
    /**
     * Raw finger position and panel height recorded at the first touch event after the panel
     * opens; each move sets the height from these values.
     */
    float fStartX;
    float fStartY;
    /**
     * Set whenever the panel opens or closes, so that the next touch event only records where a
     * drag starts.
     */
    boolean mIsDragStart;
    float nStartHeight;
    /**
     * Full open height of the filter panel in dp. onResume lowers it to 80 for movie categories,
     * because setSortDialog hides their filter rows.
     */
    private int SEARCH_DIALOG_HEIGHT = 158;
    /**
     * Height of the sort/filter bar in dp. It is also the furthest that scrolling may push the bar
     * up, through a negative top margin.
     */
    private static int SEARCH_DIALOG_CLOSE_HEIGHT = 52;

    /**
     * OPEN clamps the panel at SEARCH_DIALOG_HEIGHT and stops there; CLOSE lets the height start
     * above that bound and keeps stepping until it reaches 0.
     */
    final int DIALOG_ANIMATION_TYPE_CLOSE = 0;
    final int DIALOG_ANIMATION_TYPE_OPEN = 1;

    private LayoutInflater mInflater;

    private ErrorFragment mErrorFragment;

    /**
     * Needs mGuid, which onCreateView reads from the arguments. When this runs before that, it
     * retries on the main looper every 500 ms until mGuid is set.
     */
    private void logScreenName(){
      if(mGuid != null && !mGuid.isEmpty()) {
        FirebaseAnalyticLog.getInstance().trackScreenName(FirebaseAnalyticLog.GA_SCREENNAME_CATEGORY(mGuid));
        FirebaseAnalyticLog.getInstance().lastMainScreen = FirebaseAnalyticLog.GA_SCREENNAME_CATEGORY(mGuid);
      } else {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            logScreenName();
          }
        }, 500);
      }
    }

    /**
     * Logs the screen name each time the menu becomes visible, including when the same page is
     * shown again.
     */
    @Override
    public void setMenuVisibility(boolean isVisible)
    {
        super.setMenuVisibility(isVisible);
        if(isVisible)
        {
            logScreenName();
        }
    }

    public void setGetListing(boolean bGetListing)
    {
        mGetListing = bGetListing;
    }

    /**
     * Raw Y of the gesture start and of the previous event. Each move is measured against
     * mPrevPosition, so the bars follow the finger step by step rather than from the start point.
     */
    private float mStartPosition;
    private float mPrevPosition;


    /**
     * The arguments must be present, because their keys are read without a null check. All views
     * and listeners are wired here, and sort, grid and list stay disabled until configurationList
     * finishes; the data load starts in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v =  inflater.inflate(R.layout.fragment_category_listing, container, false);
        mInflater = inflater;

        Bundle args = getArguments();

        //init fragment
        FragmentManager fm = getChildFragmentManager();
        mErrorFragment = (ErrorFragment) fm.findFragmentById(R.id.fragment_error);
        // Reuses an error fragment already held by the child manager. Otherwise a new one is used.
        // It starts hidden, and its retry calls onRetry, which reloads the listing.
        if (mErrorFragment == null)
        {
            mErrorFragment = new ErrorFragment();
            fm.beginTransaction().replace(R.id.fragment_error, mErrorFragment);
        }
        mErrorFragment.setListener(this);
        mErrorFragment.setVisibility(View.GONE);

        ODKLog.d(TAG,"LOAD " + args.getString("guid"));
        ODKLog.d(TAG,"LOAD " + args.getString("name"));
        ODKLog.d(TAG,"LOAD " + args.getBoolean("trending",false));

        ODKLog.v("GUID2", "guid: " + mGuid + ", name: " + mCatName);

        ODKLog.d(TAG,"alternativeProgramId:" + args.getString("alternativeProgramId"));

        ODKLog.d(TAG, "onCreateView " + mCatName);
        mCatName = args.getString("name");
        mGuid = args.getString("guid");
        mIsTrending = args.getBoolean("trending",false);
        mAlternativeProgramId = args.getString("alternativeProgramId");

        // find views
        mSortFilterLayout = (RelativeLayout) v.findViewById(R.id.layout_sortfilter);
        mParentLayout = (RelativeLayout) v.findViewById(R.id.parentLayout);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.cat_list_swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
               android.R.color.holo_green_light,
               android.R.color.holo_orange_light,
               android.R.color.holo_red_light);

        // Pull-to-refresh always posts "/category" again through getListing; it does not use the
        // DataManager cache.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getListing();
            }
        });
        mtxtSortText = (TextView)v.findViewById(R.id.sortbutton_sort);
        mtxtFilterText = (TextView)v.findViewById(R.id.sortbutton_filter);
        mListView = (ListView) v.findViewById(R.id.cat_list_listView);
        mListView.setDrawingCacheEnabled(true);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Pull-to-refresh is enabled only when the list is at its very top, the filter panel
            // is closed (height 0) and the sort bar is fully shown (top margin not negative). In
            // every other case a downward swipe is left to the list and the bar sliding.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                View c = view.getChildAt(firstVisibleItem);
                // With no child view at that index, the refresh state stays as it was.
                if( c == null ) return;

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mSortFilterLayout.getLayoutParams();

                if(firstVisibleItem == 0 && view.getPaddingTop() == c.getTop() && (mFilterLayout == null || mFilterLayout.getLayoutParams().height == 0) && params.topMargin >= 0)
                {
                    mRefreshLayout.setEnabled(true);
                }
                else
                {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });


        // Installed before any adapter exists; the touch handler checks both adapters for null
        // before using them.
        initListViewEvent();


        // configurationList creates the adapters on the first full load. Until then setGrid only
        // changes the buttons.
        mSingleAdapter = null;
        mDoubleAdapter = null;

        mGridButton = (ImageButton) v.findViewById(R.id.cat_list_gridButton);
        // After switching mode, sort gives the adapter now attached the current sorted and
        // filtered list, because sort updates only the adapter of the active mode. Before data
        // loads, sort returns at once.
        mGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGrid(true);
                sort(UserPreferences.getInstance().getFilterSort(mGuid),UserPreferences.getInstance().getFilterFilter(mGuid),UserPreferences.getInstance().getFilterSubtitle());
            }
        });

        mListButton = (ImageButton) v.findViewById(R.id.cat_list_listButton);
        mListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGrid(false);
                sort(UserPreferences.getInstance().getFilterSort(mGuid),UserPreferences.getInstance().getFilterFilter(mGuid),UserPreferences.getInstance().getFilterSubtitle());
            }
        });

        mButtonPopular = (RadioButton) v.findViewById(R.id.btn_sort_popular);
        mButtonNewest = (RadioButton) v.findViewById(R.id.btn_sort_newest);
        mButtonAZ = (RadioButton) v.findViewById(R.id.btn_sort_alphabetical);
        // Clears all three sort radios and checks the tapped one by hand. It then calls
        // onCheckedChanged with the sort group, which saves the choice and re-sorts just as a
        // group change would.
        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonPopular.setChecked(false);
                mButtonNewest.setChecked(false);
                mButtonAZ.setChecked(false);
                ((RadioButton)v).setChecked(true);
                onCheckedChanged((RadioGroup)mFilterLayout.findViewById(R.id.grp_sort),v.getId());
            }
        };
        mButtonPopular.setOnClickListener(menuClick);
        mButtonNewest.setOnClickListener(menuClick);
        mButtonAZ.setOnClickListener(menuClick);
        mButtonSeasonAll = (RadioButton) v.findViewById(R.id.btn_season_all);
        mButtonOnAir = (RadioButton) v.findViewById(R.id.btn_season_onair);
        mButtonPast = (RadioButton) v.findViewById(R.id.btn_season_past);
        View.OnClickListener menuClickSeason = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonSeasonAll.setChecked(false);
                mButtonOnAir.setChecked(false);
                mButtonPast.setChecked(false);
                ((RadioButton)v).setChecked(true);
                onCheckedChanged((RadioGroup)mFilterLayout.findViewById(R.id.grp_season),v.getId());
            }
        };
        mButtonSeasonAll.setOnClickListener(menuClickSeason);
        mButtonOnAir.setOnClickListener(menuClickSeason);
        mButtonPast.setOnClickListener(menuClickSeason);
        // Looked up after the click listeners above are created; those listeners read
        // mFilterLayout only when clicked, by which time it is set.
        mFilterLayout = (TableLayout) v.findViewById(R.id.filter_layout);
        mTrendFilterLayout = (TableLayout) v.findViewById(R.id.trending_filter_layout);
        mFilterShade = (ImageView) v.findViewById(R.id.cat_list_shade);

        mFilterTitleRow = (TableRow) v.findViewById(R.id.row_filter_title);
        mFilterContentRow = (TableRow) v.findViewById(R.id.row_filter_content);

        // The shade stays hidden until the panel is dragged and is hidden again when a close
        // animation ends.
        mFilterShade.setVisibility(View.GONE);

        // All three groups report to onCheckedChanged. It saves sort and season choices per
        // category, saves the subtitle choice once for all categories, and re-sorts.
        RadioGroup bannercategoryoptions = (RadioGroup) mFilterLayout.findViewById(R.id.grp_sort);
        bannercategoryoptions.setOnCheckedChangeListener(this);
        bannercategoryoptions = (RadioGroup)mFilterLayout.findViewById(R.id.grp_season);
        bannercategoryoptions.setOnCheckedChangeListener(this);
        bannercategoryoptions = (RadioGroup)mFilterLayout.findViewById(R.id.grp_subtitle);
        bannercategoryoptions.setOnCheckedChangeListener(this);

        mSortButton = (RelativeLayout) v.findViewById(R.id.sortbutton_layout);
        mSortArrow = (ImageView) v.findViewById(R.id.sortbutton_arrow);
        mSortButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            // 필터 버튼을 눌렀을 때를 처리하는 부분
                if(mFilterLayout.getLayoutParams().height == 0) {   //필터 레이아웃이 열려있지 않다면
                    // mIsDragStart makes the next touch only record the drag start. Refresh is
                    // disabled so a pull inside the opening panel does not reload the list.
                    mIsOpened = true;
                    mIsDragStart = true;
                    mRefreshLayout.setEnabled(false);
                    animateSearchDialog(30);    //열어주고
                    ViewGroup.LayoutParams params = mSortFilterLayout.getLayoutParams();    //필터 레이아웃을 붙박이로 만든다
                    params.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
                    mSortFilterLayout.setLayoutParams(params);
                } else {
                    mIsOpened = false;
                    mIsDragStart = true;
                    // Closing goes through the OPEN-type step. Its step shrinks each frame, and
                    // the close ends when the height reaches 0, which restores the bar height and
                    // the arrow.
                    mRefreshLayout.setEnabled(true);
                    animateSearchDialog(-30);
                }
            }
        });

        // Grid is the starting mode. No adapter exists yet, so this only sets the buttons and
        // mGridOn on the UI thread.
        setGrid(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows are handled only in list mode. The tapped show's guid, episode id
                // and page offset are broadcast, so the activity can open it.
                if (mGridOn)
                    return;

                Show show = (Show) mSingleAdapter.getItem(position);
                Intent intent = new Intent("start.fragment.openShow");
                intent.putExtra("guid", show.getGuid());
                intent.putExtra("episodeId", show.EpisodeId);
                intent.putExtra("from",show.From);
                ODKLog.v("GUID13", "guid: " + show.getGuid());
                getActivity().sendBroadcast(intent);
            }
        });

        // Disabled until configurationList ends, so no sort or mode switch runs before the
        // adapters hold data.
        mSortButton.setEnabled(false);
        mGridButton.setEnabled(false);
        mListButton.setEnabled(false);

        mlRefreshTimeout = 0;
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Movie categories have no list mode and a shorter panel, because their filter rows are
        // hidden.
        if(isMovieCategory())
        {
            mListButton.setVisibility(View.GONE);
            SEARCH_DIALOG_HEIGHT = 80;
        }

        // paging
        getActivity().registerReceiver(mReceiverPaging, new IntentFilter("android.ondemandkorea.com.pageadd"));

        ODKLog.d(TAG,"CATEGORY LISTING RESUME!!! " + mCatName + ", " + mGuid);

        // Loads only once per view. A response cached under mGuid goes straight to setupList;
        // otherwise a network load starts. The paging receiver registered above is removed in
        // onPause, so paging broadcasts count only while resumed.
        if(!mIsLoadData)
        {
            mIsLoadData = true;
            JSONObject object = (JSONObject) DataManager.getInstance().getData(mGuid);
            if(object == null)
                getListing();
            else
                setupList(object);
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onPause from failing then.
        try
        {
            getActivity().unregisterReceiver(mReceiverPaging);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread because it changes views. When the chosen adapter is still null, only
     * the buttons and mGridOn change, and configurationList later attaches the adapter that
     * matches mGridOn. The visible button always switches to the other mode.
     */
    private void setGrid(final boolean bIsGrid) {

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (bIsGrid) {
                    if (mDoubleAdapter != null) {
                        mListView.setAdapter(mDoubleAdapter);
                    }
                    mGridButton.setVisibility(View.GONE);

                    mListButton.setVisibility(View.VISIBLE);
                } else {
                    if (mSingleAdapter != null) {
                        mListView.setAdapter(mSingleAdapter);
                    }

                    mGridButton.setVisibility(View.VISIBLE);

                    mListButton.setVisibility(View.GONE);
                }

                mGridOn = bIsGrid;
            }
        });
    }

    /**
     * Brings the panel in line with the saved preferences and the allowed sorts. The label follows
     * the saved sort even when that sort is not allowed. A radio is checked only when it is
     * enabled and matches, and bRadioSelected keeps at most one checked. Example: with POPULAR and
     * RECENT allowed and RECENT saved, alphabetical is disabled and newest is checked.
     */
    private void setSortDialog()
    {
        int nSortType = UserPreferences.getInstance().getFilterSort(mGuid);
        if(nSortType == Defines.SORT_POPULAR) {
            mtxtSortText.setText(getResources().getString(R.string.sort_popular));
        } else if (nSortType == Defines.SORT_RECENT) {
            mtxtSortText.setText(getResources().getString(R.string.sort_newest));
        } else if (nSortType == Defines.SORT_ALPHABETICAL) {
            mtxtSortText.setText(getResources().getString(R.string.sort_alphabetical));
        } else if (nSortType == Defines.SORT_DEFAULT) {
            mtxtSortText.setText(getResources().getString(R.string.sort_default));
        }
        //현 카테고리에서 지원되는 Sort 기능들
        boolean bRadioSelected = false;
        RadioButton radBtn = (RadioButton) (mFilterLayout.findViewById(R.id.btn_sort_popular));
        radBtn.setChecked(false);
        radBtn.setEnabled((mAllowedSortType & Defines.SORT_POPULAR) > 0 ? true : false);
        if(!bRadioSelected && radBtn.isEnabled() && nSortType == Defines.SORT_POPULAR)
        {
            ODKLog.d("UserPref","SET 1");
            radBtn.setChecked(true);
            bRadioSelected = true;
        }
        radBtn = (RadioButton) (mFilterLayout.findViewById(R.id.btn_sort_newest));
        radBtn.setChecked(false);
        radBtn.setEnabled((mAllowedSortType & Defines.SORT_RECENT) > 0 ? true : false);
        if(!bRadioSelected && radBtn.isEnabled() && nSortType == Defines.SORT_RECENT)
        {
            ODKLog.d("UserPref","SET 2");
            radBtn.setChecked(true);
            bRadioSelected = true;
        }
        radBtn = (RadioButton) (mFilterLayout.findViewById(R.id.btn_sort_alphabetical));
        radBtn.setChecked(false);
        radBtn.setEnabled((mAllowedSortType & Defines.SORT_ALPHABETICAL) > 0 ? true : false);
        if(!bRadioSelected && radBtn.isEnabled() && nSortType == Defines.SORT_ALPHABETICAL)
        {
            ODKLog.d("UserPref","SET 3");
            radBtn.setChecked(true);
            bRadioSelected = true;
        }

        // Season radios follow the saved filter. A saved value outside the three known ones leaves
        // all of them unchecked and the filter label unchanged.
        int nFilterType = UserPreferences.getInstance().getFilterFilter(mGuid);
        final RadioButton nRadBtn_All = (RadioButton) (mFilterLayout.findViewById(R.id.btn_season_all));
        final RadioButton nRadBtn_OnAir = (RadioButton) (mFilterLayout.findViewById(R.id.btn_season_onair));
        final RadioButton nRadBtn_Past = (RadioButton) (mFilterLayout.findViewById(R.id.btn_season_past));
        nRadBtn_All.setChecked(false);
        nRadBtn_OnAir.setChecked(false);
        nRadBtn_Past.setChecked(false);
        if (nFilterType == Defines.FILTER_SEASON_ALL) {
            mtxtFilterText.setText(getResources().getString(R.string.sort_all_release));
            nRadBtn_All.setChecked(true);
        } else if ( nFilterType == Defines.FILTER_SEASON_CURRENT) {
            mtxtFilterText.setText(getResources().getString(R.string.sort_on_air));
            nRadBtn_OnAir.setChecked(true);
        } else if (nFilterType == Defines.FILTER_SEASON_PAST) {
            mtxtFilterText.setText(getResources().getString(R.string.sort_past_season));
            nRadBtn_Past.setChecked(true);
        }

        // The grid and list buttons are found through the activity's view tree and share the
        // season radios' enabled state.
        final ImageButton gridButton = (ImageButton)getActivity().findViewById(R.id.cat_list_gridButton);
        final ImageButton listButton = (ImageButton)getActivity().findViewById(R.id.cat_list_listButton);

        // getListing resets mAllowedFilter to 0 and setupList sets it to 1. So these controls are
        // disabled from the start of a load until enabledSort is read.
        if ( mAllowedFilter == 0 ) {
            nRadBtn_All.setEnabled(false);
            nRadBtn_OnAir.setEnabled(false);
            nRadBtn_Past.setEnabled(false);
            gridButton.setEnabled(false);
            listButton.setEnabled(false);

        } else {
            nRadBtn_All.setEnabled(true);
            nRadBtn_OnAir.setEnabled(true);
            nRadBtn_Past.setEnabled(true);
            gridButton.setEnabled(true);
            listButton.setEnabled(true);
        }

        if(isMovieCategory())
        {
            // 필터 정보 안보이게
            mFilterContentRow.setVisibility(View.GONE);
            mFilterTitleRow.setVisibility(View.GONE);
        }



    }

    /**
     * Resets allowed sorts, the filter flag and the page offset, then refreshes the panel so every
     * option shows as disabled. This reset runs even while a load is in progress; mGettingListing
     * only skips sending a second request.
     */
    private void getListing()
    {
        mErrorFragment.setVisibility(View.GONE);

        mAllowedSortType = 0;
        mAllowedFilter = 0;
        mPage = 0;

        setSortDialog(); // clear sort dialog
        mSortButton.setEnabled(false);
        mGridButton.setEnabled(false);
        mListButton.setEnabled(false);

        ODKLog.d(TAG,"getListng " + mGuid);

        if(mGettingListing) return;
        mGettingListing = true;

        // setRefreshing is posted to the layout's queue, so the spinner is set when that queue
        // runs rather than during this call.
        mRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mRefreshLayout.setRefreshing(true);
            }
        });

        if ( mRefreshLayout.isShown()) {
            ODKLog.v(TAG, "SHOW");
        }else{
            ODKLog.v(TAG, "NOT SHOW");
        }



        // The category is requested by guid alone. setupList reads "enabledSort" and "data" from
        // the reply.
        SafeJSONObject params = new SafeJSONObject();
        params.put("id", mGuid);

        NetworkManager.post(getActivity(), TAG, "/category", params, new NetworkInterface()
        {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply is cached before the isAdded check, so one that arrives after the
                // fragment has left its activity still fills DataManager for a later load of this
                // guid.
                DataManager.getInstance().setData(mGuid,response);
                if(CategoryListingFragment.this == null || isAdded() == false) return;
                setupList(response);
            }

            @Override
            public void onError(VolleyError error)
            {
                // Both failure paths clear the load flag, stop the spinner and show the error
                // view; its retry calls getListing again.
                mGettingListing = false;
                mRefreshLayout.setRefreshing(false);
                mErrorFragment.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(JSONObject response) {
                mGettingListing = false;
                mRefreshLayout.setRefreshing(false);
                mErrorFragment.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the list from a "/category" response. Allowed sorts are read first and
     * mAllowedFilter is set to 1. Then either the category's own "data" is parsed, or, when there
     * is an alternative program id, its first episode page is requested and parsed in the
     * callback.
     */
    private void setupList(JSONObject object)
    {
        ODKLog.d("hyp_test", "getListing: " + object.toString());
        mContentList.clear();

        try
        {
            // A missing enabledSort object or key throws here and goes to the catch below, which
            // shows the error view.
            configurationSort(object.getJSONObject("enabledSort"));
            mAllowedFilter = 1;
            setSortDialog();

            // The first page is posted without "from" or "size". A reply of 20 or more items
            // counts as more to come and adds a ListingWait row. mPage moves from 0 to 20 whatever
            // the reply size, so a later paging request starts at 20.
            if(mAlternativeProgramId != null && !mAlternativeProgramId.isEmpty())
            {
                SafeJSONObject params = new SafeJSONObject();
                params.put("id", mAlternativeProgramId);

                NetworkManager.post(getActivity(), TAG, "/program", params, new NetworkInterface()
                {
                    @Override
                    public void onSuccess(JSONObject response)
                    {
                        try{
                            JSONArray dataArray = response.getJSONArray("data");
                            configurationList(TYPE_EPISODE, response.getJSONArray("data"), dataArray.length() >= 20);
                            mPage += 20;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // Any parse error, including a missing "data" key, is handled the same
                            // way as a failed request.
                            onFailure(response);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {onFailure(null);}

                    @Override
                    public void onFailure(JSONObject response) {
                        mGettingListing = false;
                        mRefreshLayout.setRefreshing(false);
                        mErrorFragment.setVisibility(View.VISIBLE);
                    }
                });
            }
            else
            {
                configurationList(TYPE_PROGRAM, object.getJSONArray("data"));
            }
        }
        catch (Exception e)
        {
            // A response without its fields ends the load as a failed one does.
            mGettingListing = false;
            mRefreshLayout.setRefreshing(false);
            mErrorFragment.setVisibility(View.VISIBLE);
            ODKLog.d(TAG, "EXCEPTION HANDLING LIST FETCHING");
            ODKLog.d(TAG, e.getLocalizedMessage());
            ODKLog.d(TAG, "error :" + "");
            e.printStackTrace();
        }
    }

    /**
     * Every flag is read with getBoolean, so a missing key throws and setupList shows the error
     * view. Movie categories also get SORT_DEFAULT, which sort turns into the free/plus grouping.
     * Example: popular true, recent true, alphabetical false and daily false on a non-movie guid
     * give SORT_POPULAR | SORT_RECENT.
     */
    private void configurationSort(JSONObject sort) throws Exception
    {
        mAllowedSortType = 0;

        if ( sort.getBoolean("popular")) {
            mAllowedSortType |= Defines.SORT_POPULAR;
        }
        if ( sort.getBoolean("recent")) {
            mAllowedSortType |= Defines.SORT_RECENT;
        }
        if ( sort.getBoolean("alphabetical")) {
            mAllowedSortType |= Defines.SORT_ALPHABETICAL;
        }
        if ( sort.getBoolean("daily")) {
            mAllowedSortType |= Defines.SORT_DAILY;
        }

        if(isMovieCategory())
        {
            mAllowedSortType |= Defines.SORT_DEFAULT;
        }
    }

    /**
     * Default for the "/category" path: no wait row, and the adapters' lists are replaced rather
     * than extended.
     */
    private void configurationList(int type,JSONArray dataArray) throws Exception
    {
        configurationList(type,dataArray,false);
    }

    private void configurationList(int type,JSONArray dataArray,boolean bIsWait) throws Exception
    {
        configurationList(type,dataArray,bIsWait,false);
    }

    /**
     * Parses each entry into a Show and appends it to mContentList. A copy of the whole list, plus
     * an optional ListingWait row, goes to the adapters; on a full load the saved sort and filter
     * are applied again. Every key read without a has check is required, and a missing one throws
     * to the caller before any adapter changes.
     */
    private void configurationList(int type,JSONArray dataArray,boolean bIsWait,boolean bPaging) throws Exception
    {

        int count = dataArray.length();

        // Counts entries within this call only, so trending ranks restart at 1 for each page.
        int trendingCount = 0;

        for(int i = 0; i < count; i++)
        {
            JSONObject data = dataArray.getJSONObject(i);

            Show item = new Show(data);
            // Each item keeps the page offset it was loaded at; the list click sends it as "from"
            // when the show opens.
            item.From = mPage;

            // Programs are keyed by their own id and have an empty EpisodeId. Episodes are keyed
            // by their program's id and keep their own id as EpisodeId.
            item.setGuid(data.getString(type == TYPE_PROGRAM ? "id" : "programId"));
            item.EpisodeId = type == TYPE_PROGRAM ? "" : data.getString("id");

            item.setTitle(data.getString("title"));
            item.setInformation(type == TYPE_PROGRAM ? data.getString("content") : data.getString("titleDescription"));
            item.setThumbnailUri(data.getString(type == TYPE_PROGRAM ? "posterUrl" : "thumbnailUrl"));

            if ( type == TYPE_PROGRAM) {
                String status = data.getString("status");

                // StatusCurrent is true when status is anything other than "current". sort's
                // season filter reads it that way: ON AIR removes items where it is true and PAST
                // removes items where it is false.
                item.StatusCurrent = status.compareTo("current") != 0;

                item.setNew(data.getBoolean("new"));
            }
            if (data.has("odkPlus")){
                item.setPlus(data.getInt("odkPlus"));
            }

            // plusOnly is read after odkPlus, so it wins when both are present. A JSON null gives
            // 0, and a value that cannot be read as an int is logged and leaves odkPlus's value.
            if ( data.has("plusOnly")) {
                try {
                    if ( data.isNull("plusOnly") ) {
                        item.setPlus(0);
                    } else {
                        item.setPlus(data.getInt("plusOnly"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            item.isPPV = false;
            item.ppvType = Show.PPVType.PPV_TYPE_NONE;
            // Only "premium" and "in_theater" mark an item as PPV. Any other ppvType, or no
            // ppvType, leaves PPV_TYPE_NONE.
            if(data.has("ppvType"))
            {
                String strPPV = data.getString("ppvType");
                if(strPPV.compareTo("premium") == 0)
                {
                    item.isPPV = true;
                    item.ppvType = Show.PPVType.PPV_TYPE_PREMIUM;
                }
                else if(strPPV.compareTo("in_theater")== 0)
                {
                    item.isPPV = true;
                    item.ppvType = Show.PPVType.PPV_TYPE_INTHEATER;
                }
            }

            // A missing duration counts as 0; a present but non-integer one throws.
            if(data.has("duration"))
            {
                ODKLog.d("HOTCLIPS","duraction2=" + data.getInt("duration"));
                item.Duration = data.getInt("duration");
            }
            else
            {
                item.Duration = 0;
            }


            // "en" sets bit 1, and "cn" or "tw" set bit 2; repeated codes do not change the mask.
            // Example: ["en","tw"] gives 3 and ["cn","tw"] gives 2. Episodes always get 0.
            int subtitle = 0;
            if ( type == TYPE_PROGRAM) {
                JSONArray subtitleArray = data.getJSONArray("availableSubtitles");
                int subtitleCount = subtitleArray.length();
                for(int j = 0; j < subtitleCount;j++)
                {
                    String subtitleType = subtitleArray.getString(j);

                    if(subtitleType.compareTo("en") == 0)
                        subtitle |= 1;
                    else if(subtitleType.compareTo("cn") == 0 || subtitleType.compareTo("tw") == 0)
                        subtitle |= 2;
                }
            }

            item.setSubtitle(subtitle);
            item.setDate(data.getString(type == TYPE_PROGRAM ? "latestDate" : "broadcastDate"));
            item.setEpisode(false);

            // Only the first four entries get a badge drawable. Later entries get no setTranding
            // call, and non-trending lists set 0.
            if(mIsTrending)
            {
                trendingCount++;
                switch (trendingCount) {
                    case 1:
                        item.setTranding(R.drawable.tranding_1);
                        break;
                    case 2:
                        item.setTranding(R.drawable.tranding_2);
                        break;
                    case 3:
                        item.setTranding(R.drawable.tranding_3);
                        break;
                    case 4:
                        item.setTranding(R.drawable.tranding_4);
                        break;
                    default:
                        break;
                }
            }
            else
            {
                item.setTranding(0);

            }

            // "recent" may be an empty string, which counts as 0; a non-numeric string throws.
            // Because this runs for every entry, the sort button's visibility follows the last
            // entry: shown when it has a sort object, hidden otherwise. An empty array leaves it
            // unchanged.
            if(data.has("sort")) {
                JSONObject sort = data.getJSONObject("sort");
                item.setDaily(sort.getInt("daily"));
                item.setPopular(sort.getInt("popular"));
                item.setRecent(sort.getString("recent").isEmpty() ? 0 : Integer.parseInt(sort.getString("recent")));
                item.setAlphabetical(sort.getInt("alphabetical"));

                mSortButton.setVisibility(View.VISIBLE);
            } else {
                //default
                mSortButton.setVisibility(View.INVISIBLE);
            }

            mContentList.add(item);
        }

        // The adapters never receive mContentList itself, only copies, so clearing or re-sorting
        // it does not change the adapters' lists directly.
        final ArrayList<Object> finalCopyedContentList = new ArrayList<>();
        finalCopyedContentList.addAll(mContentList);

        // The wait row goes last and carries the alternative program id, or mGuid when there is
        // none.
        if(bIsWait)
            finalCopyedContentList.add(new ListingWait(mAlternativeProgramId != null && !mAlternativeProgramId.isEmpty() ? mAlternativeProgramId : mGuid));


        // On the first load both adapters are built, from the same copy; on later loads each gets
        // its own copy through replaceList on the UI thread. Keeping both filled lets setGrid
        // switch modes at any time.
        if(!bPaging)
        {

            //기존에 있던 어댑터가 없다면 새로 만든다
            if(mDoubleAdapter == null)
            {
                ODKLog.d(TAG,"setup new adapter double");
                if(isMovieCategory())
                    mDoubleAdapter = new ListAdapterDouble(1, mInflater, finalCopyedContentList, getActivity());
                else
                    mDoubleAdapter = new ListAdapterDouble(mInflater, finalCopyedContentList, getActivity());
            }
            else
            {
                ODKLog.d(TAG,"replace adapter");
                final ArrayList<Object> doubleList = new ArrayList<>(finalCopyedContentList);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDoubleAdapter.replaceList(doubleList);
                        mDoubleAdapter.notifyDataSetChanged();
                    }
                });

            }

            if(mSingleAdapter == null)
            {
                ODKLog.d(TAG,"setup new adapter single");
                mSingleAdapter = new ListAdapterSingle(finalCopyedContentList,getActivity());
            }
            else
            {
                ODKLog.d(TAG,"replace single adapter + " + finalCopyedContentList.size() );
                final ArrayList<Object> singleList = new ArrayList<>(finalCopyedContentList);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSingleAdapter.replaceList(singleList);
                        mSingleAdapter.notifyDataSetChanged();
                    }
                });

            }

            // Attaching is posted to the main looper, so it runs after the replaceList calls
            // above, which have either run already or were queued earlier. It picks the adapter
            // for the current mode.
            Handler h = new Handler( Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(mGridOn) {
                            mListView.setAdapter(mDoubleAdapter);

                        } else {
                            mListView.setAdapter(mSingleAdapter);

                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }
        else
        {
            mListView.getFirstVisiblePosition();

            // Paging appends the new copy to each existing adapter through add; no adapter is
            // created on this path.
            if(mDoubleAdapter != null)
            {
                final ArrayList<Object> doubleList = new ArrayList<>(finalCopyedContentList);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDoubleAdapter.add(doubleList);
                        mDoubleAdapter.notifyDataSetChanged();
                    }
                });
            }

            if(mSingleAdapter != null)
            {
                final ArrayList<Object> singleList = new ArrayList<>(finalCopyedContentList);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSingleAdapter.add(singleList);
                        mSingleAdapter.notifyDataSetChanged();
                    }
                });
            }

            mListView.invalidateViews();
        }

        // The load is finished: flags are cleared and the controls are enabled. The saved sort
        // runs only when no wait row was added, so an episode list stays in server order with the
        // wait row last until a short final page triggers the sort over everything collected.
        mGettingListing = false;
        mRefreshLayout.setRefreshing(false);
        mSortButton.setEnabled(true);
        mGridButton.setEnabled(true);
        mListButton.setEnabled(true);

        if(bIsWait == false)
            sort(UserPreferences.getInstance().getFilterSort(mGuid),UserPreferences.getInstance().getFilterFilter(mGuid),UserPreferences.getInstance().getFilterSubtitle(),bIsWait);

        // Integer division keeps whole seconds.
        mlRefreshTimeout = System.currentTimeMillis() / 1000;
    }

    /**
     * Adapters draw only while the page is visible to the user. Those not created yet are skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(mDoubleAdapter != null)
                mDoubleAdapter.CanDraw = true;
            if(mSingleAdapter != null)
                mSingleAdapter.CanDraw = true;
        } else {
            if(mDoubleAdapter != null)
                mDoubleAdapter.CanDraw = false;
            if(mSingleAdapter != null)
                mSingleAdapter.CanDraw = false;

        }
    }

    /**
     * Decides the movie layout: no list mode, no filter rows, a shorter panel and the SORT_DEFAULT
     * grouping.
     */
    public boolean isMovieCategory()
    {
        return Utils.isMovie(mGuid);
    }

    /**
     * Orders shows in ascending order of the integer field for sortType. With an unknown type both
     * values stay 0, and Collections.sort, which is stable, keeps server order. Only Show items
     * may be compared; headers and wait rows are added after sorting. Example with SORT_DEFAULT:
     * plus values 1, 0, 1 sort to 0, 1, 1.
     */
    class ListingSorter implements Comparator<Object>
    {
      int sortType = 0;
      public void setSortType(int sortType) {this.sortType = sortType;}

      @Override
      public int compare(Object object1, Object object2)
      {
          int nValue1 = 0;
          int nValue2 = 0;

          Show lhs = (Show) object1;
          Show rhs = (Show) object2;

          switch(sortType)
          {
              case Defines.SORT_DAILY:
                  nValue1 = lhs.getDaily();
                  nValue2 = rhs.getDaily();
                  break;
              case Defines.SORT_POPULAR:
                  nValue1 = lhs.getPopular();
                  nValue2 = rhs.getPopular();
                  break;
              case Defines.SORT_RECENT:
                  nValue1 = lhs.getRecent();
                  nValue2 = rhs.getRecent();
                  break;
              case Defines.SORT_ALPHABETICAL:
                  nValue1 = lhs.getAlphabetical();
                  nValue2 = rhs.getAlphabetical();
                  break;
              case Defines.SORT_DEFAULT:
                  nValue1 = lhs.getPlus();
                  nValue2 = rhs.getPlus();
                  break;
          }

          if(nValue1 > nValue2) return 1;
          else if (nValue1 < nValue2) return -1;
          return 0;
      }
    }

    /**
     * True while a page request is in flight. Paging broadcasts are dropped until that request
     * ends, by success, parse error, error or failure.
     */
    private boolean mIsPaging = false;
    private void sort(int sortType,int filterType,int languageType)
    {
        sort(sortType,filterType,languageType,false);
    }


    /**
     * Loads the next 100 episodes when a paging broadcast names this fragment's alternative
     * program id. Broadcasts without an id or for another id are ignored, as are all broadcasts
     * when the category has no alternative program.
     */
    private BroadcastReceiver mReceiverPaging = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mIsPaging) return;
            String paging = intent.getStringExtra("categoryId");

            if(paging == null || paging.isEmpty()) return;
            if(mAlternativeProgramId == null || mAlternativeProgramId.isEmpty()) return;

            if(paging.compareTo(mAlternativeProgramId) != 0) return;
            mIsPaging = true;
            //paging
            ODKLog.d(TAG,"START PAGING");
            SafeJSONObject params = new SafeJSONObject();
            params.put("id",mAlternativeProgramId);
            // Example: after a first page of 20, "from" is "20". A full reply of 100 adds a new
            // wait row and moves mPage to 120. A shorter reply adds no wait row, so
            // configurationList applies the saved sort.
            params.put("from",String.valueOf(mPage));
            params.put("size","100");

            NetworkManager.post(getActivity(), TAG, "/program", params, new NetworkInterface()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    try{
                        JSONArray dataArray = response.getJSONArray("data");
                        configurationList(TYPE_EPISODE, response.getJSONArray("data"), dataArray.length() >= 100, true);
                        mPage += 100;
                        mIsPaging = false;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        mIsPaging = false;
                    }
                }

                @Override
                public void onError(VolleyError error) {mIsPaging = false;}

                @Override
                public void onFailure(JSONObject response) {mIsPaging = false;}
            });

        }
    };

    /**
     * Rebuilds the shown list from mContentList with the saved sort and season filter and swaps it
     * into the adapter of the current mode. Both adapters are expected to exist, which
     * configurationList's full load ensures.
     */
    private void sort(int sortType,int filterType,int languageType,boolean bIsWait)
    {
        ODKLog.d(TAG,"SORT: "+ sortType);
        // Nothing is loaded yet, so the adapters keep whatever they hold.
        if(mContentList == null || mContentList.size() == 0) return;
        ArrayList<Object> list = new ArrayList<Object>();

        ODKLog.d(TAG,"before searching -> count " + list.size());

        // SORT_DEFAULT builds the movie grouping. Items are ordered by plus value with 0 first,
        // under a free header (the PPV header in premium VOD categories). Outside premium VOD, a
        // plus header goes before the first item with plus 1. Example: plus 1, 0, 1 becomes free
        // header, the 0 item, plus header, then both 1 items.
        if(sortType == Defines.SORT_DEFAULT)
        {
            ArrayList<Object> orgData = new ArrayList<>();
            orgData.addAll(mContentList);

            ListingSorter sorter = new ListingSorter();
            sorter.setSortType(sortType);
            Collections.sort(orgData,sorter);

            Iterator<Object> iter = orgData.iterator();
            boolean isPlusAdded = false;

            ListingMovieHeader plusHeader = null;
            ListingMovieHeader freeHeader = null;

            if(Utils.isPremiumVOD(mGuid))
            {
               freeHeader = new ListingMovieHeader(getResources().getString(R.string.movie_ppv),false);
            }
            else
            {
               freeHeader = new ListingMovieHeader(getResources().getString(R.string.movie_free),false);
            }

            plusHeader = new ListingMovieHeader(getResources().getString(R.string.movie_plus),true);

            list.add(freeHeader);
            while(iter.hasNext())
            {
                Show item = (Show)iter.next();
                if(!isPlusAdded && item.getPlus() == 1 && !Utils.isPremiumVOD(mGuid))
                {
                    list.add(plusHeader);
                    isPlusAdded = true;
                }

                list.add(item);

                ODKLog.d(TAG,"ADDED ITEM");
            }
        }
        else
        {
            list.addAll(mContentList);
            ListingSorter sorter = new ListingSorter();
            sorter.setSortType(sortType);
            Collections.sort(list,sorter);
        }

        // Season filtering applies only outside movie categories. ON AIR keeps items whose status
        // was "current", and PAST keeps the rest.
        if(!isMovieCategory() && (filterType != Defines.FILTER_SEASON_ALL || languageType != Defines.FILTER_SUBTITLE_ALL))
        {
            Iterator<Object> iter = list.iterator();
          while(iter.hasNext())
          {
              Show item = (Show) iter.next();

              if(filterType == Defines.FILTER_SEASON_CURRENT && item.StatusCurrent == true)
              {
                  iter.remove();
              }
              else if(filterType == Defines.FILTER_SEASON_PAST && item.StatusCurrent == false)
              {
                  iter.remove();
              }
            }
        }

        ODKLog.d(TAG,"after searching -> count " + list.size());

        // The wait row is added after sorting and filtering, so it always stays last.
        if(bIsWait) {
            ODKLog.d(TAG,"ADDED WAIT");
            list.add(new ListingWait(mAlternativeProgramId != null && !mAlternativeProgramId.isEmpty() ? mAlternativeProgramId : mGuid));
        }

        final ArrayList<Object> finalSortedContentList = new ArrayList<>();
        finalSortedContentList.clear();
        finalSortedContentList.addAll(list);

        // Only the active mode's adapter gets the new list, which is why each mode switch calls
        // sort again.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mGridOn) {
                    mDoubleAdapter.replaceList(finalSortedContentList);
                    mListView.setAdapter(mDoubleAdapter);
                } else {
                    mSingleAdapter.replaceList(finalSortedContentList);
                    mListView.setAdapter(mSingleAdapter);
                }

            }
        });


    }

    /**
     * The list's touch listener works in two modes chosen by mIsOpened: with the panel closed,
     * vertical moves slide the tab bar and the sort bar; with it open, moves resize the panel.
     */
    private void initListViewEvent()
    {
        mIsOpened = false;

        mListView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //mIsOpened가 false일 때는 필터링 레이아웃이 닫혀있는 경우이므로
                //스크롤 시에 이너블 상태로 만들어, 스와이프를 가능하게 하는 부분
                if(!mIsOpened)
                {
                    // Only the main screen has a tab bar to slide; on other screens the list scrolls by itself.
                    if (!(getActivity() instanceof MainActivity)) return false;

                    float y = event.getRawY();

                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the start point and the activity, and converts TAP_HEIGHT to
                            // px. At density 2.0, 42 dp gives 84 px.
                            mStartPosition = mPrevPosition = y;
                            mMainActivity = (MainActivity) getActivity();
                            mMaxHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAP_HEIGHT, getResources().getDisplayMetrics());

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Adapters may draw again. Clearing mMainActivity makes the next move
                            // without a down event restart tracking from its own position.
                            mMainActivity = null;

                            if ( mDoubleAdapter != null ) mDoubleAdapter.CanDraw = true;
                            if ( mSingleAdapter != null ) mSingleAdapter.CanDraw = true;

                            break;
                        case MotionEvent.ACTION_MOVE:

                            // A move with no tracked start begins tracking here, so the first
                            // delta is 0 instead of a jump.
                            if(mMainActivity == null) {
                                mStartPosition = mPrevPosition = y;
                                mMainActivity = (MainActivity) getActivity();
                                mMaxHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TAP_HEIGHT, getResources().getDisplayMetrics());
                            }
                            // Positive when the finger moves down. The branches run in order. On a
                            // downward move a partly hidden sort bar is revealed first, then the
                            // tab bar slides within -mMaxHT to 0. On an upward move the tab bar
                            // slides first, then the sort bar is pushed up to -CLOSE_HEIGHT. Only
                            // when no branch applies does the list scroll.
                            float movedValue = y - mPrevPosition;

                            boolean isProcessed = true;
                            int nTabPos = mMainActivity.getTabPosition();
                            int CLOSE_HEIGHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEARCH_DIALOG_CLOSE_HEIGHT, getResources().getDisplayMetrics());

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mSortFilterLayout.getLayoutParams();


                            // Example: top margin -30 and a move of +50 gives 20, which is clamped
                            // to 0.
                            if(params.topMargin < 0 && movedValue > 0) //sort button이 잘려져 나와 있는 상태
                            {
                                params.topMargin += movedValue;
                                if(params.topMargin > 0) params.topMargin = 0;
                                mSortFilterLayout.setLayoutParams(params);

                                if ( mDoubleAdapter != null ) mDoubleAdapter.CanDraw = false;
                                if ( mSingleAdapter != null ) mSingleAdapter.CanDraw = false;
                            }
                            else if( ( movedValue < 0 && nTabPos > -mMaxHT ) || ( movedValue > 0  && nTabPos < 0  ) )
                            {
                                // Tab position runs between -mMaxHT and 0. setTabPosition gets the
                                // delta and the limit, and adapters stop drawing while the bar
                                // moves.
                                if(mMainActivity != null) mMainActivity.setTabPosition(movedValue, mMaxHT);
                                if ( mDoubleAdapter != null ) mDoubleAdapter.CanDraw = false;
                                if ( mSingleAdapter != null ) mSingleAdapter.CanDraw = false;
                            }
                            else if(movedValue < 0 && params.topMargin > -CLOSE_HEIGHT) //filter/sort btn이 메인탭안쪽으로 위치되어있는 상태에서 스크롤 하고 있을때
                            {
                                // Example: with CLOSE_HEIGHT 104 px, margin -40 and a move of -80
                                // give -120, which is clamped to -104.
                                params.topMargin += movedValue;
                                if(params.topMargin < -CLOSE_HEIGHT) params.topMargin = -CLOSE_HEIGHT;

                                mSortFilterLayout.setLayoutParams(params);
                                if ( mDoubleAdapter != null ) mDoubleAdapter.CanDraw = false;
                                if ( mSingleAdapter != null ) mSingleAdapter.CanDraw = false;

                            }
                            else {
                                if(mDoubleAdapter != null) mDoubleAdapter.CanDraw = true;
                                if(mSingleAdapter != null) mSingleAdapter.CanDraw = true;
                                // Returning false hands the move to the list so it scrolls
                                // normally.
                                isProcessed = false;
                            }


                            mPrevPosition = y;

                            // Returning true consumes the move, so the list does not scroll while
                            // a bar moves.
                            return isProcessed;
                    }

                    // Down, up and cancel return false, so the list still receives them.
                    mPrevPosition = y;
                    return false;
                }
                else if (mIsOpened)
                {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int action = event.getAction();

                    ViewGroup.LayoutParams params = mFilterLayout.getLayoutParams();

                    ODKLog.d(TAG,"POSITION: " + x + ", " + y);

                    // The first event after the panel opens or closes only records the start and
                    // is consumed.
                    if(mIsDragStart)
                    {
                        fStartX = x;
                        fStartY = y;
                        nStartHeight = params.height;
                        ODKLog.d(TAG,"DRAG START : " + fStartX + ", " + fStartY);
                        mIsDragStart = false;
                        return true;
                    }


                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing always closes the panel from wherever the drag left it, in
                            // -30 dp steps of the CLOSE type.
                            animateSearchDialog(-30, DIALOG_ANIMATION_TYPE_CLOSE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: start height 300 px and a finger 120 px above its start
                            // give 180 px. Dragging further up never takes the height below 0.
                            params.height = (int) (nStartHeight + (y - fStartY));
                            if ( params.height < 0 )
                                params.height = 0;
                            ODKLog.d(TAG,"DRAG INFO: " +  params.height + ", " + nStartHeight + ", " + y + ", " + fStartY);

                            mFilterLayout.setLayoutParams(params);

                            if(mFilterShade.getVisibility() != View.VISIBLE)
                                mFilterShade.setVisibility(View.VISIBLE);

                            break;
                    }
                }

                // Every event is consumed while the panel is open, so the list underneath does not
                // scroll.
                return true;
            }
        });
    }

    /**
     * Uses the OPEN type; the sort button calls it with +30 to open and -30 to close.
     */
    private void animateSearchDialog(int direction)
    {
        animateSearchDialog(direction,DIALOG_ANIMATION_TYPE_OPEN);
    }

    /**
     * Adds one step in dp, converted to px, to the panel height and schedules the next step until
     * a bound is reached. Arrow, shade, refresh and bar height are updated only when the height
     * reaches 0 or the full height.
     */
    private void animateSearchDialog(final int direction_dp, final int type)
    {
        // Steps are chained through delayed posts, so a step may fire after the fragment is
        // detached; the chain stops then, because getResources would fail.
        if (!isAdded())
            return;
        int direction =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, direction_dp, getResources().getDisplayMetrics());

        final ViewGroup.LayoutParams searchDialogParams = mFilterLayout.getLayoutParams();
        searchDialogParams.height += direction;
        if(searchDialogParams.height < 0) searchDialogParams.height = 0;

        final int ht_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEARCH_DIALOG_HEIGHT, getResources().getDisplayMetrics());

        // Only opening is capped at full height; a close step may start above it after a drag past
        // full height.
        if(searchDialogParams.height > ht_px && type == DIALOG_ANIMATION_TYPE_OPEN)
            searchDialogParams.height = ht_px;


        mFilterLayout.setLayoutParams(searchDialogParams);

        // Continues while the height is above 0 and not yet at full height, or at full height
        // during a close.
        if (searchDialogParams.height != 0 && (searchDialogParams.height != ht_px || type == DIALOG_ANIMATION_TYPE_CLOSE)) {
            final float fCurrent = searchDialogParams.height;

            // next animation step after one frame
            new android.os.Handler().postDelayed(new Runnable() {
                public void run() {
                    // Above full height the step keeps its size. Otherwise it shrinks to 90%,
                    // truncated: 30, 27, 24, 21, 18, 16, 14. At density 1 an open runs 30, 57, 81,
                    // 102, 120, 136, 150, then 162 clamped to 158 dp; a movie panel goes 30, 57,
                    // then 81 clamped to 80. A close from 158 runs 128, 101, 77, 56, 38, 22, 8,
                    // then 0.
                    if(fCurrent > ht_px)
                        animateSearchDialog(direction_dp, type);
                    else
                        animateSearchDialog((int)(direction_dp * 0.9), type);
                }
            }, 16);
        } else {
            // Closed: shade and listeners go back to their closed state, so the touch listener
            // slides the bars again.
            if(searchDialogParams.height == 0)
            {
                mSortArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_down));
                mFilterShade.setVisibility(View.GONE);
                mIsOpened = false;
                mIsDragStart = true;
                mListView.setEnabled(true);
                mRefreshLayout.setEnabled(true);

                // Undoes the WRAP_CONTENT set by the sort button when opening, returning the bar
                // to its fixed height.
                ViewGroup.LayoutParams params_sf = mSortFilterLayout.getLayoutParams();
                params_sf.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SEARCH_DIALOG_CLOSE_HEIGHT, getResources().getDisplayMetrics());
                mSortFilterLayout.setLayoutParams(params_sf);

            }
            else if(searchDialogParams.height == ht_px)
            {
                // Fully open: arrow up, and refresh stays off while the panel covers the list.
                mSortArrow.setImageDrawable(getResources().getDrawable(R.drawable.filter_arrow_up));
                mRefreshLayout.setEnabled(false);
            }

        }
    }

    /**
     * Saves the choice of the group that changed and re-sorts with all saved choices. Sort and
     * season are stored under mGuid, and subtitle once for all categories. Each option's typeface
     * is first reset to normal.
     */
    @Override
    public void onCheckedChanged(RadioGroup group,int checkedId)
    {
        // The sort button handlers look the group up by id, which may return null.
        if(group == null) return;

        // An unknown id leaves the preference as it was, but the list is still re-sorted.
        if ( group.getId() == R.id.grp_sort ) {
            for(int i=0; i<group.getChildCount();i++) {
                if(group.getChildAt(i) instanceof RadioButton)
                    ((RadioButton) group.getChildAt(i)).setTypeface(Typeface.create((String)null, Typeface.NORMAL));
            }
            switch(checkedId) {
                case R.id.btn_sort_popular :
                    UserPreferences.getInstance().setFilterSort(mGuid,Defines.SORT_POPULAR);
                    mtxtSortText.setText(getResources().getString(R.string.sort_popular));
                    break;
                case R.id.btn_sort_newest :
                    UserPreferences.getInstance().setFilterSort(mGuid,Defines.SORT_RECENT);
                    mtxtSortText.setText(getResources().getString(R.string.sort_newest));
                    break;
                case R.id.btn_sort_alphabetical :
                    UserPreferences.getInstance().setFilterSort(mGuid,Defines.SORT_ALPHABETICAL);
                    mtxtSortText.setText(getResources().getString(R.string.sort_alphabetical));
                    break;
            }
        } else if ( group.getId() == R.id.grp_season ) {
            for(int i=0; i<group.getChildCount();i++) {
                if(group.getChildAt(i) instanceof RadioButton)
                    ((RadioButton) group.getChildAt(i)).setTypeface(Typeface.create((String)null, Typeface.NORMAL));
            }
            switch(checkedId) {
                case R.id.btn_season_all :
                    ODKLog.d(TAG, "SORT FILTER: ALL");
                    UserPreferences.getInstance().setFilterFilter(mGuid,Defines.FILTER_SEASON_ALL);
                    mtxtFilterText.setText(getResources().getString(R.string.sort_all_release));
                    break;
                case R.id.btn_season_onair :
                    ODKLog.d(TAG, "SORT FILTER: OnAir");
                    UserPreferences.getInstance().setFilterFilter(mGuid,Defines.FILTER_SEASON_CURRENT);
                    mtxtFilterText.setText(getResources().getString(R.string.sort_on_air));
                    break;
                case R.id.btn_season_past :
                    ODKLog.d(TAG, "SORT FILTER: PAST");
                    UserPreferences.getInstance().setFilterFilter(mGuid,Defines.FILTER_SEASON_PAST);
                    mtxtFilterText.setText(getResources().getString(R.string.sort_past_season));
                    break;
            }
        } else if ( group.getId() == R.id.grp_subtitle ) {
            // This loop casts every child, so the subtitle group must contain only RadioButtons;
            // the other two groups skip children of other types.
            for(int i=0; i<group.getChildCount();i++) {
                ((RadioButton) group.getChildAt(i)).setTypeface(Typeface.create((String)null, Typeface.NORMAL));
            }
            switch(checkedId) {
                case R.id.btn_subtitle_all :
                    UserPreferences.getInstance().setFilterSubtitle(Defines.FILTER_SUBTITLE_ALL);
                    break;
                case R.id.btn_subtitle_eng :
                    UserPreferences.getInstance().setFilterSubtitle(Defines.FILTER_SUBTITLE_ENGLISH);
                    break;
                case R.id.btn_subtitle_china :
                    UserPreferences.getInstance().setFilterSubtitle(Defines.FILTER_SUBTITLE_CHINESE);
                    break;
            }

        }
        ODKLog.d("UserPref","HERE 2");
        // Re-sorts using the stored values just written, so the list, labels and preferences
        // agree.
        sort(UserPreferences.getInstance().getFilterSort(mGuid),UserPreferences.getInstance().getFilterFilter(mGuid),UserPreferences.getInstance().getFilterSubtitle());

    }

    public void onSort(int type) {

    }

    @Override
    public void update() {

    }

    /**
     * Reloads from the network; the DataManager cache is not read on retry.
     */
    @Override
    public void onRetry() {
        getListing();
    }
}
