/*
 * Keeps the continue-watching state in memory, as an ordered list of shows and a map from episode
 * id to a JSON progress record. recordWatchPoint checks a show, moves it to the front of the list,
 * sends the position to the server, stores a local record, and drops both entries once the
 * remaining time is within the category's ending rule. retriveWatchedRecord downloads the server
 * history, overwrites the local records and broadcasts whether the first twenty entries differ
 * from the local list. getWatchPoint reads a stored record back as position and duration. All
 * callers share one instance through getInstance.
 */
package com.melderia.android.common;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.melderia.android.ApplicationController;
import com.melderia.android.Defines;
import com.melderia.android.UserPreferences;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContinueWatchingManager {
	private static final ContinueWatchingManager instance = new ContinueWatchingManager();
	
	public static int updateTime = 60;
	
	/**
	 * Keyed by episode id (post_id). Each value holds last_watched_position and
	 * duration_from_player as strings. Filled both by recordWatchPoint and by the server history.
	 */
	Map<String,JSONObject> records;
	
	/**
	 * Index 0 is the most recently recorded show. retriveWatchedRecord compares this list position
	 * by position with the server history.
	 */
	ArrayList<Show> shows;
	
	/**
	 * Holder returned by getWatchPoint, in the same units the player passed to recordWatchPoint.
	 */
	public class WatchPoint {
		public int position;
		public int duration;
	}
	
	public static ContinueWatchingManager getInstance() {
		return instance;
	}
	
	public ContinueWatchingManager() {
		
		records = new HashMap<String, JSONObject>();
		shows = new ArrayList<Show>();
	}
	
	/**
	 * Needs the category, program and episode ids all non-empty. It sends a watch log under the
	 * user guid and changes no local state.
	 */
	public void recordWatchLog(Show show) {
		
		if (show == null
				|| show.CategoryId == null || show.CategoryId.isEmpty()
				|| show.ProgramId == null || show.ProgramId.isEmpty() 
				|| show.EpisodeId == null||  show.EpisodeId.isEmpty()) {
			ODKLog.d("CW", "Trying Record - Return #1");
			return;
		}
		
		NetworkManager.watchLog(UserPreferences.getInstance().getUserGuid2(), show.ProgramId, show.EpisodeId);
	}

	public void recordWatchPoint(final Show show, int point, int duration) {
		ODKLog.d("CW", "Trying Record");
		if (show == null
				|| show.CategoryId == null || show.CategoryId.isEmpty()
				|| show.ProgramId == null || show.ProgramId.isEmpty() 
				|| show.EpisodeId == null||  show.EpisodeId.isEmpty()) {
			ODKLog.d("CW", "Trying Record - Return #1");
			return;
		}
		if (show.canRecordWatchPoint() == false) {
			ODKLog.d("CW", "Trying Record - Return #3");
			return;
		}
		
		// A position of 0 is never recorded, so starting playback leaves existing progress
		// untouched.
		if (point == 0) {
			ODKLog.d("CW", "Trying Record - Return #4");
			return;
		}
		
		// An empty list, or a show already at the front, leaves the list unchanged, so an empty
		// list does not gain this show. Otherwise any entry with the same episode id
		// (case-insensitive) is removed and the show goes to the front: recording A on [B, A, C]
		// gives [A, B, C].
		if (shows.size() == 0) {
			
		} else if (shows.get(0).EpisodeId.compareToIgnoreCase(show.EpisodeId) == 0) {
			
		}
		else {
			for (int i = 0; i < shows.size(); i++) {
				if (shows.get(i).EpisodeId.compareToIgnoreCase(show.EpisodeId) == 0) {
					shows.remove(i);
					break;
				}
			}
			show.isCW = true;
			shows.add(0, show);
		}

		// The server call uses the device unique id rather than the user guid, and it runs before
		// the ending rule below, so a finished episode is still reported.
		NetworkManager.recordCW(Defines.uniqueID(ApplicationController.getInstance().getApplicationContext()), show.ProgramId, show.EpisodeId, Integer.toString(point), Integer.toString(duration));

		try {
			JSONObject obj = new JSONObject();
			obj.put("cat_id", show.ProgramId);
			obj.put("duration_from_player", Integer.toString(duration));
			obj.put("last_play_updated", "0000-00-00 00:00:00");
			obj.put("last_watched_position", Integer.toString(point));
			obj.put("post_id", show.EpisodeId);
			// Replaces any earlier record. Values are stored as strings; getWatchPoint's getInt
			// converts them back to numbers.
			records.remove(show.EpisodeId);
			records.put(show.EpisodeId, obj);
			ODKLog.d("CW", "keyset = " + records.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ODKLog.d("CW", "duration = " + duration);
		ODKLog.d("CW", "point = " + point);
		
		// A duration of 0 or less skips the ending rule, so the record is kept.
		if (duration > 0)
		{
			// Example: for a category with a 30 rule, duration 1500 and point 1475 leave 25, which
			// is at most 30, so the episode leaves both the list and the records, and
			// getWatchPoint then returns null for it.
			if (duration - point <= endingPointRule(show.CategoryId)) {
				ODKLog.d("CW", "Finding EPR");
				for (int i = 0; i < shows.size(); i++) {
					if (shows.get(i).EpisodeId.compareToIgnoreCase(show.EpisodeId) == 0) {
						shows.remove(i);
						ODKLog.d("CW", "Removed Episode by EPR");
						break;
					}
				}
				records.remove(show.EpisodeId);
				ODKLog.d("CW", "Removed CW by EPR");
			}
		}

		ODKLog.d("CW", "Recorded " + show.EpisodeId + ", " + point + ", " + duration);
	}
	
	/**
	 * Returns null when the user guid is empty, when there is no record for the id, or when a
	 * field is missing or not numeric.
	 */
	public WatchPoint getWatchPoint(String episodeId) {
		if (UserPreferences.getInstance().getUserGuid2().isEmpty()) {
			return null;
		}
		
		if (records.containsKey(episodeId) == false)
		{
			ODKLog.d("CW", "No CW Key = " + episodeId);

			return null;
		}
		try {
			WatchPoint point = new WatchPoint();
			JSONObject object = records.get(episodeId);
			point.position = object.getInt("last_watched_position");
			point.duration = object.getInt("duration_from_player");
			
			return point;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Does nothing without a user guid. onFailure and onError are empty, so a failed request sends
	 * neither broadcast.
	 */
	public void retriveWatchedRecord() {
		if (UserPreferences.getInstance().getUserGuid2().isEmpty()) {
			return;
		}
		NetworkManager.retriveCW(UserPreferences.getInstance().getUserGuid2(), new NetworkInterface() {

			@Override
			public void onFailure(JSONObject responseObject) {
				
			}

			@Override
			public void onSuccess(JSONObject responseObject) {

				ODKLog.d("CW", "retrive RAW DATA = " + responseObject.toString());
				
				try {
					boolean existChanged = false;
					JSONArray json = responseObject.getJSONArray("history");
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = json.getJSONObject(i);
						String keyset = obj.getString("post_id");
						
						ODKLog.d("CW", "exist check " + i + " = " + keyset);
						// Only the first 20 history entries are compared, but every entry is
						// stored at the end of the loop. existChanged is set when the local list
						// is too short, the key is missing, the episode at the same index differs,
						// or the stored position string differs. Each comparison sees the old
						// record because the put comes after it.
						if (i < 20) {
							if (ContinueWatchingManager.this.shows.size() <= i
									|| ContinueWatchingManager.this.records.containsKey(keyset) == false) {
								ODKLog.d("CW", "existChanged #1 = " + i
										+ "/" + ContinueWatchingManager.this.shows.size());
								existChanged = true;
							} else {
								Show show = ContinueWatchingManager.this.shows.get(i);
								ODKLog.d("CW", "exist check 2" + i + " = " + show.EpisodeId + "/" + show.getTitle());
								if (keyset.compareToIgnoreCase(show.EpisodeId) != 0) {
									existChanged = true;
									ODKLog.d("CW", "existChanged #2");
								} else {
									if (ContinueWatchingManager.this.records
											.get(keyset)
											.getString("last_watched_position")
											.compareToIgnoreCase(
													obj.getString("last_watched_position")) != 0) {
										ODKLog.d("CW", "existChanged #3");
										existChanged = true;
									}
								}
							}
						}

						// Overwrites with the server object. Local records absent from the history
						// are kept.
						records.put(keyset, obj);
					}
					ODKLog.d("CW", "retrive " + records.toString());

					if (existChanged) {
						Context context = ApplicationController.getInstance().getApplicationContext();
						Intent intent = new Intent(
								"android.ondemandkorea.com.continueWatchingChanged");
						context.sendBroadcast(intent);
					} else {
						Context context = ApplicationController.getInstance().getApplicationContext();
						Intent intent = new Intent(
								"android.ondemandkorea.com.continueWatchingNotChanged");
						context.sendBroadcast(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				
			}
		});
	}
	
	/**
	 * Assigns a new list instead of clearing the old one, so a list obtained earlier from
	 * getShowList keeps its contents.
	 */
	public void clearShowList() {
		this.shows = new ArrayList<Show>();
	}
	
	public void addShow(Show show) {
		this.shows.add(show);
	}
	
	/**
	 * Returns the live list itself, so changes made by callers affect this manager.
	 */
	public ArrayList<Show> getShowList() {
		return shows;
	}
	
	// Remaining time at which an episode counts as finished, by category
	private int endingPointRule(String category) {
		// Categories are matched case-insensitively against fixed ids and give 180, 30 or 5, in
		// the same units as duration minus point. recordWatchPoint has already rejected a null or
		// empty category.
		if (category.compareToIgnoreCase("808") == 0
				|| category.compareToIgnoreCase("2175") == 0) {
			return 60 * 3; 
		} else if (category.compareToIgnoreCase("2") == 0
				|| category.compareToIgnoreCase("6") == 0
				|| category.compareToIgnoreCase("450") == 0
				|| category.compareToIgnoreCase("452") == 0
				|| category.compareToIgnoreCase("455") == 0
				|| category.compareToIgnoreCase("453") == 0 ) {
			return 30; 
		} else {
			return 5; 
		}
	}
}
