/*
 * Binds subtitle entries to list rows and marks the active one with a visible dot and a distinct
 * text colour. While casting is launched, the active entry comes from the cast controller and is
 * matched by row position. Otherwise it comes from the shared static SelectedSubtitle and is
 * matched against each item's data string. Row views are recycled through a tag holder, so each
 * row looks up its child views only once.
 */
package com.melderia.android.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melderia.android.R;
import com.melderia.android.common.CastController;
import com.melderia.android.model.SubtitleItem;

import java.util.List;

public class SubtitleAdapter extends ArrayAdapter {

	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;

	/**
	 * Static, so every adapter instance shares it and reads it on each bind; null means no local
	 * subtitle is marked, so all rows draw unselected when not casting.
	 */
	public static String SelectedSubtitle = null;

	public SubtitleAdapter(Context _Context, int _Resource, List _List) {
		super(_Context, _Resource, _List);
		mContext = _Context;
		mResource = _Resource;
		mInflater = LayoutInflater.from(_Context);
	}

	@Override
	public View getView(final int _Position, View _View, ViewGroup _Parent) {


		SubtitleItem mItem = (SubtitleItem)getItem(_Position);

		ViewPlaceHolder mHolder;
		// A recycled row already carries its holder as a tag; a new row is inflated and its dot
		// and label lookups are cached, so later binds skip findViewById.
		if(_View == null) {
			_View = mInflater.inflate(mResource, null);
			View mDot = _View.findViewById(R.id.subtitle_item_dot);
			TextView mButton = (TextView)_View.findViewById(R.id.subtitle_item_button);

			mHolder = new ViewPlaceHolder();
			mHolder.dot = mDot;
			mHolder.text = mButton;
			_View.setTag(mHolder);
		} else {
			mHolder = (ViewPlaceHolder)_View.getTag();
		}

		// While casting, selection is by list position, so reordering the list would mark a
		// different row.
		if(CastController.getInstance().IsLaunched()) {
			if(CastController.getInstance().IsLaunched() && CastController.getInstance().GetSubtitle() == _Position) {
				mHolder.dot.setVisibility(View.VISIBLE);
				mHolder.text.setTextColor(Color.parseColor("#2eb300"));
			} else {
				mHolder.dot.setVisibility(View.GONE);
				mHolder.text.setTextColor(Color.parseColor("#333333"));
			}
		} else {

			// Matching ignores case, e.g. "EN" marks an item whose data is "en"; the null check
			// keeps the comparison from running before any subtitle is chosen.
			if(SelectedSubtitle != null && SelectedSubtitle.compareToIgnoreCase(mItem.GetData()) == 0) {
				mHolder.dot.setVisibility(View.VISIBLE);
				mHolder.text.setTextColor(Color.parseColor("#2eb300"));
			} else {
				mHolder.dot.setVisibility(View.GONE);
				mHolder.text.setTextColor(Color.parseColor("#333333"));
			}
		}


		mHolder.text.setText(mItem.GetTitle());

		return _View;
	}

	private class ViewPlaceHolder {

		View dot;
		TextView text;
	}

}
