/*
 * Downloads an SRT subtitle file and finds the subtitle on screen at a given playback time. The
 * constructor starts RawTextLoader as an AsyncTask, which fills mSrtList and then sets
 * mIsLoadComplete, so callers check IsLoaded before using GetSrt. GetSrt keeps a cursor, mIndex,
 * and walks forward or back from the last match, which keeps lookups short during steady playback.
 */
package com.melderia.android.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.melderia.android.ApplicationController;
import com.melderia.android.network.NetworkManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.fredy.jsrt.api.SRT;
import org.fredy.jsrt.api.SRTReader;
import org.fredy.jsrt.api.SRTTimeFormat;

public class SubtitleController {
	String 				mFilename;
	Activity			mActivity;
	ArrayList<SRT>		mSrtList;
	boolean				mIsLoadComplete;
	public int 			Position;
	
	int mIndex;
	
	public SubtitleController(String filename, Activity activity, int position) {
		mActivity = activity;
		mIsLoadComplete = false;
		mIndex = 0;
		mFilename = filename;
		mSrtList = new ArrayList<SRT>();
		new RawTextLoader().execute(filename);
		Position = position;
	}
	
	public String GetFilename() {
		return mFilename;
	}
	
	private class RawTextLoader extends AsyncTask<String, Void, Void> {
	
		@Override
		protected Void doInBackground(String... params) {
			
			InputStream is = null;
			try {
				// SRT Parser 
				String srtFilename = params[0].substring(0, params[0].length() - 3) + "srt";
				ODKLog.v("SUBTITLE", "SUBTITLE Link: http://media.example/subtitles/srt/" + srtFilename);
				
				URL url = new URL(NetworkManager.backendUrl("http://media.example/subtitles/srt/") + srtFilename);
				URLConnection connection = url.openConnection();
				
				// Sends the app's User-Agent string with the request.
				connection.addRequestProperty("User-Agent", NetworkManager.GetUserAgentString(ApplicationController.getInstance().getApplicationContext()));
				connection.connect();
				is = connection.getInputStream();
				

				
				// Parsing srt
				BufferedReader reader=new BufferedReader(new InputStreamReader(is,"UTF-8"));  
		        for (SRT srt : SRTReader.read(reader)) {
		            mSrtList.add(srt);
		        }		        
		        // Done
		        reader.close();
		        // Set only after every parsed entry has been added. Any failure leaves it false.
		        mIsLoadComplete = true;
			} catch( Exception e ) {
				ODKLog.w("SUBTITLE", "SUBTITLE Load Fail: " + e.toString());
				e.printStackTrace();				
			} finally {
				// Closes the stream even when reading or parsing threw.
				try {
					if (is != null) is.close();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
			
			return null;
		}
	}
	
	public boolean IsLoaded() {
		return mIsLoadComplete;
	}
	
	/**
	 * position is in milliseconds. Returns null when no subtitle covers that time, or when the
	 * list is empty, because get(0) then throws and is caught below.
	 */
	public SRT GetSrt(long position) {
		try {
            long millisecond = position;
            long hour, min;
            
            // Splits the time into hours, minutes, seconds and milliseconds so that SRTTimeFormat
            // parses it on the same Date basis as the subtitle times. Example: 3723456 gives
            // 1:2:3,456.
            hour = millisecond / (1000*60*60);
            min = (millisecond % (1000*60*60)) / (1000*60);
            
            long sec = ((millisecond % (1000*60*60)) % (1000*60)) / 1000;
            millisecond = millisecond % 1000;
            Date date = SRTTimeFormat.parse(Long.toString(hour) + ":" + Long.toString(min) + ":" + Long.toString(sec) + "," + Long.toString(millisecond)  );
            
            // Walks backward when the subtitle at the cursor starts after the target time, and
            // forward otherwise.
            int sign = 1;
            
            if (mSrtList.get(mIndex).startTime.getTime() > date.getTime()) {            	
            	sign = -1;            	
            }
            
            
            while (true) {	            
	            SRT srt = mSrtList.get(mIndex);
	            
	        	// The match window runs 1000 ms past endTime so a line stays on screen for an
	        	// extra second. If the next subtitle strictly covers the time, the cursor advances
	        	// to it so the newer line wins.
	        	if (srt.startTime.getTime() <= date.getTime() 
	        			&& srt.endTime.getTime() + 1000 >= date.getTime()) {
	        		
	        		if (mIndex + 1 < mSrtList.size()) {
		        		try {
		        			SRT nextSRT = mSrtList.get(mIndex + 1);
		        			if (nextSRT.startTime.getTime() <= date.getTime()
		        					&& nextSRT.endTime.getTime() >= date.getTime()) {
		        				mIndex++;
		        				return nextSRT; 
		        			}
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
	        		}
	        		
	        		return srt;
	        	}
	            	
	        	// Reaching either end of the list without a match gives null.
	        	if (mIndex + sign < 0 || mIndex + sign >= mSrtList.size()) {
	        		return null;
	        	}

	        	mIndex+=sign;
	
	        	srt = mSrtList.get(mIndex);
	        	
	            // Walking past the target into a gap between subtitles gives null. The cursor
	            // stays at the new index for the next call.
	            if ((sign < 0 && srt.endTime.getTime() < date.getTime())
	            		|| (sign > 0 && srt.startTime.getTime() > date.getTime()))	{
	            	return null;
	            } 
	        }
		}
			
		catch (Exception e) {
        	e.printStackTrace();
    	}
		
		return null;
	}
}
