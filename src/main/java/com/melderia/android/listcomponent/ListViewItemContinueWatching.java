/*
 * Drives a continue-watching strip of six fixed poster slots, filled from the shows that
 * ContinueWatchingManager returns. init resets it to a collapsed state of at most two slots, and
 * load fills the slots from the current list. The shared more-button listener first expands the
 * strip to six slots, then pages forward on each later press, wrapping to the start of the list.
 * Each filled slot gets a poster, a title and a progress bar sized from its watch point, and a
 * poster press broadcasts an intent to open that show. judgeVisible hides the strip or the more
 * buttons when the list is empty or already fits.
 */
package com.melderia.android.listcomponent;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.Show;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListViewItemContinueWatching {

	/**
	 * Static, so every instance shares it: the blink animation on the back view plays only on the
	 * first init in the process, and later inits hide that view at once.
	 */
	private static Boolean isBackEnable = true;

	private class ContinueWatchingItem {
		LinearLayout parent;
		RelativeLayout layout;
		ImageButton poster;
		ImageView plusIcon;
		RelativeLayout progressBack;
		RelativeLayout progressFront;
		TextView title;
	}

	/**
	 * Show count from the most recent load; init zeroes it and judgeVisible reads it.
	 */
	private Integer size;

	private Context context;
	private ContinueWatchingItem[] continueWatchingItemList;
	/**
	 * Page of six used while expanded; only presses made after expansion advance it, so the first
	 * expanded view is page 0.
	 */
	private Integer page;
	private Boolean isSpread;
	/**
	 * Stays true until the second more press; while true, progress bars wait for the first layout
	 * pass, because slots revealed from GONE have no measured width yet.
	 */
	private Boolean isFirst;
	private RelativeLayout layout;
	private RelativeLayout moreButton;
	private LinearLayout moreButton2;
	private View back;

	public ListViewItemContinueWatching(Context _Context, View _View) {

		context = _Context;

		continueWatchingItemList = new ContinueWatchingItem[6];

		int[] CWId = new int[]{R.id.cw_item_1,R.id.cw_item_2,R.id.cw_item_3,
								R.id.cw_item_4,R.id.cw_item_5,R.id.cw_item_6};
		
		for (int i = 0; i < continueWatchingItemList.length; i++) {
			ContinueWatchingItem item = new ContinueWatchingItem();
			item.parent = (LinearLayout) _View.findViewById(CWId[i]);
			item.layout = (RelativeLayout) item.parent.findViewById(R.id.layout);
			item.poster = (ImageButton) item.parent.findViewById(R.id.imagebutton_poster);
			item.plusIcon = (ImageView) item.parent.findViewById(R.id.imageview_plus_icon);
			item.progressBack = (RelativeLayout) item.parent.findViewById(R.id.layout_progress_back);
			item.progressFront = (RelativeLayout) item.parent.findViewById(R.id.layout_progress_front);
			item.title = (TextView) item.parent.findViewById(R.id.textview_title);
			continueWatchingItemList[i] = item;
		}

		layout = (RelativeLayout) _View.findViewById(R.id.layout);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The first press only expands, e.g. from two slots to six starting at page 0;
				// each later press advances one page.
				if (isSpread) {
					isFirst = false;
					page++;
				}
				isSpread = true;
				load();
				moreButton.setVisibility(View.GONE);
				moreButton2.setVisibility(View.VISIBLE);

				Intent message = new Intent("com.onedmandkorea.pressed_more");
				context.sendBroadcast(message);
				judgeVisible();
			}
		};

		moreButton = (RelativeLayout) _View.findViewById(R.id.button_more);
		moreButton.setOnClickListener(listener);

		moreButton2 = (LinearLayout) _View.findViewById(R.id.button_more_2);
		moreButton2.setOnClickListener(listener);

		back = _View.findViewById(R.id.back);
	}

	public void init() {

		isSpread = false;
		isFirst = true;
		page = 0;
		size = 0;

		// Slots 0 and 1 stay visible for the collapsed two-item view; load also hides slot 1 when
		// only one show exists.
		for (int i = 2; i < 6; i++) {
			continueWatchingItemList[i].parent.setVisibility(View.GONE);
		}

		moreButton.setVisibility(View.VISIBLE);
		moreButton2.setVisibility(View.GONE);


		if (isBackEnable) {

			isBackEnable = false;

			Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink_anim);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					back.setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});

			back.startAnimation(animation);
		} else {
			back.setVisibility(View.GONE);
		}
	}

	public void load() {

		ArrayList<Show> showList = ContinueWatchingManager.getInstance().getShowList();
		size = showList.size();

		// With no shows, the slots are left as they were and judgeVisible is not run from here.
		if (size == 0) return;

		ODKLog.d("CW", "size = " + size);

		Integer start = 0;
		Integer end;

		// Collapsed, the range is the first min(size, 2) shows; expanded, it is at most six shows
		// starting at page*6 modulo size, cut at the end of the list.
		if (!isSpread) {
			if (size <= 2) {
				end = size;
			} else {
				end = 2;
			}
		} else {
			// For 10 shows, page 1 gives start 6 and end 10, and page 2 gives start 2 and end 8.
			start = page*6%size;
			if (start + 6 > size) {
				end = start + (size - start);
			} else {
				end = start + 6;
			}
		}

		for (int i = 0; i < continueWatchingItemList.length; i++) {
			// On page 0, slots past the range are hidden; on later pages the index wraps to 0, so
			// with 10 shows page 1 fills slots 4 and 5 with shows 0 and 1.
			if (start >= end) {
				if (page == 0) {
					continueWatchingItemList[i].parent.setVisibility(View.GONE);
					start++;
					continue;
				} else {
					// wrap around to the first show
					start = 0;
				}
			}
			continueWatchingItemList[i].parent.setVisibility(View.VISIBLE);
			final Show show = showList.get(start);
			final Integer index = start;
			final ContinueWatchingItem item = continueWatchingItemList[i];
			// May be null, in which case layout leaves the progress bar untouched.
			final ContinueWatchingManager.WatchPoint watchpoint = ContinueWatchingManager.getInstance().getWatchPoint(show.EpisodeId);
			Picasso.with(context).load(show.thumbnailOfEpisode).into(item.poster);

			// Deferring to the first layout pass gives progressBack a measured width; the listener
			// removes itself so it runs only once, using the older method name before Jelly Bean.
			if (isFirst) {
				item.progressFront.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									item.progressFront.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} else {
									item.progressFront.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								layout(item, watchpoint);
							}
						});
			} else {
				layout(item, watchpoint);
			}
			item.title.setText(show.getTitle());

			item.poster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View _View) {

					ODKLog.d("CW", "index=" + String.valueOf(index));

					Intent intent = new Intent("start.fragment.openShow");
					intent.putExtra("guid", show.getGuid());
					intent.putExtra("isEpisode", show.isEpisode());
					intent.putExtra("episodeId", show.EpisodeId);
					intent.putExtra("from", 0);
					intent.putExtra("isCW", Boolean.TRUE);
					// The show's position in the manager's list, captured after any wrap, not the
					// slot number.
					intent.putExtra("cwIndex", index);
					context.sendBroadcast(intent);

				}
			});

			// A one-shot listener is added on every load and sets the slot height to its width
			// divided by 1.78, e.g. 356 wide gives 200 high.
			item.layout.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								item.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							} else {
								item.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
							ViewGroup.LayoutParams params = item.layout.getLayoutParams();
							params.width = item.layout.getMeasuredWidth();
							params.height = (int)(params.width / 1.78f);
							item.layout.setLayoutParams(params);
							ODKLog.d("CW", "PostSize: " + params.width + " x " + params.height);
						}
					});
			start++;
		}
		
		judgeVisible();
	}

	/**
	 * Sets the front bar width to the back bar's measured width times position over duration,
	 * never below 5% of it: with a 200-wide back, position 150 of 600 gives 50, and position 0
	 * gives 10.
	 */
	private void layout(ContinueWatchingItem item, ContinueWatchingManager.WatchPoint watchpoint) {
		if (watchpoint != null) {
			int backwidth = item.progressBack.getMeasuredWidth();
			float scale = (float) watchpoint.position / watchpoint.duration;
			ViewGroup.LayoutParams params = item.progressFront.getLayoutParams();

			params.width = (int) (backwidth * scale);
			// keep a minimum visible progress of 5%
			if (params.width < backwidth * 0.05f) {
				params.width = (int) (backwidth * 0.05f);
			}

			item.progressFront.setLayoutParams(params);

		}
	}
	
	/**
	 * Shows the strip, then hides it for an empty list, or hides both more buttons when all shows
	 * already fit: two or fewer, or six or fewer once expanded.
	 */
	private void judgeVisible() {
		
		layout.setVisibility(View.VISIBLE);
		if (size == 0) {
			layout.setVisibility(View.GONE);
			return;
		} else if (size <= 2 || (isSpread == true && size <= 6)) {
			ODKLog.d("CW", "No more button");
			moreButton.setVisibility(View.GONE);
			moreButton2.setVisibility(View.GONE);
			return;
		}
	}

}
