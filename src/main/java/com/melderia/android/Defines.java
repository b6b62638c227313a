/*
 * Holds shared constants for languages, list ids, sort modes, filters and option flags, and
 * resolves two device identifiers. advertiseID returns "NOT_SUPPORTED" at once when Google Play
 * services are unavailable. Otherwise its first call starts a single background lookup and returns
 * the current, normally empty, value. Later calls return the cached result, which becomes the
 * advertising ID or "NOT_SUPPORTED" once the lookup finishes, so callers poll until the value
 * changes.
 */
package com.melderia.android;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melderia.android.common.ODKLog;

public class Defines {

    public static final String USERNAME = "username";

    public static final String PASSWORD = "password";



    public static final int LANGUAGE_KO = 0;

    public static final int LANGUAGE_ENG = 1;

    public static final int LANGUAGE_CN = 2;    // Simple Chinese

    public static final int LANGUAGE_TW = 3;    // Traditional Chinese

    public static final String LANGUAGE_CODE_KO = "kr";

    public static final String LANGUAGE_CODE_ENG = "en";

    public static final String LANGUAGE_CODE_CN = "za";

    public static final String LANGUAGE_CODE_TW = "zh";


    public static final int ID_RECOMMAND = 0;

    public static final int ID_TRANDING = 1;

    
    /**
     * Each sort mode is a distinct single bit, from 0x01 through 0x10.
     */
    public static final int SORT_DEFAULT = 0x10;

    public static final int SORT_DAILY = 0x01;

    public static final int SORT_POPULAR = 0x02;

    public static final int SORT_RECENT = 0x04;

    public static final int SORT_ALPHABETICAL = 0x08;

    
    /**
     * The season filters use bits 0x10 to 0x40 and the subtitle filters use 0x100 to 0x400.
     * FILTER_SEASON_ALL has the same value, 0x10, as SORT_DEFAULT.
     */
    public static final int FILTER_SEASON_ALL = 0x10;

    public static final int FILTER_SEASON_CURRENT = 0x20;

    public static final int FILTER_SEASON_PAST = 0x40;

    
    public static final int FILTER_SUBTITLE_ALL = 0x100;

    public static final int FILTER_SUBTITLE_CHINESE = 0x200;

    public static final int FILTER_SUBTITLE_ENGLISH = 0x400;

    
    public static final int USE_CHROMECAST = 0x00;

    public static final int USE_SUBTITLE = 0x01;

    
    /**
     * Volatile because the background task writes it while the calling thread reads it.
     */
    private static volatile String mAdvertiseID = "";
    
    /**
     * Set before the lookup starts, so at most one lookup is ever launched.
     */
    private static Boolean mTryGetADID = false;
    
    private static int gettingADID = 0;

 
    /**
     * Returns the Settings.Secure.ANDROID_ID value. As a static synchronized method it shares the
     * class lock with advertiseID.
     */
    public static synchronized String uniqueID(Context context) {
        
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }    
    
    public static synchronized String advertiseID(final Context context) {
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        
        // This check runs on every call, so without Play services the method returns the marker
        // string and never starts a lookup.
        if ( isAvailable != ConnectionResult.SUCCESS) {
            ODKLog.w(Defines.class.getSimpleName(), "!!!!!!!!!!!!!!!!! ADID NOT SUPPORTED !!!!!!!!!!!!!!!");
            
            return "NOT_SUPPORTED";
        }
        
        
        if ( mAdvertiseID == ""  && ! mTryGetADID ) {
            mTryGetADID = true;
            
            ODKLog.w(Defines.class.getSimpleName(), "!!!!!!!!!!!!!!!!! GET ADVERTISE ID !!!!!!!!!!!!!!!");
            
            try {
                // The advertising ID must be fetched off the main thread
                new AsyncTask<Context, Void, Void>() {
    
                    @Override
                    protected Void doInBackground(Context... params) {
                        try {
                            
                            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(params[0]);
                            
                            // A null info leaves mAdvertiseID unchanged. Because mTryGetADID is
                            // already true, no later call retries the lookup.
                            if ( info != null  ) {
                                mAdvertiseID = info.getId();
                                
                                ODKLog.v(Defines.class.getSimpleName(), "Get ADID: " + mAdvertiseID);
                            }
                        }
                        catch (Exception e) {
                            ODKLog.w(Defines.class.getSimpleName(), e.toString());
                            
                            // Any failure in the lookup stores the marker, which ends polling by
                            // callers waiting for a non-empty value.
                            mAdvertiseID = "NOT_SUPPORTED";
                        }
                        return null;
                    }
                    
                }.execute(context);
            }
            catch (Exception e) {
                ODKLog.w(Defines.class.getSimpleName(), e.toString());
                
                mAdvertiseID = "NOT_SUPPORTED";
            }
            
            // On the first call this is normally still empty, because the task runs
            // asynchronously; it is the marker only if starting the task threw.
            return mAdvertiseID;
        }
        
        return mAdvertiseID;
    }
    
    
}
