/*
 * Single shared controller that owns one ExoPlayer and, while a cast session is launched, answers
 * position, duration, status and play queries from CastController instead. initializePlayer builds
 * the track selector, event logger and player and must precede setPlayer, which uses the player
 * unchecked; setPlayer turns a URL into a media source and prepares it, honouring a saved resume
 * point and the stored play-when-ready flag. releasePlayer tears all of this down. Player and cast
 * state changes are cached in mStatus, and entering ready or ended is forwarded to the listener on
 * the main thread; an optional VideoAnalyzer reports sessions to analytics.
 */
package com.melderia.android.common;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.network.NetworkManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class VideoController2 implements Player.EventListener, RemoteMediaPlayer.OnStatusUpdatedListener {
    private static String TAG = "VideoController2";
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static VideoController2 mInstance = new VideoController2();
    public static VideoController2 getInstance() { return mInstance; }

    // PRIVATE_VARIBLE
    private ArrayList<Object> mEpisodeList;
    private Context mContext;
    private DataSource.Factory mMediaDataSourceFactory;
    private Handler mMainHandler;
    private boolean mShouldAutoPlay = false;
    private VideoControllerListener mVideoControllerListener;
    /**
     * -1 matches no player state, so the first reported state always counts as a change.
     */
    private int mStatus = -1;
    /**
     * INDEX_UNSET means no resume point; setPlayer then prepares from the default position.
     */
    private int mResumeWindow = C.INDEX_UNSET;
    private long mResumePosition = -1L;

    private DefaultTrackSelector mTrackSelector;
    private EventLogger mEventLogger;
    private String mTitle;
    private String mVideoGUID;


    // YouboraConfig2
    private VideoAnalyzer mVideoAnalyzer = null;

    private SimpleExoPlayer mPlayer = null;
    /**
     * Last value read from the player, in milliseconds, returned by the position getters once the
     * player is gone; getEndExoPosition also stores the duration here.
     */
    private long mLastPlaySeconds;
    /**
     * Duration given to setPlayer, treated as seconds since getEndPosition multiplies it by 1000.
     */
    private long mDuration;
    public int mGUIDonPlaying = 0;

    private VideoController2() {}

	//START
    public void initializePlayer(Context context, int extension) {
        // PREPARE
        mContext = context;
        mMediaDataSourceFactory = buildDataSourceFactory(true);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; media source events are delivered there.
        mMainHandler = new Handler();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        mEventLogger = new EventLogger(mTrackSelector);

        // SETTING
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, null, extension);
        mPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, mTrackSelector);
        // The controller and the event logger both listen to player events; the logger also
        // receives metadata and audio and video debug events.
        mPlayer.addListener(this);
        mPlayer.addListener(mEventLogger);
        mPlayer.addMetadataOutput(mEventLogger);
        mPlayer.setAudioDebugListener(mEventLogger);
        mPlayer.setVideoDebugListener(mEventLogger);
    }
    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }
    public void setPlayer(String src, String guid, long showDuration) {
        ODKLog.d(TAG, "Video src : "+src);
        // While casting nothing is prepared locally and the GUID is not updated.
        if(CastController.getInstance().IsLaunched()) return;

        mVideoGUID = guid;
        MediaSource mediaSource = buildMediaSource(Uri.parse(src), "");
        // With a saved resume point the player seeks first and prepare keeps that position; for
        // example after updateResumePosition stored window 0 at 42000 ms, playback restarts there.
        // Without one, prepare resets to the default position.
        boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            mPlayer.seekTo(mResumeWindow, mResumePosition);
        }
        mPlayer.prepare(mediaSource, !haveResumePosition, false);
        // Uses the flag last set by pausePlayer or releasePlayer, so a pause before setup keeps
        // the new media paused.
        mPlayer.setPlayWhenReady(mShouldAutoPlay);
        mLastPlaySeconds = 0;
        mDuration = showDuration;
        ODKLog.d(TAG, "Play");
    }

    public void pausePlayer(boolean playWhenReady) {
        // Stored even with no player so the next setPlayer applies it.
        mShouldAutoPlay = playWhenReady;
        if(mPlayer==null) {
            ODKLog.d(TAG, "PLAYER IS NULL AT PAUSE");
            return;
        }
        mPlayer.setPlayWhenReady(playWhenReady);
        ODKLog.d(TAG, "Pause");
    }
    public void releasePlayer() {
        if (mPlayer != null) {
            ODKLog.d(TAG, "VideoStop - Release");
            // Saves play-when-ready before release so the next setPlayer restores the same playing
            // or paused state.
            mShouldAutoPlay = mPlayer.getPlayWhenReady();
            mPlayer.release();
            mPlayer = null;
            // Factory, handler, selector and logger go with the player, so initializePlayer must
            // run again before setPlayer.
            mMediaDataSourceFactory = null;
            mMainHandler = null;
            mTrackSelector = null;
            mEventLogger = null;
            ODKLog.d(TAG, "Release");
            stopVideoAnalyzer();
        }
    }
    public boolean isPlaying() {
        if(CastController.getInstance().IsLaunched()) {
            return CastController.getInstance().GetStatus() == MediaStatus.PLAYER_STATE_PLAYING;
        }
        // For local playback this reports the requested play-when-ready flag, not whether frames
        // are actually advancing.
        return mShouldAutoPlay;
    }
    public void setPosition(long pos) {
        ODKLog.d(TAG, "SetPosition + " + pos);
        if(CastController.getInstance().IsLaunched()) { CastController.getInstance().SetPosition(pos); ODKLog.d(TAG, "SETTED Chromecast + " + pos); return; }
        if(mPlayer==null) return;
        // seekTo(long) moves within the current window.
        mPlayer.seekTo(pos);
    }
    /**
     * Milliseconds from the cast receiver when launched, else from the player; each local read is
     * cached so the last value survives release.
     */
    public long getCurrentPosition() {
        if (CastController.getInstance().IsLaunched()) return CastController.getInstance().GetPosition();
        if(mPlayer==null) return mLastPlaySeconds;
        mLastPlaySeconds = mPlayer.getCurrentPosition();
        return mLastPlaySeconds;
    }
    /**
     * Like getCurrentPosition but always reads the local player, even while casting.
     */
    public long getCurrentExoPosition() {
        if(mPlayer==null) return mLastPlaySeconds;
        mLastPlaySeconds = mPlayer.getCurrentPosition();
        return mLastPlaySeconds;
    }
    public long getEndPosition() {
        if(CastController.getInstance().IsLaunched()) {
            long castingDuration = CastController.getInstance().GetEndPosition();
            // A cast duration of 0 or less falls back to the supplied show duration: 1500 seconds
            // gives 1,500,000 ms.
            return castingDuration>0 ? castingDuration : mDuration*1000;
        }
        if(mPlayer==null) return 0;
        // May be C.TIME_UNSET while the duration is not yet known.
        return mPlayer.getDuration();
    }
    public long getEndExoPosition() {
        if(mPlayer==null) return 0;
        mLastPlaySeconds = mPlayer.getDuration();
        return mLastPlaySeconds;
    }
    public void setVideoControllerListener(VideoControllerListener listener) {
        this.mVideoControllerListener = listener;
    }
    public void setEpisodeList(ArrayList<Object> list) { mEpisodeList = list; }
    public ArrayList<Object> getEpisodeList() { return mEpisodeList; }
    public int getStatus() {
        if(CastController.getInstance().IsLaunched()) {
            int sCast = CastController.getInstance().GetStatus();
            // map the cast controller's status onto player states
            switch (sCast) {
                case MediaStatus.PLAYER_STATE_UNKNOWN: return ExoPlayer.STATE_IDLE;
                // Idle, playing and paused all map to ready; a cast state not listed falls through
                // to the cached mStatus.
                case MediaStatus.PLAYER_STATE_IDLE:
                case MediaStatus.PLAYER_STATE_PLAYING:
                case MediaStatus.PLAYER_STATE_PAUSED: return ExoPlayer.STATE_READY;
                case MediaStatus.PLAYER_STATE_BUFFERING: return ExoPlayer.STATE_BUFFERING;
            }
        }
        return mStatus;
    }
    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        mTitle = title;
    }
    public String getGUID() {
        return mVideoGUID;
    }
    public void setGUID(String videoGUID) {
        mVideoGUID = videoGUID;
    }
    public int getGUIDonPlaying() { return mGUIDonPlaying; }
    public void setGUIDonPlaying(int GUID) { mGUIDonPlaying = GUID; }

    // PRIVATE
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // An override is tried as a file suffix, otherwise the URI decides; setPlayer passes an
        // empty override, so the URI always decides. For example .mpd gives DASH, .m3u8 HLS, and a
        // plain .mp4 falls to the extractor source.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType("." + overrideExtension);

        switch (type) {
            case C.TYPE_DASH:
                // DASH and SmoothStreaming fetch the manifest through a factory without the
                // bandwidth meter, while chunks use the shared metered factory that feeds adaptive
                // track selection.
                return new DashMediaSource(uri, buildDataSourceFactory(false), new DefaultDashChunkSource.Factory(mMediaDataSourceFactory), mMainHandler, mEventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(false), new DefaultSsChunkSource.Factory(mMediaDataSourceFactory), mMainHandler, mEventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mMediaDataSourceFactory, mMainHandler, mEventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mMediaDataSourceFactory, new DefaultExtractorsFactory(), mMainHandler, mEventLogger);
            default:
                // setPlayer does not catch this, so an unsupported URL throws out of it.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Uses mContext, so initializePlayer must have set it; HTTP requests carry the user agent
        // from NetworkManager.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(getUserAgent(), bandwidthMeter);
    }
    private String getUserAgent() {
        String userAgent = NetworkManager.GetUserAgentString(mContext);
        ODKLog.d(TAG, userAgent);
        return userAgent;
    }


    // Youbora
    public void updateResumePosition() {
        if(mPlayer!=null) {
        mResumeWindow = mPlayer.getCurrentWindowIndex();
        // Content position is clamped to 0 so a negative value never becomes a resume point.
        mResumePosition = Math.max(0, mPlayer.getContentPosition()); }
    }
    /**
     * After this, setPlayer prepares from the default position instead of seeking.
     */
    public void clearResumePosition() { mResumeWindow = C.INDEX_UNSET; mResumePosition = C.TIME_UNSET; }
    public void fireVideoAnalyzer(JSONObject itemObject) {
        // A null item is ignored; otherwise any running analyzer is stopped first so only one
        // session reports at a time.
        if(itemObject==null) return;
        stopVideoAnalyzer();
        SafeJSONObject safeObject = new SafeJSONObject();
        safeObject.copy(itemObject);
        mVideoAnalyzer = new VideoAnalyzer();
        // Attaches to whatever getPlayer returns now, so call this after initializePlayer.
        mVideoAnalyzer.fire(getPlayer(), safeObject);
    }
    public void stopVideoAnalyzer() {
        if(mVideoAnalyzer==null) return;
        mVideoAnalyzer.stop();
        mVideoAnalyzer = null;
    }


    // EVENT
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
    @Override
    public void onStatusUpdated() {
        // Cast status updates are mapped through getStatus and fed into the same state handler as
        // local player events.
        onPlayerStateChanged(true, getStatus());
    }
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int mPlaybackState) {
        // Only real changes act, so repeats of one state are ignored; a return to ready after
        // buffering fires onContentStarted again.
        if(mStatus!=mPlaybackState) {
            mStatus = mPlaybackState;
            switch (mStatus) {
                case ExoPlayer.STATE_IDLE: ODKLog.d(TAG, "IDLE"); break;
                case ExoPlayer.STATE_BUFFERING: ODKLog.d(TAG, "BUFFERING"); break;
                case ExoPlayer.STATE_READY:
                    ODKLog.d(TAG, "READY");
                    // Posted to the main looper so the listener always runs on the main thread;
                    // the listener is checked when the task runs, not when it is posted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() { if(mVideoControllerListener!=null) mVideoControllerListener.onContentStarted();
                        }
                    });
                    break;
                case ExoPlayer.STATE_ENDED: ODKLog.d(TAG, "ENDED");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override public void run() { if(mVideoControllerListener!=null) mVideoControllerListener.onContentCompleted(); }
                    });
                    break;
                default: ODKLog.d(TAG, "OTHER["+mStatus+"]"); break;
            }
        }
    }
    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Each known error type logs its cause's message; other types log only the type.
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            ODKLog.d(TAG, "error type = " + error.type);
            ODKLog.d(TAG, "exception = " + cause.getMessage());
        } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Exception cause = error.getSourceException();
            ODKLog.d(TAG, "error type = " + error.type);
            ODKLog.d(TAG, "exception = " + cause.getMessage());
        } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            Exception cause = error.getUnexpectedException();
            ODKLog.d(TAG, "error type = " + error.type);
            ODKLog.d(TAG, "exception = " + cause.getMessage());
        } else {
            ODKLog.d(TAG, "error type = " + error.type);
        }
    }
    @Override
    public void onPositionDiscontinuity() {

    }
    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    public void resetGetTime() {}
}
