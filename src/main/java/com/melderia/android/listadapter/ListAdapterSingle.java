/*
 * Adapts a mixed list of Show, ListingHeader, ListingWait and other objects into four row kinds,
 * chosen for each position by the item's runtime class. Show rows reuse holders, load thumbnails
 * with Picasso and prefix new shows with an inline image supplied by an Html.ImageGetter. A
 * TextWatcher on the title then limits the description so that title and description together fit
 * in four lines. Binding a wait row sends a broadcast carrying its category id. CanDraw lets
 * callers stop rebinding recycled rows.
 */
package com.melderia.android.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.ListingHeader;
import com.melderia.android.model.ListingWait;
import com.melderia.android.model.Show;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;

public class ListAdapterSingle extends ArrayAdapter<Object> {
	/**
	 * Copy of the last list passed to replaceList or add, used only to feed those items back into
	 * the adapter.
	 */
	private ArrayList<Object> mList;
	/**
	 * These ids must stay within 0 to getViewTypeCount() - 1, as ListView uses them to pick
	 * recycled views.
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_SHOW = 2;
	private static final int TYPE_WAIT = 3;

	/**
	 * When false, getView hands back any recycled view unchanged, so rows scrolled into view can
	 * show earlier content until drawing is allowed again.
	 */
	public boolean CanDraw = true;

	static class ViewHolderShow {
		TextView title;
		TextView date;
		TextView description;
		ImageView thumbnail;
		ImageView tranding;
		ImageView plus;
		ImageView subtitle;
		ImageView subtitleEn;
		ImageView iconew;
		TextView duration;
	}

	static class ViewHolderHeader {
		TextView textView;
	}

	static class ViewHolderItem {
		TextView textView;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);

		if (item instanceof Show) {
			return TYPE_SHOW;
		} else if (item instanceof ListingHeader) {
			return TYPE_HEADER;
		} else if (item instanceof ListingWait) {
			return TYPE_WAIT;
		}
		// Strings and any other unmatched class fall through to the text row.
		return TYPE_TEXT;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type ids above (4).
		return 4;
	}

	private final Context mContext;
	private Html.ImageGetter getter;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ListAdapterSingle(ArrayList<Object> ShowList, Context context) {
		super(context, 0, ShowList);
		mContext = context;
		
		// The getter ignores the source and always returns the indc_new drawable. Its bounds are
		// 8dp taller than the image, for example 16px more at density 2.0, and gravity TOP keeps
		// the image at the top of the taller box.
		getter = new Html.ImageGetter() {
	           @Override
	           public Drawable getDrawable(String source) {
	        	   BitmapDrawable drawable;
	        	   drawable = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.indc_new);
	        	   if (drawable != null) {
	        		   int converted = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics());
		               drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + converted);
		               drawable.setGravity(Gravity.TOP);
	        	   }
	               return drawable;
	           }
	    };
	}

	/**
	 * The clone keeps later changes to the caller's list out of the adapter. Because ArrayAdapter
	 * notifies observers on each change by default, clear and every add each trigger a change
	 * notification.
	 */
	public void replaceList(ArrayList ShowList) {
		mList = (ArrayList<Object>) ShowList.clone();
		Iterator it = mList.iterator();

		clear();
		while (it.hasNext()) {
			add(it.next());
		}
	}

	/**
	 * Despite its name, this replaces the contents in the same way as replaceList instead of
	 * appending.
	 */
	public void add(ArrayList<Object> ShowList) {
		mList = (ArrayList<Object>) ShowList.clone();
		Iterator it = mList.iterator();

		clear();
		while (it.hasNext()) {
			add(it.next());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (CanDraw == false && convertView != null) return convertView;
		
		ViewHolderShow holderShow = null;
		ViewHolderHeader holderHeader = null;

		switch (getItemViewType(position)) {
		case TYPE_TEXT:
			// Items that are not Strings show an empty line.
			String nTitle = "";
			Object item = getItem(position);
			if(item instanceof String) {
				nTitle = (String) item;
			}
			
			if(convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.list_search_item, parent, false);
				
				// The header holder is reused for text rows because both hold a single TextView.
				holderHeader = new ViewHolderHeader();
				holderHeader.textView = (TextView) convertView.findViewById(R.id.search_item_text);
				convertView.setTag(holderHeader);
			} else {
				holderHeader = (ViewHolderHeader)convertView.getTag();
			}
			
			holderHeader.textView.setText(nTitle);
            return convertView;
		case TYPE_HEADER:
			ListingHeader header = (ListingHeader)getItem(position);
			if(convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.list_search_header, parent, false);
				
				holderHeader = new ViewHolderHeader();
				holderHeader.textView = (TextView) convertView.findViewById(R.id.search_headerTitle);
				convertView.setTag(holderHeader);
			} else {
				holderHeader = (ViewHolderHeader)convertView.getTag();
			}
			
			holderHeader.textView.setText(header.getTitle());
			return convertView;
		case TYPE_SHOW:
			// Any exception while binding is printed, and the partly bound view is still returned,
			// so one bad Show does not stop the list from drawing.
			try {
				if(convertView == null) {
					LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = layoutInflater.inflate(R.layout.list_item_single, parent, false);
	
					holderShow = new ViewHolderShow();
					holderShow.title = (TextView) convertView.findViewById(R.id.list_single_title);
					holderShow.date = (TextView) convertView.findViewById(R.id.list_single_date);
					holderShow.description = (TextView) convertView
							.findViewById(R.id.list_single_description);
					holderShow.thumbnail = (ImageView) convertView.findViewById(R.id.list_single_thumbnail);
					holderShow.tranding = (ImageView) convertView.findViewById(R.id.list_single_tranding);
					holderShow.plus = (ImageView) convertView.findViewById(R.id.list_single_plus);
					holderShow.subtitle = (ImageView) convertView.findViewById(R.id.list_single_sub);
					holderShow.subtitleEn = (ImageView) convertView.findViewById(R.id.list_single_sub_en);
					holderShow.duration = (TextView) convertView.findViewById(R.id.textDuration);
					convertView.setTag(holderShow);
					
					final TextView textTitle = holderShow.title;
					final TextView textDescription = holderShow.description;
					
					// The watcher is attached only when the view is created, and it stays with the
					// title view through every reuse.
					textTitle.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
						@Override
						public void afterTextChanged(Editable s) {
							setupTitle(textTitle, textDescription);			
						}
					});
				} else {
					holderShow = (ViewHolderShow)convertView.getTag();
				}
	
				Show show = (Show) getItem(position);
				// A Picasso failure is caught on its own, so the rest of the row still binds.
				try {
					Picasso.with(mContext).load(show.getThumbnailUri()).into(holderShow.thumbnail);
				} catch (Exception e) {
					ODKLog.d("ListAdapterSingle", "error " + e.getLocalizedMessage());
				}
	
				holderShow.title.setText(show.getTitle());
				if (show.isNew()) {
					// The src carries the resource id as text, but the getter ignores it.
					String html = "<img src=\"" + R.drawable.indc_new + "\" align=\"top\" /> " + show.getTitle();
					holderShow.title.setText(Html.fromHtml(html, getter, null));
				} else {
					holderShow.title.setText(show.getTitle());
				}
				holderShow.description.setText(show.getInformation());
	
				// Without a date, the text is cleared so that a recycled row does not show the
				// previous show's date.
				if (show.getDate() == null) {
					holderShow.date.setText("");
				} else {
					holderShow.date.setText(mContext.getResources().getString(R.string.program_detail_last_aired_on) + " " + show.getDate());
				}
	
				if (show.getPlus() == 0) {
					holderShow.plus.setVisibility(View.GONE);
				} else {
					holderShow.plus.setVisibility(View.VISIBLE);
				}
	
				if (show.Duration == 0) {
					holderShow.duration.setVisibility(View.GONE);
				} else {
					holderShow.duration.setVisibility(View.VISIBLE);
					// Minutes and seconds are split from one integer; for example, 125 gives
					// "2:05".
					holderShow.duration.setText(String.format("%d:%02d", show.Duration/60, show.Duration%60));
				}
	
				if (show.getTranding() == 0) {
					holderShow.tranding.setVisibility(View.GONE);
				} else {
					holderShow.tranding.setVisibility(View.VISIBLE);
					// The trending value is used directly as an image resource id, with 0 meaning
					// no badge.
					holderShow.tranding.setImageResource(show.getTranding());
				}
	
				// Both icons are reset before the flags are read, because a recycled view may
				// still show them.
				holderShow.subtitle.setVisibility(View.GONE);
				holderShow.subtitleEn.setVisibility(View.GONE);
	
				// Subtitle flags: bit 1 = English, bit 2 = Korean
				int res = show.getSubtitle();
				// For example, a value of 3 shows both icons and 2 shows only the subtitle icon.
				boolean isubko = (res & 2) > 0;
				boolean isubEn = (res & 1) > 0;
	
				if (isubEn) {
					holderShow.subtitleEn.setVisibility(View.VISIBLE);
				}
	
				if (isubko) {
					holderShow.subtitle.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		case TYPE_WAIT:
			ODKLog.d("ListAdapterDouble", "Represented WAIT");
			// Wait rows carry no holder; their layout has nothing to bind.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.list_item_wait, parent, false);
			}

			ListingWait Wait = (ListingWait) getItem(position);
			if (Wait == null) {
				return convertView;
			}

			// The broadcast is sent on every bind, so scrolling the wait row back into view sends
			// it again.
			Intent intent = new Intent("android.ondemandkorea.com.pageadd");
			intent.putExtra("categoryId", Wait.CategoryId);
			mContext.sendBroadcast(intent);

			return convertView;
		// getItemViewType returns only the four handled ids, so this branch is not reached.
		default:
			ODKLog.d("ListAdapterSingle", "EXCEPTION");
			return null;
		}
	}
	
	/**
	 * Line count is 0 until the title has been laid out, so the method re-posts itself to the
	 * current thread's looper until lines are known. It then allows 4 minus the title's line count
	 * for the description, floored at 0; for example, a 1-line title leaves 3 lines and a 5-line
	 * title leaves 0.
	 */
	public void setupTitle(final TextView title, final TextView description) {
		int nLineCount = title.getLineCount();
		if (nLineCount == 0) {
			new Handler().post(new Runnable() { @Override public void run() { setupTitle(title, description); } } );
			return;
		}
		
		ODKLog.d("ListAdapterSingle", "Line Height: " + nLineCount + ", " + title.getText());
		nLineCount = 4 - nLineCount;
		if (nLineCount < 0) nLineCount = 0;
		description.setMaxLines(nLineCount);
	}
}
