/*
 * Singleton that keeps a banner JSON array, exposes at most seven entries as pages, builds
 * BannerItem views on request and advances a registered ViewPager. LoadBanner must run before
 * GetItem, which uses the list that LoadBanner creates.
 */
package com.melderia.android.common;

import android.content.Context;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerManager {
	static private String TAG = "BannerManager";
	
	static private BannerManager mInstance = new BannerManager();
	
	public static synchronized BannerManager GetInstance() {
		return mInstance;
	}

	// banner items created lazily from bannerData
	ArrayList<BannerItem> bannerList;
	
	ViewPager mViewPager = null;
	
	JSONArray bannerData;
	
	int count;
	
	private BannerManager() {
	}

	public void LoadBanner(JSONArray objects) {
		this.bannerList = new ArrayList<BannerItem>();
		
		this.bannerData = objects;
		this.count = this.bannerData.length();
		// For example, a ten-entry array gives GetCount 7.
		if (this.count > 7) {
			this.count = 7;
		}
		
	}

	public int GetCount() {
		return this.count;
	}
	
	public BannerItem GetItem(Context context, int position) {
		// Builds at most one item per call, from the entry at position, and appends it. With an
		// empty list and position 2, the new item becomes index 0 and is returned through the
		// last-item branch below.
		if(this.bannerList.size() <= position){
			
			BannerItem item = new BannerItem(context);
			try {
				JSONObject obj = (JSONObject) bannerData.get(position);
				String type = obj.getString("type");
				// banner type: episode-partial
				if (type.compareTo("episode-partial") == 0) {
					item.SetEpisodePartial(obj.getInt("programId"), obj.getString("id"),
							obj.getString("bannerUrl"), 0, obj.getString("title"), "");
				}
				else {
					// Any other type is caught below, so a blank item is still appended.
					throw new Exception("Not support [" + type + "]");
				}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		this.bannerList.add(item);
		}
		
		if(position > this.bannerList.size() - 1){
			return 	this.bannerList.get(this.bannerList.size() - 1);
		}
		
		else{
			return 	this.bannerList.get(position);
		}
		
	}
	
	public void SetViewPager(ViewPager viewPager) {
		this.mViewPager = viewPager;
	}
	
	public void Next() {
		if (mViewPager == null)
			return;
		// Wraps to the first page: with count 5 and current page 4, it moves to page 0.
		int position = (this.mViewPager.getCurrentItem() + 1) % count;
		this.mViewPager.setCurrentItem(position);
	}

}
