/*
 * Shows the home screen as one scrolling list built from a listing JSON: banner, recommendation
 * and continue-watching rows, then a header, some shows and a footer for each category. Data
 * reaches setupList from two places: the cached "HOME" JSON at first display, or getListing, which
 * posts to the server and caches the reply under that key. setupList rebuilds mVisibleList and
 * hands it to ListAdapterDouble. Broadcast receivers, registered in onResume and removed in
 * onPause, react to banner touches and continue-watching changes, and a Handler rotates banners
 * every BANNER_TIME ms while the fragment is resumed. mGettingListing allows one listing request
 * at a time and is cleared by setupList or by the failure callbacks.
 */
package com.melderia.android.fragment.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.melderia.android.Categories;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.activity.MainActivity;
import com.melderia.android.activity.SingleCategoryActivity;
import com.melderia.android.common.BannerManager;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.DataManager;
import com.melderia.android.common.Information;
import com.melderia.android.common.ODKLog;
import com.melderia.android.listadapter.ListAdapterDouble;
import com.melderia.android.listcomponent.ListViewItemContinueWatching;
import com.melderia.android.model.ListItemCategory;
import com.melderia.android.model.ListingBanner;
import com.melderia.android.model.ListingCW;
import com.melderia.android.model.ListingFooter;
import com.melderia.android.model.ListingHeader;
import com.melderia.android.model.ListingRecommend;
import com.melderia.android.model.Show;
import com.melderia.android.model.cache.CacheManager;
import com.melderia.android.model.response.Category;
import com.melderia.android.model.response.Recommend;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.network.v2.HTTPHeader;
import com.melderia.android.network.v2.ODKService;
import com.melderia.android.network.v2.ServiceGenerator;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hosting activity must implement OnMoreListener; onAttach enforces this. Taps on ordinary
 * category headers are reported through that listener.
 */
public class HomeListingFragment extends Fragment implements UpdateableFragment, ErrorFragment.OnRetryListener
{
	private static final String TAG = "HomeListingFragment";
	
	private LayoutInflater mInflater = null;
	private ListView mListView;
	/**
	 * Flat row list for the adapter, mixing ListingBanner, ListingRecommend, ListingCW,
	 * ListingHeader, Show and ListingFooter objects; setupList clears and refills it in place.
	 */
	private ArrayList<Object> mVisibleList = new ArrayList<Object>();

	/**
	 * Categories in the order they appear in the JSON. They drive the header, show and footer rows
	 * and the category-id lookup on a header tap.
	 */
	private ArrayList<CategoryInfo> mContentCategories = new ArrayList<CategoryInfo>();
	/**
	 * Shows per category, keyed by display title. setupList never clears this map, so entries from
	 * earlier loads remain; only titles listed in mContentCategories are read. Two categories with
	 * the same title share one entry, and the later one wins.
	 */
	private HashMap<String, ArrayList<Show>> mContentList = new HashMap<String, ArrayList<Show>>();
	private ListAdapterDouble mAdapter = null;
	OnMoreListener mMoreListener;
	
	private ErrorFragment mErrorFragment;
	private SwipeRefreshLayout mRefreshLayout;
	private boolean mInitialLoading = false;
	
	/**
	 * Raw Y of the previous touch event, so each move yields the distance since the last event.
	 */
	private float mPrevPosition;
	private MainActivity mMainActivity;
	/**
	 * Travel of the tab bar in pixels, 42dp scaled by display density; at density 3.0 this is 126
	 * px, and the tab position runs from -126 (hidden) to 0 (shown).
	 */
	private int mMaxHT;
	/**
	 * Titles of the recommendation and trending categories from the last parse; header taps are
	 * compared against them.
	 */
	private String mRecommendedName;
	private String mTrandingName = "Trending";
	/**
	 * True while a listing request is outstanding; getListing skips new requests until setupList
	 * or a failure callback resets it.
	 */
	private boolean mGettingListing = false;

	/**
	 * Called when the pager shows or hides this page; on show, "Home" is recorded as the tracked
	 * screen name and as the last main screen.
	 */
	@Override
	public void setMenuVisibility(boolean visible)
	{
		super.setMenuVisibility(visible);
		
		if (visible)
		{
			FirebaseAnalyticLog.getInstance().trackScreenName("Home");
			FirebaseAnalyticLog.getInstance().lastMainScreen = "Home";
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Registered on every resume and removed in onPause, so these broadcasts reach the
		// fragment only while it is resumed.
		getActivity().registerReceiver(homeListingFragmantReceiver, new IntentFilter("android.ondemandkorea.com.touchbanner"));
		getActivity().registerReceiver(continueWatchingChangedReceiver, new IntentFilter("android.ondemandkorea.com.continueWatchingChanged"));
		getActivity().registerReceiver(continueWatchingNotChangedReceiver, new IntentFilter("android.ondemandkorea.com.continueWatchingNotChanged"));
		getActivity().registerReceiver(continueWatchingRefreshReceiver, new IntentFilter("android.ondemandkorea.com.continueWatchingRefresh"));
		getActivity().registerReceiver(continueWatchingSpreadReceiver, new IntentFilter("com.onedmandkorea.pressed_more"));
		getActivity().registerReceiver(continueWatchShowedReceiper, new IntentFilter("com.ondemandkorea.cw_showed"));
		
		// Starts banner rotation; bannerRunnable re-posts itself after each step.
		bannerHandler.postDelayed(bannerRunnable, BANNER_TIME);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Any unregister failure is caught and printed; banner rotation is still stopped after it.
		try
		{
			getActivity().unregisterReceiver(homeListingFragmantReceiver);
			getActivity().unregisterReceiver(continueWatchingChangedReceiver);
			getActivity().unregisterReceiver(continueWatchingNotChangedReceiver);
			getActivity().unregisterReceiver(continueWatchingRefreshReceiver);
			getActivity().unregisterReceiver(continueWatchingSpreadReceiver);
			getActivity().unregisterReceiver(continueWatchShowedReceiper);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		bannerHandler.removeCallbacks(bannerRunnable);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ODKLog.d(TAG, "onCreateView");
		
		View v = inflater.inflate(R.layout.fragment_home_listing, container, false);

		// Reuses the ErrorFragment already held by the child fragment manager if one exists,
		// otherwise creates one.
		FragmentManager manager = getChildFragmentManager();
		mErrorFragment = (ErrorFragment)manager.findFragmentById(R.id.fragment_error);
		if(mErrorFragment == null)
		{
			mErrorFragment = new ErrorFragment();
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_error, mErrorFragment);
		}
		// The error view stays hidden until a request fails; its retry button leads to onRetry,
		// which calls getListing.
		mErrorFragment.setListener(this);
		mErrorFragment.setVisibility(View.GONE);

		mRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.home_swipeRefreshLayout);
		mRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mRefreshLayout.setRefreshing(false);
		// A pull always goes to the network; while a request is already running, getListing
		// ignores the pull and the spinner stays until that request ends.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				getListing();
			}
		});

		mMaxHT = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
		
		mListView = (ListView)v.findViewById(R.id.home_listContainer);
		// Only header rows react, recognised by a hidden item_type text of "header". The title
		// decides the action: the recommendation header does nothing, the trending header opens
		// SingleCategoryActivity with guid "2" and the trending flag, and any other notifies
		// mMoreListener and switches MainActivity to the page of each category with that name.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> p, View view, int pos, long id)
			{
				TextView categoryName = (TextView)view.findViewById(R.id.headerTitle);
				TextView type = (TextView)view.findViewById(R.id.item_type);

				if (type.getText().toString().equals("header"))
				{
					String name = categoryName.getText().toString();

					TextView rankView = (TextView)view.findViewById(R.id.item_position);
					ODKLog.d(TAG, "HEADER POSITION " + rankView.getText().toString());

					if (name.equals(mRecommendedName)) return;
					
					if (name.equals(mTrandingName))
					{
						Intent intent = new Intent(getActivity(), SingleCategoryActivity.class);
						intent.putExtra("name", mTrandingName);
						intent.putExtra("guid", "2");
						intent.putExtra("trending", true);
						startActivity(intent);
					}
					else
					{
						mMoreListener.onMoreSelected(name);
						for (CategoryInfo info : mContentCategories)
						{
							if (info.categoryName.equals(name))
							{
								((MainActivity)getActivity()).changePageByCategoryId(info.categoryId);
							}
						}
					}
				}
			}
		});
		// Vertical drags slide the tab bar until it is fully shown or hidden
		mListView.setOnTouchListener(new View.OnTouchListener()
		{
		    @Override
		    public boolean onTouch(View v, MotionEvent e)
		    {
		        float currentY;
		        float touchDistance;
		        int tabPosition;
		        boolean consumed = false;

		        // Raw screen Y is used so the value does not shift as the list itself moves under
		        // the finger.
		        currentY = e.getRawY();

		        switch (e.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		                // A new gesture seeds the previous Y and caches the activity and the tab
		                // travel.
		                mPrevPosition = currentY;
		                mMainActivity = (MainActivity)getActivity();
		                mMaxHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, getResources().getDisplayMetrics());
		                break;
		            case MotionEvent.ACTION_MOVE:
		                // If ACTION_DOWN was not seen, this event seeds the state, so the first
		                // distance is zero.
		                if (mMainActivity == null)
		                {
		                    mPrevPosition = currentY;
		                    mMainActivity = (MainActivity)getActivity();
		                    mMaxHT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42f, getResources().getDisplayMetrics());
		                }

		                // Negative when the finger moves up. Example with mMaxHT 126: the tab is
		                // at -100 and the finger moves up 10 px, giving -10; since -100 > -126,
		                // the tab slides and the event is consumed. At -126, moving up is not
		                // consumed and the list scrolls.
		                touchDistance = currentY - mPrevPosition;
		                tabPosition = mMainActivity.getTabPosition();
		                if ((touchDistance < 0 && tabPosition > -mMaxHT) || (touchDistance > 0 && tabPosition < 0))
		                {
		                    if (mMainActivity != null)
		                        mMainActivity.setTabPosition(touchDistance, mMaxHT);
		                    // Adapter drawing is held off while the tab bar moves; it resumes when
		                    // a move no longer shifts the bar or when the finger lifts.
		                    if (mAdapter != null)
		                        mAdapter.CanDraw = false;
		                    consumed = true;
		                }
		                else
		                {
		                    if (mAdapter != null)
		                        mAdapter.CanDraw = true;
		                }
		                break;
		            case MotionEvent.ACTION_UP:
		                if (mAdapter != null)
		                    mAdapter.CanDraw = true;
		                break;
		        }
		        // Updated on every event, so distances are per event rather than from the start of
		        // the gesture.
		        mPrevPosition = currentY;

		        // Returning true while the tab bar moves keeps the ListView from also scrolling by
		        // that move.
		        return consumed;
		    }
		});

		mInflater = inflater;
		
	    // The first load waits 100 ms. Cached "HOME" data is shown with refresh false, so
	    // continue-watching shows and recommendations are not refetched; without a cache it goes
	    // to the network.
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	    		mRefreshLayout.setRefreshing(true);
	    		JSONObject data = (JSONObject)DataManager.getInstance().getData("HOME");
	    		
	    		if (data != null)
	    		{
	    	        ODKLog.d("CW", "Offline load");
	    			setupList(data, false);
	    		}
	    		else
	    			getListing();
	        }
	    }, 100);
		
		return v;
	}
	
	/**
	 * Adapter drawing is enabled only while this page is visible to the user.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser)
		{
            ODKLog.d(TAG, "home visible");
			if (mAdapter != null)
				mAdapter.CanDraw = true;
		}
		else
		{
            ODKLog.d(TAG, "home invisible");
			if (mAdapter != null)
				mAdapter.CanDraw = false;
		}
	}

	@Override
	public void update()
	{
		ODKLog.d(TAG, "update!!");
	}
	
	@Override
	public void onRetry()
	{
		getListing();
	}
	
	/**
	 * Fails at attach time, naming the activity, if it does not implement OnMoreListener.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mMoreListener = (OnMoreListener)activity;
		} catch (ClassCastException cce) {
			throw new ClassCastException("Not implemented OnMoreListener at " + activity.toString());
		}
	}
	
	/**
	 * Walks the response "data" array in order, and each element's "type" picks a row.
	 * Recommendation and watching rows are added only for non-guest users; for guests a
	 * "recommendation" element falls through to the category branch instead. refresh true means
	 * fresh network data: the continue-watching list is cleared and refilled, and recommendations
	 * are fetched afterwards. A parse exception is logged, rows built before it are kept, and the
	 * rest of the method still runs.
	 */
	private void setupList(JSONObject json, boolean refresh)
	{
		try
		{
			mVisibleList.clear();
			mContentCategories.clear();
			
			if (refresh) {
				ContinueWatchingManager.getInstance().clearShowList();
			}
			
			JSONArray array = json.getJSONArray("data");
			JSONObject content;
			boolean trending = false;
			
			for (int i = 0 ; i < array.length() ; i++)
			{
				content = (JSONObject)array.get(i);
				
				String type = content.getString("type");
				ODKLog.d(TAG, "TYPE: " + type);
				ODKLog.d(TAG, "Content Info = " + content.toString());
				
				if (type.equalsIgnoreCase("banner"))
				{
					ODKLog.d(TAG, type);
					// BannerManager receives the element's own "data" array, and the shared
					// ListingBanner.IsBannerRefresh flag is set.
					BannerManager.GetInstance().LoadBanner(content.getJSONArray("data"));
					ListingBanner listingBanner = new ListingBanner();
					ListingBanner.IsBannerRefresh = true;
					mVisibleList.add(listingBanner);
				}
				else if (!Utils.isGuest(UserPreferences.getInstance().getEmail()) && type.equalsIgnoreCase("recommendation"))
				{
					ListingRecommend listingRecommend = new ListingRecommend();
					mVisibleList.add(listingRecommend);
				}
				else if (!Utils.isGuest(UserPreferences.getInstance().getEmail()) && type.equalsIgnoreCase("watching")){
					// Continue-watching shows are loaded into the manager only on refresh; an
					// offline load keeps whatever the manager already holds.
					if (refresh) {
						if (content != null) {
							JSONArray contentArray = content.getJSONArray("data");
							for (int j = 0; j < contentArray.length(); j++) {
								JSONObject jo = contentArray.getJSONObject(j);
								Show newShow = new Show(jo);
								
								ContinueWatchingManager.getInstance().addShow(newShow);
							}
						}
					}
					ListingCW listingCW = new ListingCW();
					mVisibleList.add(listingCW);
				}
				else if (type.equalsIgnoreCase("category") || type.equalsIgnoreCase("recommendation") || type.equalsIgnoreCase("trending")) {
					ODKLog.d(TAG, type);
					
					// parent_id serves as the category id, defaulting to "". It also feeds the
					// movie check and the CW flag.
					String parentName = content.has("parent_id") ? content.getString("parent_id") : "";
					String programName = content.getString("title");
					
					if (content.has("alternativeProgramId"))
					{
						// The title is replaced by the name of a saved category with the same
						// alternative program id. The last match wins, and the JSON title is kept
						// when there is no saved list or no match.
						String alterProgramId = content.getString("alternativeProgramId");
						ArrayList<ListItemCategory> savedCategoryList = Categories.getInstance().getCategoryList();
						ODKLog.d("CACATE", "SRC " + alterProgramId + ", NAME " + programName);
						
						if (savedCategoryList != null)
							for (ListItemCategory item : savedCategoryList)
							{
								ODKLog.d("CACATE", "DST " + item.AlternativeProgramId + ", NAME " + item.getName());
								
								if (item.AlternativeProgramId.compareTo(alterProgramId) == 0)
								{
									programName = item.getName();
								}
							}
					}

					boolean isMovie = false;
					if (content.has("parent_id"))
					    isMovie = Utils.isMovie(content.getString("parent_id"));
					ArrayList<Show> showList = new ArrayList<Show>();
					
					trending = type.equalsIgnoreCase("trending");
					
					if (type.equalsIgnoreCase("recommendation")) mRecommendedName = programName;
					else if (type.equalsIgnoreCase("trending")) mTrandingName = programName;
					
					if (content != null)
					{
						JSONArray contentArray = content.getJSONArray("data");
						for (int j = 0 ; j < contentArray.length() ; j++)
						{
							JSONObject jo = contentArray.getJSONObject(j);
							
							Show newShow = new Show(jo);
							// A show is marked as continue-watching only when parent_id is exactly
							// "CW".
							newShow.isCW = parentName.compareTo("CW") == 0;
							newShow.IsMovie = isMovie;
							
							showList.add(newShow);
						}
					}
					
					// 1 for recommendation categories, 0 for all others.
					int type_info;
					if (type.equalsIgnoreCase("recommendation")) type_info = 1;
					else type_info = type.equalsIgnoreCase("recommendation") ? 2 : 0;
					mContentCategories.add(new CategoryInfo(parentName, programName, type_info));
					// Keyed by display title, which is the same key the second pass and header
					// taps use.
					mContentList.put(programName, showList);
				}
			}
		} catch (Exception e) {
			ODKLog.d(TAG, "EXCEPTION HANDLING LIST FETCHING : " + e.getLocalizedMessage());
			e.printStackTrace();
		}

		// Second pass: each category with at least one show gets a header with a 1-based rank, up
		// to Utils.GetHomeCount(id) shows, and a footer. Example: A has 0 shows, B has 8 shows
		// with a home count of 6, and C follows; A adds nothing, B gets rank 1 and 6 show rows,
		// and C gets rank 2.
		int startCount = 1;
		for (CategoryInfo info : mContentCategories)
		{
			ODKLog.v(TAG, "CONTENT COUNT: " + info.categoryName + ", " + info.categoryId);
			ArrayList<Show> showList = mContentList.get(info.categoryName);
			
			if (showList.size() <= 0)
				continue;
			
			int count = Math.min(Utils.GetHomeCount(info.categoryId), showList.size());
			
			mVisibleList.add(new ListingHeader(info.categoryName, true, info.categoryType == 2, startCount++));
			for (int i = 0 ; i < count ; i++)
			{
				mVisibleList.add(showList.get(i));
			}
			
			mVisibleList.add(new ListingFooter(info.categoryType == 2));
		}
		
		// Recommendations are refetched only after a network load.
		if (refresh) {
			getRecommendData();
		}

		// The adapter is created on the first call using the inflater saved in onCreateView. Later
		// calls swap in the list and notify, which is skipped once the fragment has no activity.
		if (mAdapter == null)
		{
			ODKLog.d(TAG, "SET ADAPTER[" + mVisibleList + "]");
			mAdapter = new ListAdapterDouble(mInflater, mVisibleList, getActivity());
			mListView.setAdapter(mAdapter);
		}
		else
		{
			if (getActivity() != null)
			{
				mAdapter.replaceList(mVisibleList);
				mAdapter.notifyDataSetChanged();
			}
		}
		

		// Clears the request guard and stops the spinner; this runs even when parsing threw.
		mGettingListing = false;
		
		if (mInitialLoading) mInitialLoading = false;
		mRefreshLayout.setRefreshing(false);
	}
	
	/**
	 * type 1 means a banner touch started: transcript mode and pull-to-refresh are turned off and
	 * rotation pauses. If no type 2 arrives within 3000 ms, bannerTimeoutRunnable restores the
	 * same state. type 2 cancels that timeout and restarts rotation with a full delay.
	 */
	private BroadcastReceiver homeListingFragmantReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			int type = intent.getIntExtra("type", 0);
			if (type == 1)
			{
				ODKLog.d(TAG, "TouchStart");
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				mRefreshLayout.setEnabled(false);
				
				bannerTimeoutHandler.postDelayed(bannerTimeoutRunnable, 3000);
				bannerHandler.removeCallbacks(bannerRunnable);
			}
			else if (type == 2)
			{
				ODKLog.d(TAG, "TouchEnd");
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				mRefreshLayout.setEnabled(true);
				
				bannerTimeoutHandler.removeCallbacks(bannerTimeoutRunnable);
				// Removing first leaves at most one pending rotation step.
				bannerHandler.removeCallbacks(bannerRunnable);
				bannerHandler.postDelayed(bannerRunnable, BANNER_TIME);
			}
		}
	};
	
	/**
	 * A change to continue-watching triggers a full reload from the network.
	 */
	private BroadcastReceiver continueWatchingChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ODKLog.d("CW", "received changed!!");
			
			getListing();
		}
	};
	
	/**
	 * Nothing changed, so the rows are only redrawn, posted to the UI thread.
	 */
	private BroadcastReceiver continueWatchingNotChangedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ODKLog.d("CW", "received NOT changed!!");
			getActivity().runOnUiThread(new Runnable()
			{
			    @Override
			    public void run() {
					mListView.invalidateViews();
			    }
			});
		}
	};
	
	private BroadcastReceiver continueWatchingRefreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mListView.invalidateViews();
		}
	};
	
	/**
	 * Redraws the rows and scrolls to position 1, the row after the first.
	 */
	private BroadcastReceiver continueWatchingSpreadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			mListView.invalidateViews();
			mListView.smoothScrollToPosition(1);
		}
	};

	/**
	 * Reloads the continue-watching row. It first jumps to the top so the row at position 1 is
	 * laid out, then on the next main-loop turn reinitialises and loads that row's
	 * ListViewItemContinueWatching tag. Finally it restores the earlier first visible position. It
	 * only acts if that row sits at position 1.
	 */
	private BroadcastReceiver continueWatchShowedReceiper = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Refresh continue watch items
			ODKLog.d("CW", "Refreshed!!!");
			if (mListView != null) {
				final int scrolly = mListView.getFirstVisiblePosition();
				mListView.setSelection(0);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						ODKLog.d("CW", "Refreshed!!! #2/" + scrolly);
					    View v = mListView.getChildAt(1);
					    if (v != null) {
						    ODKLog.d("CW", "Refreshed!!! #3");
						    Object tag = v.getTag();
						    if (tag != null && tag instanceof ListViewItemContinueWatching) {
							    ODKLog.d("CW", "Refreshed!!! #4");
							    ListViewItemContinueWatching cw = (ListViewItemContinueWatching) tag;
							    cw.init();
							    cw.load();
						    }
					    }
						mListView.setSelection(scrolly);
					}
				});
			}
		}
	};

	/**
	 * Milliseconds between banner steps.
	 */
	private static final int BANNER_TIME = 5000;
	private Handler bannerHandler = new Handler();
	/**
	 * Advances the banner and schedules itself again, looping until removed in onPause or at a
	 * banner touch start.
	 */
	private Runnable bannerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			BannerManager.GetInstance().Next();
			bannerHandler.postDelayed(bannerRunnable, BANNER_TIME);
		}
	};
	
	private Handler bannerTimeoutHandler = new Handler();
	/**
	 * Fallback for a banner touch whose end broadcast does not arrive within 3000 ms; it mirrors
	 * the type 2 handling.
	 */
	private Runnable bannerTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			ODKLog.d(TAG, "TouchEnd");
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mRefreshLayout.setEnabled(true);

			// While paused the rotation waits for onResume to start it.
			bannerHandler.removeCallbacks(bannerRunnable);
			if (isResumed()) bannerHandler.postDelayed(bannerRunnable, BANNER_TIME);
		}
	};
	
	/**
	 * Hides the error view and clears the banner view pager on every call, even when the guard
	 * skips the request. The request posts an empty JSON body to "/home2"; a success is cached
	 * under "HOME" so the next onCreateView can show it before any network call.
	 */
	private void getListing()
	{
		ODKLog.d(TAG, "getListing Home");
		mErrorFragment.setVisibility(View.GONE);
		BannerManager.GetInstance().SetViewPager(null);
		if (!mGettingListing)
		{
			mGettingListing = true;
			mRefreshLayout.setRefreshing(true);
	
			NetworkManager.post(getActivity(), TAG, "/home2", new JSONObject(), new NetworkInterface()
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					DataManager.getInstance().setData("HOME", json);
					
					setupList(json, true);
					
					// After the rebuild, the same top-jump trick as continueWatchShowedReceiper
					// reloads the continue-watching row, but with load() only and no init().
					if (mListView != null) {
						mAdapter.notifyDataSetChanged();
						final int scrolly = mListView.getFirstVisiblePosition();
						mListView.setSelection(0);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ODKLog.d("CW", "Refreshed!!! #2/" + scrolly);
							    View v = mListView.getChildAt(1);
							    if (v != null) {
								    ODKLog.d("CW", "Refreshed!!! #3");
								    Object tag = v.getTag();
								    if (tag != null && tag instanceof ListViewItemContinueWatching) {
									    ODKLog.d("CW", "Refreshed!!! #4");
									    ListViewItemContinueWatching cw = (ListViewItemContinueWatching) tag;
									    cw.load();
								    }
							    }
								mListView.setSelection(scrolly);
							}
						});
					}
				}
		
				// On failure or error, the guard is cleared, the spinner stops and the error view
				// is shown; the list keeps its previous rows.
				@Override
				public void onFailure(JSONObject json)
				{
					mRefreshLayout.setRefreshing(false);
					mGettingListing = false;
					if (mInitialLoading) mInitialLoading = false;
					mErrorFragment.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onError(VolleyError error)
				{
					mRefreshLayout.setRefreshing(false);
					mGettingListing = false;
					if (mInitialLoading) mInitialLoading = false;
					mErrorFragment.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * One parsed category: id from parent_id, name as the display title and key into mContentList,
	 * and type as set in setupList.
	 */
	class CategoryInfo
	{
		String categoryId;
		String categoryName;
		int categoryType;

		CategoryInfo(String id, String name, int type)
		{
			categoryId = id;
			categoryName = name;
			categoryType = type;
		}
	}
	
	/**
	 * Activity callback for a tapped category header, carrying that header's title.
	 */
	public interface OnMoreListener extends Categories.CategoriesLoaderListener
	{
		void onMoreSelected(String category);
	}

	/**
	 * Fetches recommendations on an io thread and delivers them on the main thread. The response
	 * is stored in CacheManager and each category is logged as JSON. Errors are dropped, and since
	 * RxJava skips onComplete after onError, the recommendation view is then not updated.
	 */
	private void getRecommendData() {
		ServiceGenerator.createService(ODKService.class)
				.getRecommendData(HTTPHeader.getHTTPHeader(), Information.getInstance().getToken())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Recommend>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(Recommend recommendResponse) {
						CacheManager.getInstance().setRecommend(recommendResponse);
						Observable.fromIterable(recommendResponse.getData())
								.subscribe(new Observer<Category>() {
									@Override
									public void onSubscribe(Disposable d) {
									}

									@Override
									public void onNext(Category category) {
										ODKLog.d("RECOMMEND", "json = " + new GsonBuilder().create().toJson(category));
									}

									@Override
									public void onError(Throwable e) {
									}

									@Override
									public void onComplete() {
									}
								});
					}

					@Override
					public void onError(Throwable e) {

					}

					@Override
					public void onComplete() {
						// Under the Observer contract this runs after onNext, so the cache already
						// holds the new data when the adapter refreshes its recommendation view.
						mAdapter.updateRecommendRecyclerView();
					}
				});
	}
}
