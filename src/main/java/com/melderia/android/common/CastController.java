/*
 * Manages one shared Cast session, from device discovery and connection through media loading,
 * playback control, subtitle tracks and teardown. Init registers a MediaRouter callback; when a
 * route is selected, MyMediaRouterCallback builds a GoogleApiClient and a RemoteMediaPlayer, and
 * ConnectionCallbacks launches the receiver app and binds the player's channel. Cast then loads a
 * stream with custom data (guid, title, pguid, show) that IsCasted, GetPosition and getShow later
 * read back from the player. Teardown runs through Disconnect, onConnectionSuspended or the stop
 * request flagged in onRouteUnselected, and each path reports to the two CastListener slots. Most
 * methods guard on apiClient and remoteMediaPlayer being non-null, catch exceptions and fall back
 * to a default value.
 */
package com.melderia.android.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import java.util.ArrayList;
import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

import org.json.JSONObject;

public class CastController {
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same session
     * state, listeners and stored Context.
     */
    private static CastController mInstance = new CastController();
    /**
     * The receiver application id is used in two places: the route selector category built in Init
     * and the launchApplication call in onConnected.
     */
    private static String CHROMECAST_APP_ID = "YOUR_CAST_APP_ID";
    MediaRouter router;
    /**
     * Used for toasts, the text track style and the GoogleApiClient builder; Init and SetContext
     * overwrite it, so it always holds the last Context passed in.
     */
    Context context;
    Cast.Listener listener;
    MediaRouteSelector selector;
    MyMediaRouterCallback routercallback;
    CastDevice device;
    GoogleApiClient apiClient;
    ConnectionCallbacks connectioncallback;
    ConnectionFailedListener failedlistener;
    CastListener castListener;
    CastListener castCtlListener;
    boolean isconnected;
    /**
     * Guards Init so the router callback is registered only once per process.
     */
    boolean isinit = false;
    RemoteMediaPlayer remoteMediaPlayer;
    /**
     * Counts discovered routes; MyMediaRouterCallback logs only on the 0-to-1 and 1-to-0
     * transitions.
     */
    int routecount;
    String deviceName;
    boolean waitingForReconnect;
    int subtitleindex;
    boolean isSkipAds;
    /**
     * Set by onRouteUnselected just before the stop command is sent; the Cast listener's
     * onApplicationStatusChanged reads it to finish the teardown, then clears it.
     */
    boolean isstoprequest;
    boolean islockseeker;
    /**
     * Time of the last history write in GetPosition; it starts at 0, so the first GetPosition call
     * always writes.
     */
    private long mSaveTime;
    /**
     * Kept only so the status listener can name the stream in its load-error log.
     */
    String mVideoSrc;

    /**
     * Rebuilt by SetSubtitleTracks; the list position of each track equals its id minus 1, and
     * SetSubtitle relies on that to map an index to a track.
     */
    ArrayList<MediaTrack> tracks;

    int trackId;
    int retryCount;

    /**
     * Parsed from the show JSON in Cast, or restored lazily from the receiver's custom data by
     * getShow.
     */
    Show show;


    private CastController() {
    }

    public static CastController getInstance() {
        return mInstance;
    }


    /**
     * Must run before any other call that touches router or selector, such as GetDeviceName or
     * GetSelector. The context is replaced on every call, but the rest of the setup runs only on
     * the first call.
     */
    public void Init(Context context) {
        this.context = context;


        if (isinit == true)
            return;

        isinit = true;

        trackId = 0;
        routecount = 0;
        retryCount = 0;
        router = MediaRouter.getInstance(this.context.getApplicationContext());
        // The selector matches only devices that can run this receiver app, and GetSelector
        // returns this same instance.
        selector = new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(CHROMECAST_APP_ID)).build();
        routercallback = new MyMediaRouterCallback();
        // Passed into the CastOptions built in onRouteSelected, so the callbacks below fire for
        // whichever session that client opens.
        listener = new Cast.Listener() {
            @Override
            public void onApplicationStatusChanged() {
                if (apiClient == null || (apiClient.isConnected() == false && apiClient.isConnecting() == false)) {
                    ODKLog.d("CHROMECAST", "onApplicationStatusChanged is null");
                } else {
                    try {
                        ODKLog.d("CHROMECAST", "onApplicationStatusChanged: " + Cast.CastApi.getApplicationStatus(apiClient));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A status change acts only when onRouteUnselected has requested a stop. In that
                // case it stops the receiver app, drops the client and tells both listeners; any
                // other status change just logs.
                if (isstoprequest == true) {
                    try {
                        Cast.CastApi.stopApplication(apiClient);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // apiClient is disconnected and nulled. From here on, every method that
                    // checks apiClient treats the session as gone.
                    if (apiClient != null)
                        apiClient.disconnect();
                    apiClient = null;

                    if (castListener != null) {
                        castListener.OnDisconnected();
                    }
                    if (castCtlListener != null) {
                        castCtlListener.OnDisconnected();
                    }
                }
                // Cleared on every status change, so a stop request is acted on at most once.
                isstoprequest = false;
            }

            @Override
            public void onVolumeChanged() {
            }

            @Override
            public void onApplicationDisconnected(int statusCode) {
                ODKLog.d("CHROMECAST", "teardown");
                // Losing the receiver application leads to the full teardown in Disconnect.
                Disconnect();
            }
        };
        connectioncallback = new ConnectionCallbacks();
        failedlistener = new ConnectionFailedListener();
        // The discovery flag keeps the router scanning for matching devices while this callback is
        // registered.
        router.addCallback(selector, routercallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        isconnected = false;
        isstoprequest = false;
        islockseeker = true;
    }

    /**
     * Unselects the route, then stops the receiver app and disconnects if the client is still
     * connected. apiClient stays set, so IsLaunched turns false only once the client reports
     * neither connected nor connecting. castListener hears about the disconnect at once, and
     * castCtlListener one second later on the main thread.
     */
    private void Disconnect() {
        router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        if (apiClient != null && apiClient.isConnected()) {
            Cast.CastApi.stopApplication(apiClient);
            apiClient.disconnect();
        }

        if (castListener != null) {
            ODKLog.d("CHROMECAST", "DISCONNECTED CAST castListener");
            castListener.OnDisconnected();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (castCtlListener != null) {
                    ODKLog.d("CHROMECAST", "DISCONNECTED CAST castCtlListener");
                    castCtlListener.OnDisconnected();
                }
            }
        }, 1 * 1000);

        ODKLog.d("CHROMECAST", "DISCONNECTED CAST");
    }


    public void SetContext(Context context) {
        this.context = context;
    }

    public MediaRouteSelector GetSelector() {
        return this.selector;
    }

    /**
     * Counts a session as launched while the client is connected or still connecting, not only
     * once the receiver app is up.
     */
    public boolean IsLaunched() {
        if (apiClient == null)
            return false;

        if (apiClient.isConnected() == false && apiClient.isConnecting() == false)
            return false;

        return true;
    }

    /**
     * Buffering and paused count as playing as well, so this is true whenever loaded media is
     * active; idle or unknown states return false.
     */
    public boolean IsPlaying() {
        if (this.remoteMediaPlayer == null)
            return false;


        MediaStatus status;
        try {
            status = remoteMediaPlayer.getMediaStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (status == null)
            return false;

        if (status.getPlayerState() == MediaStatus.PLAYER_STATE_BUFFERING)
            return true;

        if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED)
            return true;

        if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING)
            return true;

        return false;
    }

    /**
     * Reads guid and pguid from the media's custom data and compares both case-insensitively. A
     * missing key, missing media (null custom data fails inside the try) or no session all give
     * false.
     */
    public Boolean IsCasted(String pguid, String guid) {
        if (IsLaunched() == false)
            return false;

        try {
            JSONObject json = GetCustomData();

            if (json.has("pguid") == false)
                return false;

            if (json.has("guid") == false)
                return false;

            ODKLog.d("CastController", "IsCasted = " + pguid + "/" + json.getString("pguid"));
            ODKLog.d("CastController", "IsCasted = " + guid + "/" + json.getString("guid"));

            // For example, stored pguid "ABC" and guid "e1" match the arguments "abc" and "E1".
            if (json.getString("pguid").compareToIgnoreCase(pguid) == 0 && json.getString("guid").compareToIgnoreCase(guid) == 0)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unlike GetStatus, this does not check apiClient; it only needs a player that has a media
     * status.
     */
    public int GetPlayerState() {
        if (remoteMediaPlayer == null)
            return MediaStatus.PLAYER_STATE_UNKNOWN;

        MediaStatus status;
        try {
            status = remoteMediaPlayer.getMediaStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return MediaStatus.PLAYER_STATE_UNKNOWN;
        }
        if (status == null)
            return MediaStatus.PLAYER_STATE_UNKNOWN;

        return status.getPlayerState();
    }

    /**
     * Returns whatever custom data the last load attached, which Cast fills with guid, title,
     * pguid and show; it returns null when there is no player or no media.
     */
    public JSONObject GetCustomData() {
        MediaInfo media;
        if (remoteMediaPlayer == null)
            return null;


        try {
            media = remoteMediaPlayer.getMediaInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (media == null)
            return null;

        return media.getCustomData();
    }

    /**
     * Returns the approximate stream position in milliseconds, or 0 when there is no session or
     * the call fails. As a side effect, it saves the position to HistoryManager under the current
     * guid at most once every ten seconds.
     */
    public long GetPosition() {
        if (apiClient == null)
            return 0;

        if (remoteMediaPlayer == null)
            return 0;

        long position;

        try {
            position = remoteMediaPlayer.getApproximateStreamPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // For example, calls at 0 s, 4 s and 11 s after a save write history only on the 11 s
        // call. The absolute value also triggers a save if the clock moves backwards.
        if (Math.abs(mSaveTime - System.currentTimeMillis()) > 10000) {
            try {
                String guid = "";
                JSONObject json = GetCustomData();
                if (json != null && json.has("guid"))
                    guid = json.getString("guid");
                if (guid != null && !guid.isEmpty()) {
                    HistoryManager.GetInstance().SetHistory(GetCustomData().getString("guid"), position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSaveTime = System.currentTimeMillis();
        }

        return position;
    }

    /**
     * Duration is in milliseconds, matching the duration * 1000 that Cast passes to
     * setStreamDuration.
     */
    public long GetEndPosition() {
        if (apiClient == null)
            return 0;

        if (remoteMediaPlayer == null)
            return 0;

        long duration;

        try {
            duration = remoteMediaPlayer.getStreamDuration();

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return duration;
    }

    /**
     * position is in milliseconds and is sent as a seek on the current session. Without a client
     * or player, the call only logs.
     */
    public void SetPosition(long position) {
        ODKLog.d("CastController", "SetPosition " + position);
        if (apiClient == null) {
            ODKLog.d("CastController", "fail2 SetPosition " + apiClient + "/" + islockseeker);
            return;
        }

        if (remoteMediaPlayer == null) {
            ODKLog.d("CastController", "fail2 SetPosition " + remoteMediaPlayer);
            return;
        }

        try {
            remoteMediaPlayer.seek(apiClient, position);
            WakeUpForPlus(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as GetPlayerState, but it also reports unknown when there is no apiClient.
     */
    public int GetStatus() {
        if (apiClient == null)
            return MediaStatus.PLAYER_STATE_UNKNOWN;

        if (remoteMediaPlayer == null)
            return MediaStatus.PLAYER_STATE_UNKNOWN;

        MediaStatus status;
        try {
            status = remoteMediaPlayer.getMediaStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return MediaStatus.PLAYER_STATE_UNKNOWN;
        }
        if (status == null)
            return MediaStatus.PLAYER_STATE_UNKNOWN;

        return status.getPlayerState();
    }

    /**
     * Forces autoplay on the next Cast load; Cast clears the flag after it issues the load.
     */
    public void SkipPreroll() {
        ODKLog.d("CASTPREROLL", "Set SKIP_ADS");
        isSkipAds = true;
    }

    public void ResetSkippingPreroll() {
        isSkipAds = false;
    }

    public void WakeUpForPlus(long position) {
    }


    /**
     * play true resumes and play false pauses. The command is sent only when the current state
     * differs, and the custom data is passed along.
     */
    public void Pause(final boolean play) {
        if (apiClient == null)
            return;

        if (apiClient.isConnected() == false)
            return;

        if (remoteMediaPlayer == null)
            return;

        MediaStatus status;
        try {
            status = remoteMediaPlayer.getMediaStatus();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The status may not have arrived yet, so the same request is retried every second until a
        // status appears or the client goes away.
        if (status == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pause(play);
                }
            }, 1 * 1000);
            return;
        }

        JSONObject json = GetCustomData();
        try {
            if (play == true && status.getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING) {
                remoteMediaPlayer.play(apiClient, json);
            } else if (play == false && status.getPlayerState() != MediaStatus.PLAYER_STATE_PAUSED) {
                remoteMediaPlayer.pause(apiClient, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed play or pause is shown to the user and treated as a lost session.
            ToastCompat.makeText(context, context.getString(R.string.chromecast_error), Toast.LENGTH_LONG).show();
            Disconnect();
        }
    }

    /**
     * Posts the episode id with subs and watch set to "y" to the /episode endpoint. It returns
     * true as soon as the request is handed to NetworkManager, whatever the outcome.
     */
    public boolean CastByEpisodeId(String ondemandId) {

        SafeJSONObject data = new SafeJSONObject();
        data.put("id", ondemandId);
        data.put("subs", "y");
        data.put("watch", "y");
        NetworkManager.post(null, "CastController", "/episode", data, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(VolleyError e) {
            }

            @Override
            public void onFailure(JSONObject response) {
            }
        });
        return true;
    }

    /**
     * duration is in seconds and is multiplied by 1000 for the receiver. showJson is the show JSON, kept in
     * the custom data under "show". If the client is not connected yet, the whole call is retried
     * every second on the main thread with the stored context, with no limit, and true is returned
     * at once.
     */
    public boolean Cast(Context context, final String src, final String title, final String guid, final String pguid, final ArrayList<CastSubtitle> subtitles, final long duration, final String showJson) {
        if (apiClient == null || apiClient.isConnected() == false) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Cast(CastController.this.context, src, title, guid, pguid, subtitles, duration, showJson);
                }
            }, 1 * 1000);

            return true;
        }


        // Recorded before loading so the status listener can log which source failed.
        mVideoSrc = src;
        ODKLog.d("CHROMECAST", "SRC: " + src);

        // The guid of what the receiver already has, read from its current custom data; it stays
        // empty when nothing is loaded.
        String prev_guid = "";
        try {
            MediaInfo media = remoteMediaPlayer.getMediaInfo();
            if (media != null) {
                JSONObject json = media.getCustomData();
                if (json != null && json.has("guid")) {
                    prev_guid = json.getString("guid");
                    ODKLog.d("CHROMECAST", "PLAYING " + prev_guid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The subtitle list must not be null; it is iterated outside any try. The tracks are
        // rebuilt even when the early return below skips the reload.
        SetSubtitleTracks(subtitles);

        try {
            // The same guid that is already playing is left alone. Paused or buffering media with
            // the same guid is reloaded, and a null guid throws here, is caught, and also leads to
            // a reload.
            if (prev_guid != null && guid.compareTo(prev_guid) == 0 && remoteMediaPlayer.getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
                islockseeker = false;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Index 0 is the empty "Subtitle none" track, which matches the track activated by the
        // load below.
        subtitleindex = 0;

        // Pauses the local player so playback continues only on the receiver.
        VideoController2.getInstance().pausePlayer(false);

        ODKLog.d("CHROMECAST", "CRC PLAY START!!!");

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);

        // These keys are read back later: guid and pguid by IsCasted, guid by GetPosition, and
        // show by getShow.
        JSONObject json = new JSONObject();
        try {
            json.put("guid", guid);
            json.put("title", title);
            json.put("pguid", pguid);
            json.put("show", showJson);

            ODKLog.d("CHROMECAST", "CUSTOMEDATA[" + json + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An unparseable showJson leaves show null, and getShow then tries to rebuild it from
            // the receiver's custom data.
            show = new Show(new JSONObject(showJson));
        } catch (Exception e) {
            e.printStackTrace();
            show = null;
        }

        // The stream is sent as HLS and buffered. duration is converted to milliseconds, so 1800
        // seconds becomes 1800000.
        MediaInfo mediaInfo = new MediaInfo.Builder(src).setContentType("video/vnd.apple.mpegurl").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata).setCustomData(json).setStreamDuration(duration * 1000).setMediaTracks(tracks).build();


        try {
            final long position;
            islockseeker = true;
            // Watch points are stored in seconds while load expects milliseconds, so a saved point
            // of 90 starts playback at 90000. With no watch point, playback starts at 0.
            ContinueWatchingManager.WatchPoint point = ContinueWatchingManager.getInstance().getWatchPoint(guid);
            if (point != null)
                position = 1000 * point.position;
            else
                position = 0;

            final boolean autoplay;
            // Autoplay applies when getIsPlus returns 1 or a preroll skip was requested; otherwise
            // the media loads without playing.
            if (UserPreferences.getInstance().getIsPlus() == 1 || isSkipAds)
                autoplay = true;
            else
                autoplay = false;
            ODKLog.d("CHROMECAST", "Autoplay " + autoplay);

            PendingResult<RemoteMediaPlayer.MediaChannelResult> result;
            if (tracks.size() > 0) {
                ODKLog.d("CHROMECAST", "Default Subtitle: " + tracks.get(0).getId() + ", " + UserPreferences.getInstance().getSelectedSubtitle());
                // Activates the first track, the empty one, so casting starts with subtitles off;
                // SetSubtitle switches tracks later.
                long[] ids = {tracks.get(0).getId()};
                result = remoteMediaPlayer.load(apiClient, mediaInfo, autoplay, position, ids, json);
            } else
                result = remoteMediaPlayer.load(apiClient, mediaInfo, autoplay);

            // After a successful load on a still-connected client, this applies the subtitle
            // style: the system caption settings with a changed font family and a semi-transparent
            // black background.
            result.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                    if (remoteMediaPlayer != null && mediaChannelResult.getStatus().isSuccess()) {
                        if (apiClient == null || !apiClient.isConnected()) {
                            return;
                        }

                        ODKLog.d("CHROMECAST", "Media loaded successfully");

                        try {
                            TextTrackStyle style = TextTrackStyle.fromSystemSettings(CastController.this.context);
                            style.setFontGenericFamily(1);
                            style.setBackgroundColor(Color.parseColor("#99000000"));
                            remoteMediaPlayer.setTextTrackStyle(apiClient, style);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        WakeUpForPlus(position);
                    } else {
                        ODKLog.d("CHROMECAST", "Media loaded fail: " + mediaChannelResult.getStatus());
                    }
                }
            });

            // Cleared only once the load request has been issued; an exception above leaves the
            // skip request pending for the next Cast.
            isSkipAds = false;
        } catch (IllegalStateException e) {
            Log.e("CHROMECAST", "Problem occurred with media during loading", e);
        } catch (Exception e) {
            Log.e("CHROMECAST", "Problem opening media during loading", e);
        }

        return true;
    }

    public void SetListener(CastListener castListener) {
        this.castListener = castListener;
    }

    public void SetCtlListener(CastListener castCtlListener) {
        this.castCtlListener = castCtlListener;
    }

    /**
     * The argument is a change in volume, not a level: half of it is added to the current receiver
     * volume, and the result is clamped to 0..1 and saved. For example, at 0.6 an argument of 0.2
     * gives 0.7, while -2 gives -0.4, which is clamped to 0.0.
     */
    public void SetVolume(double newVolume) {
        if (apiClient != null && apiClient.isConnected()) {
            try {
                newVolume = Cast.CastApi.getVolume(apiClient) + (newVolume / 2);
                if (newVolume <= 0.0)
                    newVolume = 0.0;

                if (newVolume >= 1.0)
                    newVolume = 1.0;
                Cast.CastApi.setVolume(apiClient, newVolume);
                UserPreferences.getInstance().setCastVolume((float) newVolume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the router's currently selected route rather than the deviceName field, so it requires
     * Init to have run.
     */
    public String GetDeviceName() {
        return router.getSelectedRoute().getName();
    }

    /**
     * index is a position in tracks, so 0 turns subtitles off and 1 picks the first real subtitle.
     * With two subtitles there are three tracks, and index 3 fails the size check. Switching is
     * allowed only while media is playing or paused.
     */
    public boolean SetSubtitle(int index) {
        try {
            if (apiClient == null)
                return false;

            if (apiClient.isConnected() == false)
                return false;

            if (tracks == null || tracks.size() < index + 1)
                return false;

            if (remoteMediaPlayer == null)
                return false;

            if (remoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_PLAYING && remoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_PAUSED)
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The index is stored before the request is sent, so GetSubtitle reports it even if the
        // call below throws.
        subtitleindex = index;
        try {
            long[] indexlist = {tracks.get(subtitleindex).getId()};
            remoteMediaPlayer.setActiveMediaTracks(apiClient, indexlist);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public int GetSubtitle() {
        return subtitleindex;
    }

    /**
     * Builds a fresh track list: id 1 is an empty VTT track named "Subtitle none", and each given
     * subtitle gets id i + 2. For example, two subtitles produce ids 1, 2 and 3.
     */
    public void SetSubtitleTracks(ArrayList<CastSubtitle> subtitlelist) {
        tracks = new ArrayList<MediaTrack>();
        MediaTrack enTrack;

        trackId++;
        enTrack = new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT).setName("Subtitle none").setSubtype(MediaTrack.SUBTYPE_SUBTITLES).setContentId(NetworkManager.backendUrl("https://media.example/subtitles/vtt/empty.vtt")).setContentType("text/vtt").setLanguage(Locale.KOREAN).build();
        tracks.add(enTrack);

        for (int i = 0; i < subtitlelist.size(); i++) {
            //add track
            trackId++;

            // contentId is appended to the subtitle base URL that NetworkManager.backendUrl
            // resolves.
            String url = NetworkManager.backendUrl("https://media.example/subtitles/vtt/") + subtitlelist.get(i).contentId;
            ODKLog.d("CHROMECAST", "SUBTITLE: (" + (i + 2) + ")" + url + ">>" + subtitlelist.get(i));
            enTrack = new MediaTrack.Builder(i + 2, MediaTrack.TYPE_TEXT).setName(subtitlelist.get(i).name).setSubtype(MediaTrack.SUBTYPE_SUBTITLES).setContentId(url).setContentType("text/vtt").setLanguage(subtitlelist.get(i).locale).build();
            tracks.add(enTrack);
        }
    }

    /**
     * CastSubtitle is a non-static inner class, so callers outside need this instance to create
     * one.
     */
    public CastSubtitle obtainCastSubtitle() {
        return new CastSubtitle();
    }

    /**
     * Rebuilds the show from the "show" custom-data string when none is held. That covers a
     * session the app rejoined or a load whose JSON failed to parse. Missing media ends in a
     * caught exception and null.
     */
    public Show getShow() {
        if (show == null) {
            try {
                String showJson = GetCustomData().getString("show");
                ODKLog.d("CW", "restore " + showJson);
                show = new Show(new JSONObject(showJson));
            } catch (Exception e) {
                e.printStackTrace();
                show = null;
            }
        }

        return show;
    }

    private String ArrayToString(ArrayList<Integer> array) {
        String result = "";
        for (int i = 0; i < array.size(); i++) {
            if (result.isEmpty() == false)
                result += ":";
            result += Integer.toString(array.get(i));
        }
        return result;
    }

    private ArrayList<Integer> StringToArray(String str) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        if (str.isEmpty())
            return result;

        String[] list = str.split(":");
        for (int i = 0; i < list.length; i++) {
            result.add(Integer.valueOf(list[i]));
        }

        return result;
    }


    /**
     * Runs after apiClient.connect() succeeds. It launches the receiver app, binds the media
     * channel and then notifies the listeners.
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {
            ODKLog.d("CHROMECAST", "CRC CONNECTED: " + connectionHint);
            if (apiClient == null) {
                return;
            }

            try {
                LaunchOptions options = new LaunchOptions();
                // With relaunch off, an instance of the receiver app that is already running is
                // joined instead of restarted.
                options.setRelaunchIfRunning(false);
                Cast.CastApi.launchApplication(apiClient, CHROMECAST_APP_ID, options).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        Status status = result.getStatus();
                        ODKLog.d("CHROMECAST", "Launched: " + status.getStatusMessage());
                        if (status.isSuccess()) {
                            ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                            String sessionId = result.getSessionId();
                            String applicationStatus = result.getApplicationStatus();
                            boolean wasLaunched = result.getWasLaunched();
                            ODKLog.d("CHROMECAST", "applicationMetadata: " + applicationMetadata);
                            ODKLog.d("CHROMECAST", "sessionId: " + sessionId);
                            ODKLog.d("CHROMECAST", "applicationStatus: " + applicationStatus);
                            ODKLog.d("CHROMECAST", "wasLaunched: " + wasLaunched);

                            // The session may have been torn down while the launch was pending.
                            if (apiClient == null) {
                                return;
                            }

                            isconnected = true;
                            try {
                                // Routes messages on the player's namespace to remoteMediaPlayer;
                                // without this, the status and media info calls elsewhere would
                                // have nothing to read.
                                Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
                            } catch (Exception e) {
                                Log.e("CHROMECAST", "Exception while creating media channel", e);
                            }
                            RequestStatus();


                            try {
                                // Restores the volume that SetVolume last saved.
                                Cast.CastApi.setVolume(apiClient, UserPreferences.getInstance().getCastVolume());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("CHROMECAST", "connected fail");
                        }
                    }
                });
            } catch (Exception e) {
                Log.e("CHROMECAST", "Failed to launch application", e);
            }

        }

        @Override
        public void onConnectionSuspended(int cause) {
            if (apiClient == null)
                return;

            waitingForReconnect = true;
            ODKLog.d("CHROMECAST", "Connection Suspended");
            router.unselect(MediaRouter.UNSELECT_REASON_UNKNOWN);
            if (apiClient != null)
                apiClient.disconnect();
            apiClient = null;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (castListener != null) {
                        castListener.OnDisconnected();
                    }
                    if (castCtlListener != null) {
                        castCtlListener.OnDisconnected();
                    }
                }
            }, 2 * 1000);
        }

        /**
         * Polls every 200 ms until the client is connected, then asks the receiver for its media
         * status. castListener is notified as soon as the request is issued, while castCtlListener
         * is notified only when the status arrives successfully, so it may hear later or not at
         * all.
         */
        private void RequestStatus() {
            if (apiClient == null || apiClient.isConnected() == false) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RequestStatus();
                    }
                }, 200);
                return;
            }

            try {
                remoteMediaPlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        ODKLog.d("CHROMECAST", "Request CustomData: " + mediaChannelResult.getCustomData());
                        if (!mediaChannelResult.getStatus().isSuccess()) {
                            Log.e("CHROMECAST", "Failed to request status.");
                        } else {
                            if (castCtlListener != null)
                                castCtlListener.OnConnected();
                            return;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    throw new Exception(e.getMessage());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (castListener != null) {
                castListener.OnConnected();
            }
        }
    }


    /**
     * Every connection failure ends in Disconnect, whatever the error code.
     */
    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            ODKLog.d("CHROMECAST", "CONNECTION FAIL:" + result);
            switch (result.getErrorCode()) {
                case ConnectionResult.CANCELED:
                    break;
            }
            Disconnect();
        }
    }

    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            // Counts every added route; the log fires only when the first one appears.
            routecount++;
            if (routecount == 1) {
                ODKLog.v("CHROMECAST", "ADDED");
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            routecount--;
            if (routecount == 0) {
                ODKLog.v("CHROMECAST", "REMOVED");
            }
        }

        @Override
        public void onRouteSelected(final MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteSelected(router, info);

            // Setup is deferred by one second on the main thread and reads the route from the
            // router again, not from the callback argument.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A route whose extras hold no CastDevice cannot be connected, so the user is
                    // told and the route is unselected.
                    device = CastDevice.getFromBundle(CastController.this.router.getSelectedRoute().getExtras());

                    if (device == null) {
                        ToastCompat.makeText(context, context.getString(R.string.chromecast_error), Toast.LENGTH_LONG).show();
                        router.unselect(MediaRouter.UNSELECT_REASON_UNKNOWN);
                        return;
                    }

                    if (device != null) {
                        try {
                            deviceName = device.getFriendlyName();
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceName = "Chromecast";
                        }
                    } else
                        deviceName = "Chromecast";

                    ODKLog.v("CHROMECAST", "SELECTED " + device + " + " + listener);
                    // The Cast listener created in Init is attached here, so its stop and
                    // disconnect handling applies to this client.
                    Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(device, listener).setVerboseLoggingEnabled(true);
                    apiClient = new GoogleApiClient.Builder(context).addApi(Cast.API, apiOptionsBuilder.build()).addConnectionCallbacks(connectioncallback).addOnConnectionFailedListener(failedlistener).build();

                    ODKLog.v("CHROMECAST", "API CLIENT CONNECT ");
                    // connect() is asynchronous, and its callbacks run on the main thread after
                    // this runnable ends, so remoteMediaPlayer below exists before onConnected
                    // uses it.
                    apiClient.connect();
                    // Each route selection gets a new player, so status and media info from an
                    // earlier session are not carried over.
                    remoteMediaPlayer = new RemoteMediaPlayer();
                    remoteMediaPlayer.setOnStatusUpdatedListener(VideoController2.getInstance());
                    // Only logs the idle reason when new metadata arrives; no state changes here.
                    remoteMediaPlayer.setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                        @Override
                        public void onMetadataUpdated() {
                            try {
                                MediaInfo media = remoteMediaPlayer.getMediaInfo();
                                if (media == null) {
                                    ODKLog.d("CHROMECAST", "onMetadataUpdated is null");
                                    return;
                                }
                                media.getMetadata();

                                ODKLog.d("CHROMECAST", "onMetadataUpdated " + remoteMediaPlayer.getMediaStatus().getIdleReason());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Reports a load failure, using the idle reason ERROR and the source stored in
                    // mVideoSrc, to LogController.
                    remoteMediaPlayer.setOnStatusUpdatedListener(new RemoteMediaPlayer.OnStatusUpdatedListener() {
                        @Override
                        public void onStatusUpdated() {
                            ODKLog.d("CHROMECAST", "OnStatusUpdatedListener");
                            if (remoteMediaPlayer == null)
                                return;

                            MediaStatus status;
                            try {
                                status = remoteMediaPlayer.getMediaStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            if (status == null)
                                return;

                            if (status.getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
                                LogController.getInstance().Chromecast("Failed to load a video (" + mVideoSrc + ")");
                            }
                        }
                    });
                }
            }, 1000);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            super.onRouteUnselected(router, info);
            ODKLog.v("CHROMECAST", "STOP CASTING");

            long position = CastController.getInstance().GetPosition() / 1000;
            long duration = CastController.getInstance().GetEndPosition() / 1000;

            Show show = CastController.getInstance().getShow();

            if (show != null)
                ContinueWatchingManager.getInstance().recordWatchPoint(show, (int) position, (int) duration);

            if (apiClient == null)
                return;

            JSONObject data = new JSONObject();
            try {
                data.put("guid", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flag makes the next application status change stop the app, drop the client and
            // notify both listeners once the stop has been sent.
            isstoprequest = true;
            try {
                remoteMediaPlayer.stop(apiClient, data);
            } catch (Exception e) {
                if (apiClient.isConnected() == true) {
                    Cast.CastApi.stopApplication(apiClient);
                    apiClient.disconnect();
                    apiClient = null;

                }
                if (castListener != null) {
                    castListener.OnDisconnected();
                }
                if (castCtlListener != null) {
                    castCtlListener.OnDisconnected();
                }

                isstoprequest = false;
            }

        }
    }


    /**
     * Input for SetSubtitleTracks: contentId is appended to the subtitle base URL, while name and
     * locale label the track.
     */
    public class CastSubtitle {
        public String contentId;
        public Locale locale;
        public String name;
    }

    /**
     * Set through SetListener and SetCtlListener; the two slots are notified at different moments
     * by RequestStatus, Disconnect and onConnectionSuspended.
     */
    public interface CastListener {
        void OnConnected();

        void OnDisconnected();
    }
}
