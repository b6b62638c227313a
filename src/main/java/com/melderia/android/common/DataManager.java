/*
 * Caches objects in memory by key for one hour. setData stamps each value with the current time in
 * seconds. getData returns null for a missing key or for an entry more than 3600 seconds old;
 * expired entries stay in the map until they are overwritten or Clear runs.
 */
package com.melderia.android.common;

import java.util.HashMap;
import java.util.Map;

public class DataManager {
	private static DataManager mInstance = new DataManager();
	
	Map<String, DataItem>  mCachedData;
	
	public static DataManager getInstance() {
		return mInstance;
	}
	
	private class DataItem {
		public long Time;
		public Object Data;

		public DataItem(long time, Object data) {
			Time = time;
			Data = data;
		}
		
	}
	
	public DataManager() {
		mCachedData = new HashMap<String, DataManager.DataItem>();
	}

	public void setData(String key, Object data) {
		mCachedData.put(key, new DataItem(System.currentTimeMillis() / 1000  , data));
	}
	
	public Object getData(String key) {
		if (!mCachedData.containsKey(key))
		{
			return null;
		}
		 
		DataItem item = mCachedData.get(key);
		// Example: a value stored at second 1000 is returned up to second 4600 and gives null from
		// 4601 on.
		if (System.currentTimeMillis() / 1000 - item.Time > 3600) {
			return null;
		} 
		return item.Data;
	}
	
	public void Clear() {
		mCachedData  = new HashMap<String, DataManager.DataItem>();
	}
}
