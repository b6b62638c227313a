/*
 * Renders a menu list with three row kinds: String entries become section titles, ListingMenuItem
 * entries become icon rows, and items flagged mIsAds become a button row that opens a web page in
 * a browser. Icon rows are tinted with a separate color when they are premium. Depending on mType,
 * they highlight the entry whose title equals the shared Categories.SelectedMain or
 * Categories.SelectedSub value. Each row kind inflates its own fixed layout.
 */
package com.melderia.android.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melderia.android.Categories;
import com.melderia.android.R;
import com.melderia.android.common.ODKLog;
import com.melderia.android.model.ListingMenuItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuAdapter extends ArrayAdapter {
	private static final int TYPE_MENU_TITLE = 0;
	private static final int TYPE_MENU_ITEM = 1;
	private static final int TYPE_MENU_TURNOFFADS = 2;
	private int mResource;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Selects which shared selection to highlight: 1 compares with SelectedMain, 2 with
	 * SelectedSub, and any other value sets no background at all.
	 */
	private int mType;

	static class ViewHolder {
		TextView titleTextView;
		ImageView thumbnailImageView;
		ImageView arrowImageView;
		View divider;
		Button button;
	}

	public MenuAdapter(Context context, int textViewResourceId, List objects,
			int nType) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mResource = textViewResourceId;
		mInflater = LayoutInflater.from(context);
		mType = nType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_MENU_TITLE:
			ViewHolder holderItem = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_menu_menu, parent, false);
				holderItem = new ViewHolder();
				holderItem.titleTextView = (TextView) convertView
						.findViewById(R.id.list_menu_title);
				holderItem.arrowImageView = (ImageView) convertView
						.findViewById(R.id.list_menu_right_arrow);
				convertView.setTag(holderItem);
			} else {
				holderItem = (ViewHolder) convertView.getTag();
			}
			// Title rows require the item to be a String.
			holderItem.titleTextView.setText((String) getItem(position));
			// INVISIBLE hides the arrow but keeps its space, so title text lines up with item
			// rows.
			holderItem.arrowImageView.setVisibility(View.INVISIBLE);
			return convertView;
		case TYPE_MENU_ITEM:
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_menu_item, parent, false);

				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.list_menu_title);
				holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.list_menu_image);
				holder.arrowImageView = (ImageView) convertView.findViewById(R.id.list_menu_right_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ListingMenuItem item = (ListingMenuItem) getItem(position);
			holder.titleTextView.setText(item.getTitle());
			// Image type 1: drawable resource, 2: remote URL
			if (item.getImageType() == 1) {
				holder.thumbnailImageView.setImageDrawable(item.getImage());
			} else if (item.getImageType() == 2) {
				if (holder.thumbnailImageView != null)
					Picasso.with(mContext).load(item.getImageURI()).into(holder.thumbnailImageView);
			}
			
			// Both text and icon are always recolored, so a reused row does not keep the previous
			// entry's tint.
			if (item.mIsPremiumVOD) {
				holder.titleTextView.setTextColor(0xffffa237);
				holder.thumbnailImageView.setColorFilter(0xffffa237);
			} else {
				holder.titleTextView.setTextColor(0xff555555);
				holder.thumbnailImageView.setColorFilter(0xff555555);
			}

			if (mType == 1) {
				// Categories.SelectedMain must be non-null here, because compareTo throws on null.
				if (item.getTitle().compareTo(Categories.SelectedMain) == 0) {
					convertView.setBackgroundColor(Color.parseColor("#e2e2e2"));
				} else {
					convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
				}
			} else if (mType == 2) {
				if (item.getTitle().compareTo(Categories.SelectedSub) == 0) {
					convertView.setBackgroundColor(Color.parseColor("#e2e2e2"));
				} else {
					convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
				}
			}

			return convertView;
		case TYPE_MENU_TURNOFFADS:
			// The context comes from the first inflated view, and the click listener is bound only
			// then, so reused views keep the same listener.
			final Context context;
			
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_menu_adoff, parent, false);
				context = convertView.getContext();
				holder.button = (Button) convertView.findViewById(R.id.button_adsoff);
				holder.button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://www.vod-provider.example/plus-benefits")));
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			return convertView;
		}

		// getItemViewType yields only the three handled ids, so this is reached only if it
		// changes.
		ODKLog.d("text", "EXCEPTION!");
		return null;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three type ids above.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		if (item instanceof String) {
			return TYPE_MENU_TITLE;
		} else {
			ListingMenuItem menu = (ListingMenuItem) item;
			if(menu.mIsAds) return TYPE_MENU_TURNOFFADS;
			return TYPE_MENU_ITEM;
		}
	}
}
