/*
 * Gives one shared instance, created when the class loads, through GetInstance.
 */
package com.melderia.android.common;

public class HistoryManager {
	private static String TAG = "HistoryManager";
	
	private static HistoryManager mInstance = new HistoryManager();
	
	public static HistoryManager GetInstance() {
		return mInstance;
	}
	
	public HistoryManager() {
		
	}
	
	public void Init() {
	}
	
	public void SetHistory(String store_id, long ondemandkorea_id) {
		
		
		
	}
}
