/*
 * Sends analytics events through FlurryAgent. PageView, Error and Chromecast each log a named
 * event with a small map of parameters and then count a page view. Kiss builds the property map
 * for a playback event from the episode fields, the app version, user preferences and a
 * data-center code taken from the stream url.
 */
package com.melderia.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.flurry.android.FlurryAgent;
import com.melderia.android.UserPreferences;

import java.util.HashMap;
import java.util.Map;

public class LogController {
	private static LogController mInstance;
	
	public static LogController getInstance() {
		return mInstance;
	}

	static {
		mInstance = new LogController();
	}

	public void PageView(String category, String content) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("Cateogy", category);
		parameter.put("Content", content);
		FlurryAgent.logEvent("PageView", parameter);
		FlurryAgent.onPageView();
	}
	
	public void Error(String message) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("Message", message);
		FlurryAgent.logEvent("Error", parameter);
		// Error and Chromecast also call onPageView, so each of them adds to the page view count.
		FlurryAgent.onPageView();
	}
	
	public void Chromecast(String message) {
		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("Message", message);
		FlurryAgent.logEvent("Chromecast", parameter);
		FlurryAgent.onPageView();
	}	
	
	private HashMap<String, String> Kiss(Context context, 
			String episode,
			String videoId,
			String onAirDate,
			String category,
			String program, 
			String url,
			String subtitleLang,
			String availableSubtitles,
			String subtitleOnPlay) {
		// Stays empty if the package lookup throws.
		String version = "";
		
		// Set Vesion
		try {
			 String packageName = context.getPackageName();
			 PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
			 version = pinfo.versionName;
        } catch (Exception e) {
        	e.printStackTrace();
        }
		
		// Check Data Center Name
		String server = "";
		String datacenter = "";
		// Takes the text between "//" and the first dot as the server, and its first two
		// characters as the datacenter when the server has at least 3 characters. Example: if that
		// text is "ab3", server is "ab3" and datacenter is "ab".
		int start = url.indexOf("//");
		int end = url.indexOf(".");
		if (start >= 0 && end >= 0)
		{
			server = url.substring(start + 2, end);
			if (server.length() >= 3)
				datacenter = server.substring(0, 2);
		}
		
		ODKLog.d("LogController", "Server " + server + ", Datacenter " + datacenter);

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("category", category);
		parameters.put("version", version);
		parameters.put("onairdate", onAirDate);
		parameters.put("videoid", videoId);
		parameters.put("subtitleLang", subtitleLang);
		parameters.put("placement", "main");
		// Only this key is optional. The other values are put as given, including null.
		if (availableSubtitles != null && !availableSubtitles.isEmpty())
			parameters.put("availableSubtitles", availableSubtitles);
		parameters.put("os", "android");
		parameters.put("episode", episode);
		parameters.put("mode", "native");
		// The plus flag and the language come from UserPreferences as ints and are stored as
		// decimal strings.
		parameters.put("plus", Integer.toString(UserPreferences.getInstance().getIsPlus()));
		parameters.put("language", Integer.toString(UserPreferences.getInstance().getLanguage()));
		parameters.put("player", "native");
		parameters.put("program", program);
		parameters.put("device", "mobile");
		parameters.put("subtitleOnPlay", subtitleOnPlay);

		
		ODKLog.d("KISS", "properties " + parameters);
		return parameters;
	}
	
	public void KissPlayLog(Context context, 
			String episode,
			String videoId,
			String category,
			String onAirDate,
			String program, 
			String url,
			String subtitleLang,
			String availableSubtitles,
			String subtitleOnPlay) 
	{ 
	}
	
	public void KissAdImpression(Context context,  
			String episode,
			String videoId,
			String category,
			String onAirDate,
			String program, 
			String url) {
	}
}
