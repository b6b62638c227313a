/*
 * Supplies pager pages from the BannerManager singleton, which provides both the page count and
 * each page's view. Each view is tagged with its position, added to the container when
 * instantiated and removed when destroyed. The view object itself is the page key, which
 * isViewFromObject checks by identity.
 */
package com.melderia.android.listadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.android.common.BannerItem;
import com.melderia.android.common.BannerManager;
import com.melderia.android.common.ODKLog;

import java.util.Locale;

public class BannerAdapter extends PagerAdapter {

	private static String TAG = "BannerAdapter";

	@Override
	public int getCount() {
		return BannerManager.GetInstance().GetCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ODKLog.d(TAG, "instantiateItem : " + position);
		BannerItem item = BannerManager.GetInstance().GetItem(container.getContext(), position);
		item.setTag(String.format(Locale.US, "Position %d", position));
		
		// If the container already holds a view with this position's tag, the returned item is
		// detached first, because addView throws when the child already has a parent.
		if (container.findViewWithTag(String.format(Locale.US, "Position %d", position)) != null) {
			container.removeView(item);
		}
		
		container.addView(item);

		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ODKLog.d(TAG, "destroyItem : " + position);
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity holds because instantiateItem returns the very view it added.
		return (view == object);
	}

}
