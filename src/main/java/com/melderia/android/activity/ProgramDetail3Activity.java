/*
 * Loads a program's episode list and then one episode, and runs a single player area through a
 * cycle: preview, then the age gate or purchase panel where they apply, a pre-roll break, the
 * content with mid-roll breaks found by a one-second tick, a post-roll break, and back to the
 * preview. The flags mContentStarted, mAdPlaying and mPostRoll are shared by the tick, the ad
 * callbacks and both broadcast receivers, and they decide where endAdBreak sends control.
 * requestEpisode clears all of them and is the path by which episode changes reach the server,
 * whether they come from the selector, the open-show broadcast or a finished purchase. The player,
 * cast, billing and ad managers are singletons that are hooked up in onCreate and released in
 * onDestroy. The watch position goes to ContinueWatchingManager on pause, on an episode switch, on
 * completion and periodically from the tick.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.melderia.android.R;
import com.melderia.android.UserPreferences;
import com.melderia.android.advertisement.AdInformation;
import com.melderia.android.advertisement.AdView;
import com.melderia.android.advertisement.AdsManager;
import com.melderia.android.advertisement.FaceBookAdsManager;
import com.melderia.android.advertisement.OnAdListener;
import com.melderia.android.billing.Billing;
import com.melderia.android.billing.BillingView;
import com.melderia.android.billing.BillingViewListener;
import com.melderia.android.common.CastController;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.Information;
import com.melderia.android.common.ODKLog;
import com.melderia.android.common.ODKMediaRouteButton;
import com.melderia.android.common.SubtitleController;
import com.melderia.android.common.SubtitleTextView;
import com.melderia.android.common.SwipeActivity;
import com.melderia.android.common.VideoController2;
import com.melderia.android.common.VideoControllerListener;
import com.melderia.android.listadapter.EpisodeSelectorAdapter;
import com.melderia.android.listadapter.ListAdapterDouble;
import com.melderia.android.listadapter.SubtitleAdapter;
import com.melderia.android.model.AlertDialogHelper;
import com.melderia.android.model.EpisodeItem;
import com.melderia.android.model.ListingItemDetails;
import com.melderia.android.model.ListingProgramTitle;
import com.melderia.android.model.MotionPictureRatingSystem;
import com.melderia.android.model.ProductInfo;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.model.Show;
import com.melderia.android.model.SubtitleItem;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;
import com.melderia.android.player.AdultFragment;
import com.melderia.android.player.PlayerPreviewFragment;
import com.melderia.android.utils.FirebaseAnalyticLog;
import com.melderia.android.utils.M3U8Parser;
import com.melderia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.fredy.jsrt.api.SRT;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Show detail and player: the program's episodes and details under a player that shows the
 * episode's preview, then the age gate or the pay-per-view panel where they apply, the ads before,
 * in and after the video, and the video with its subtitles, recording the watch point as it plays.
 */
public class ProgramDetail3Activity extends SwipeActivity implements
        PlayerPreviewFragment.OnPlayerPreviewListener,
        AdultFragment.OnAdultFragnemtListener,
        BillingViewListener,
        VideoControllerListener,
        OnAdListener,
        ListAdapterDouble.ListingDoubleListener,
        CastController.CastListener {

    /**
     * Used both as the log tag and as the request tag passed to NetworkManager.post.
     */
    private static final String TAG = "ProgramDetail3";
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int REQUEST_PURCHASE = 1001;

    /**
     * Subtitle files of an episode by language, as its "availableSubtitleData" names them.
     */
    public static class SubtitleInfo {
        /**
         * Null when the episode's subtitle data lacks that language; setSubtitles then adds no row
         * for it.
         */
        public String en;
        public String cn;
        public String tw;
    }

    /**
     * Told the episode picked in the player's episode selector.
     */
    public interface SelectedEpisode {
        /**
         * The guid is an episode id, because requestProgram sets each Show's guid to its
         * EpisodeId; the selector's callback passes it straight to requestEpisode.
         */
        void selectedEpisode(String guid);
    }

    /**
     * Read from the "guid" extra and sent as "id" to /program.
     */
    private String mProgramId;
    /**
     * Null or empty means the first listed episode is used. requestEpisode overwrites it, so a
     * finished purchase reloads the episode that was showing.
     */
    private String mEpisodeId;
    /**
     * Sent to /program as a decimal string; 0 when the extra is absent.
     */
    private int mFrom;
    /**
     * The raw episode JSON, read later for videoSrc, duration, rating, thumbnail and pay-per-view
     * fields. It must be set before showPreview, showBilling, startContent or rating run.
     */
    private JSONObject mEpisode;
    private Show mShow;
    /**
     * True from startContent until completion or the next requestEpisode. While it is true,
     * endAdBreak resumes the player instead of starting it, the play button acts locally, and
     * watch points are saved.
     */
    private boolean mContentStarted;
    /**
     * True while an ad break is on screen. It stops the tick from starting another break, lets
     * mAdsReceiver act, and makes onResume resume the ad view.
     */
    private boolean mAdPlaying;
    /**
     * Set when completion starts a post-roll break, so that endAdBreak returns to the preview
     * instead of starting the content again.
     */
    private boolean mPostRoll;
    /**
     * The last second the tick saved. It starts at -1 so the first save is not skipped.
     */
    private int mSavedTime = -1;

    /**
     * The program's Shows in the order /program returns them. The episode list and the selector
     * rows both read from this list.
     */
    private ArrayList<Object> mEpisodes = new ArrayList<Object>();
    /**
     * The header row of the list; showEpisode updates it in place and the adapter is then redrawn.
     */
    private ListingProgramTitle mProgramTitle = new ListingProgramTitle();
    /**
     * Appended to the list by onSelectDetails.
     */
    private ListingItemDetails mDetails = new ListingItemDetails();
    private ListAdapterDouble mListAdapter;
    /**
     * This list backs the subtitle adapter directly, so setSubtitles refills it in place; each
     * item's index equals its position field.
     */
    private ArrayList<SubtitleItem> mSubtitles = new ArrayList<SubtitleItem>();
    /**
     * Null while subtitles are off, which makes mTick skip subtitle drawing.
     */
    private SubtitleController mSubtitleController;

    private View mPlayerLayout;
    private ListView mEpisodeSelector;
    private ListView mSubtitleList;
    private SubtitleTextView mSubtitleText;
    private ImageButton mPlayButton;
    private TextView mTimeText;
    private View mPreviewView;
    private View mAdultView;
    private PlayerPreviewFragment mPreview;
    private AdultFragment mAdult;
    private BillingView mBillingView;
    private AdView mAdView;
    private FrameLayout mAdsLayout;

    /**
     * Created with the thread that builds the activity, so mTick runs on that thread and can touch
     * views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail3);

        Intent intent = getIntent();
        mProgramId = intent.getStringExtra("guid");
        mEpisodeId = intent.getStringExtra("episodeId");
        mFrom = intent.getIntExtra("from", 0);
        ODKLog.d(TAG, "guid: " + mProgramId + ", episodeId: " + mEpisodeId + ", from: " + mFrom
                + ", isCW: " + intent.getBooleanExtra("isCW", false) + ", cwIndex: " + intent.getIntExtra("cwIndex", 0));
        // Marks the analytics source from the "fromRC" extra, false by default.
        FirebaseAnalyticLog.getInstance().setFromRC(intent.getBooleanExtra("fromRC", false)
                ? FirebaseAnalyticLog.RECOMMENDATION : FirebaseAnalyticLog.NO_RECOMMENDATION);

        mPlayerLayout = findViewById(R.id.program_detail3_player);
        // Starts at 16:9; showEpisode may later change this to the stream's own aspect ratio.
        Utils.resizeViewAuto(mPlayerLayout, 9f / 16f);

        // The controller is a single shared instance. Its listener is cleared in onDestroy before
        // the player is released.
        VideoController2 videoController = VideoController2.getInstance();
        videoController.initializePlayer(this, 0);
        videoController.getPlayer().setVideoSurfaceView((SurfaceView) findViewById(R.id.program_detail3_surface));
        videoController.setVideoControllerListener(this);

        // Built in code and added over the video; mTick sets its text.
        mSubtitleText = new SubtitleTextView(this);
        mSubtitleText.setTextColor(getResources().getColor(R.color.white));
        mSubtitleText.setGravity(Gravity.CENTER);
        ((FrameLayout) findViewById(R.id.program_detail3_subtitle_layout)).addView(mSubtitleText);

        mTimeText = (TextView) findViewById(R.id.program_detail3_time);
        mPlayButton = (ImageButton) findViewById(R.id.program_detail3_play);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target state is the opposite of the current one, for both the local player
                // and cast.
                boolean play = !VideoController2.getInstance().isPlaying();
                // While casting, the remote playback is paused or resumed instead. Before the
                // content starts, the local branch does nothing, so the button cannot start the
                // video ahead of the pre-roll.
                if (CastController.getInstance().IsLaunched()) {
                    CastController.getInstance().Pause(play);
                } else if (mContentStarted) {
                    VideoController2.getInstance().pausePlayer(play);
                }
            }
        });

        mEpisodeSelector = (ListView) findViewById(R.id.program_detail3_episode_selector);
        findViewById(R.id.program_detail3_episodes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the other list keeps only one pop-up list showing at a time.
                mSubtitleList.setVisibility(View.GONE);
                toggle(mEpisodeSelector);
            }
        });

        mSubtitleList = (ListView) findViewById(R.id.program_detail3_subtitle_list);
        mSubtitleList.setAdapter(new SubtitleAdapter(this, R.layout.list_program_detail3_subtitle, mSubtitles));
        mSubtitleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubtitleItem item = mSubtitles.get(position);
                // The preference is stored by type, so setSubtitles picks the same language again
                // for the next episode.
                UserPreferences.getInstance().setSelectedSubtitle(item.type);
                if (CastController.getInstance().IsLaunched()) {
                    // Cast takes the list index; it equals the item's position because
                    // setSubtitles numbers the items in order.
                    CastController.getInstance().SetSubtitle(position);
                }
                selectSubtitle(item);
                mSubtitleList.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.program_detail3_subtitles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEpisodeSelector.setVisibility(View.GONE);
                toggle(mSubtitleList);
            }
        });

        // Cast must be initialised before GetSelector is handed to the route button.
        CastController.getInstance().Init(this);
        CastController.getInstance().SetListener(this);
        ((ODKMediaRouteButton) findViewById(R.id.program_detail3_chromecast)).setRouteSelector(CastController.getInstance().GetSelector());

        // A <fragment> tag passes its id, not its visibility, to the fragment's view.
        mPreviewView = findViewById(R.id.program_detail3_preview);
        mPreviewView.setVisibility(View.GONE);
        mPreview = (PlayerPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.program_detail3_preview);
        mAdultView = findViewById(R.id.program_detail3_adult);
        mAdultView.setVisibility(View.GONE);
        mAdult = (AdultFragment) getSupportFragmentManager().findFragmentById(R.id.program_detail3_adult);
        mAdult.setOnAdultFramentListener(this);

        // Paired with Billing.deinit in onDestroy.
        Billing.getInstance().init(this);
        mBillingView = (BillingView) findViewById(R.id.program_detail3_billing);
        mBillingView.setListener(this);

        mAdView = (AdView) findViewById(R.id.program_detail3_ad);
        mAdView.setOnAdListener(this);
        mAdsLayout = (FrameLayout) findViewById(R.id.program_detail3_ads_layout);
        // Registered from onCreate to onDestroy, unlike the open-show receiver, so ad status
        // broadcasts still arrive while the activity is paused.
        IntentFilter adsFilter = new IntentFilter("com.ondemandkorea.android.adsevent");
        adsFilter.addAction(FaceBookAdsManager.FacebookVideoAdsIntent);
        registerReceiver(mAdsReceiver, adsFilter);

        // The list starts with only the title row; onSelectEpisodes or onSelectDetails append a
        // section after it.
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(mProgramTitle);
        mListAdapter = new ListAdapterDouble(getLayoutInflater(), list, this);
        mListAdapter.mListingDoubleListener = this;
        ((ListView) findViewById(R.id.program_detail3_list)).setAdapter(mListAdapter);

        // The episode request comes only after this list request answers, in any of its three
        // outcomes.
        requestProgram();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Open-show broadcasts are heard only while the screen is in the foreground; onPause
        // unregisters the receiver.
        registerReceiver(mOpenShowReceiver, new IntentFilter("start.fragment.openShow"));
        mBillingView.onResume();
        if (mAdPlaying) {
            mAdView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mOpenShowReceiver);
        // Saved before the player pauses, while mContentStarted still holds.
        recordWatchPoint();
        VideoController2.getInstance().pausePlayer(false);
        mAdView.PauseEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mAdsReceiver);
        // Stops the tick loop so it no longer touches views or the released player.
        mHandler.removeCallbacks(mTick);
        AdsManager.getInstance().cancelAds();
        FaceBookAdsManager.getInstance().cancelFacebookAdsView();
        mAdView.Clear();
        // Listeners are cleared before releasing the player so no callback reaches a destroyed
        // activity.
        CastController.getInstance().SetListener(null);
        VideoController2.getInstance().setVideoControllerListener(null);
        VideoController2.getInstance().releasePlayer();
        Billing.getInstance().deinit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled purchase leaves the panel up and the video locked.
        if (requestCode == REQUEST_PURCHASE && resultCode == Activity.RESULT_OK) {
            // A purchase result that is OK is finished through Billing.
            Billing.getInstance().postPurchaseProcess();
        }
    }

    /**
     * All three outcomes call requestFirstEpisode, so an episode still loads when the list fails.
     * A parse error partway through keeps the shows read so far.
     */
    private void requestProgram() {
        SafeJSONObject params = new SafeJSONObject();
        params.put("id", mProgramId);
        params.put("from", Integer.toString(mFrom));
        NetworkManager.post(this, TAG, "/program", params, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray data = response.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        Show show = new Show(data.getJSONObject(i));
                        // The rows, the selector and the playing mark name an episode by its guid.
                        show.setGuid(show.EpisodeId);
                        mEpisodes.add(show);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The selector and the episode section are built even when the list is empty.
                setEpisodeSelector();
                onSelectEpisodes();
                requestFirstEpisode();
            }

            @Override
            public void onFailure(JSONObject response) {
                requestFirstEpisode();
            }

            @Override
            public void onError(VolleyError error) {
                requestFirstEpisode();
            }
        });
    }

    private void requestFirstEpisode() {
        // With no episodeId extra, the first listed show is used, for example the first element of
        // data.
        if ((mEpisodeId == null || mEpisodeId.isEmpty()) && !mEpisodes.isEmpty()) {
            mEpisodeId = ((Show) mEpisodes.get(0)).EpisodeId;
        }
        // With neither an extra nor any listed episode, an error dialog shows and nothing loads.
        if (mEpisodeId == null || mEpisodeId.isEmpty()) {
            showError(null);
            return;
        }
        requestEpisode(mEpisodeId);
    }

    /**
     * Stops what plays and asks for the episode; its answer brings the preview back.
     */
    private void requestEpisode(String episodeId) {
        // Must run before mContentStarted is cleared below; otherwise recordWatchPoint returns
        // early and the position of the previous episode is lost.
        recordWatchPoint();
        VideoController2.getInstance().pausePlayer(false);
        // Clears the tick, flags and ad views so that a stale tick or ad event cannot act on the
        // new episode.
        mHandler.removeCallbacks(mTick);
        mContentStarted = false;
        mAdPlaying = false;
        mPostRoll = false;
        mAdView.Clear();
        mAdView.setVisibility(View.GONE);
        mAdsLayout.removeAllViews();
        mTimeText.setText("");
        // Set before the request so that onPurchaseComplete reloads this id.
        mEpisodeId = episodeId;

        SafeJSONObject params = new SafeJSONObject();
        params.put("id", episodeId);
        params.put("subs", "y");
        params.put("watch", "y");
        NetworkManager.post(this, TAG, "/episode", params, new NetworkInterface() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    showEpisode(response.getJSONObject("episode"));
                } catch (Exception e) {
                    e.printStackTrace();
                    showError(null);
                }
            }

            @Override
            public void onFailure(JSONObject response) {
                showError(response);
            }

            @Override
            public void onError(VolleyError error) {
                showError(null);
            }
        });
    }

    /**
     * Uses the server's "errorMessage" when a failure response carries one; a null response, or
     * one without that field, shows the weak-network text.
     */
    private void showError(JSONObject response) {
        String message = response == null ? null : response.optString("errorMessage", null);
        if (message == null) {
            message = getString(R.string.error_networkweak);
        }
        AlertDialogHelper helper = new AlertDialogHelper("", message, getResources().getText(R.string.close), "");
        // The dialog is skipped when the activity is already finishing.
        if (!isFinishing()) {
            Utils.alertBuild(this, helper).show();
        }
    }

    /**
     * Throws when "title" is missing; requestEpisode catches that and shows the error dialog.
     */
    private void showEpisode(JSONObject episode) throws Exception {
        mEpisode = episode;
        mShow = new Show(episode);
        mShow.setGuid(mShow.EpisodeId);
        String title = episode.getString("title");
        VideoController2.getInstance().setTitle(title);

        mProgramTitle.setGuid(mShow.ProgramId);
        mProgramTitle.setEpisodeTitle(title);
        mProgramTitle.setEpisodeSubtitle(episode.optString("titleDescription"));
        mProgramTitle.setPlus(mShow.getPlus());
        mProgramTitle.setSubtitle(mShow.getSubtitle());
        mProgramTitle.setMovie(Utils.isMovie(mShow.CategoryId));
        mProgramTitle.IsHotclips = "59".equals(mShow.ProgramId) || "35".equals(mShow.ProgramId);
        mDetails.IsMovie = Utils.isMovie(mShow.CategoryId);
        mDetails.setBannerURL(episode.optString("posterUrl"));
        mDetails.setSynopsis(episode.optString("titleDescription"));
        // -1 when the episode carries no pay-per-view time.
        mListAdapter.remainTime = episode.optInt("ppvRemainingTime", -1);
        mListAdapter.notifyDataSetChanged();

        FirebaseAnalyticLog.getInstance().currentCategory = mShow.CategoryId;
        FirebaseAnalyticLog.getInstance().slug = episode.optString("slug");
        FirebaseAnalyticLog.getInstance().trackScreenName(FirebaseAnalyticLog.GA_SCREENNAME_PROGRAM(mShow.CategoryId, title));

        setSubtitles(episode.optJSONObject("availableSubtitleData"));
        // Replaces the ad schedule with this episode's "ad" array; startAdBreak reads it.
        AdInformation.getInstance().Init(episode.optJSONArray("ad"), Information.getInstance().getVersion());

        // isNull is also true for a missing key, so a missing, null or empty videoSrc all lead to
        // the purchase panel, with no preview and no ads.
        final String src = episode.isNull("videoSrc") ? "" : episode.getString("videoSrc");
        if (src.isEmpty()) {
            showBilling();
            return;
        }
        // The master playlist is read off the main thread; its resolution sets the player's height.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final M3U8Parser parser = new M3U8Parser(src);
                // An unknown size (0 width or height) keeps 16:9. For example, 1280x720 gives
                // 0.5625 (16:9 again) and 1440x1080 gives 0.75.
                if (parser.getWidth() > 0 && parser.getHeight() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Views may only change on the UI thread, hence runOnUiThread.
                            Utils.resizeViewAuto(mPlayerLayout, (float) parser.getHeight() / parser.getWidth());
                            mPlayerLayout.requestLayout();
                        }
                    });
                }
            }
        }).start();

        // Adult ratings show the age gate first; onPressedOk moves on to the preview and
        // onPressedLeave closes the screen.
        if (rating().isAdult()) {
            mAdult.loadAdultPoster();
            mAdultView.setVisibility(View.VISIBLE);
        } else {
            showPreview();
        }
    }

    private MotionPictureRatingSystem rating() {
        // A null or missing rating counts as "All".
        return new MotionPictureRatingSystem(mEpisode.isNull("rating") ? "All" : mEpisode.optString("rating"));
    }

    private void showPreview() {
        mBillingView.setVisibility(View.GONE);
        mAdultView.setVisibility(View.GONE);
        mPreviewView.setVisibility(View.VISIBLE);
        // The thumbnail is asked for at 706x397, about 16:9.
        mPreview.loadPreview(Utils.changeURLImageSize(mEpisode.optString("thumbnailUrl"), 706, 397));
    }

    /**
     * The episode comes without its video while its pay-per-view product is not bought.
     */
    private void showBilling() {
        // Built from the episode's ppv fields; optString turns missing fields into empty strings.
        ProductInfo info = new ProductInfo();
        info.ProgramId = mShow.ProgramId;
        info.PriceId = mEpisode.optString("ppvIAPProductId");
        info.Title = mEpisode.optString("ppvProductName");
        info.Price = mEpisode.optString("ppvProductPrice");
        info.Description = mEpisode.optString("ppvProductDescription");
        info.Poster = mEpisode.optString("posterUrl");
        mPreviewView.setVisibility(View.GONE);
        mAdultView.setVisibility(View.GONE);
        mBillingView.load(info);
        mBillingView.setAgeRating(rating());
        // Called here because the panel is shown outside the activity's own onResume.
        mBillingView.onResume();
        mBillingView.setVisibility(View.VISIBLE);
    }

    private void setSubtitles(JSONObject data) {
        SubtitleInfo info = new SubtitleInfo();
        if (data != null) {
            info.en = data.optString("en", null);
            info.cn = data.optString("cn", null);
            info.tw = data.optString("tw", null);
        }
        mSubtitles.clear();
        // The "off" row is always first, with empty data, and is the fallback selection.
        mSubtitles.add(new SubtitleItem(SubtitleItem.TYPE_NONE, getString(R.string.program_detail3_subtitle_off), ""));
        if (info.en != null) {
            mSubtitles.add(new SubtitleItem(SubtitleItem.TYPE_ENGLISH, getString(R.string.program_detail3_subtitle_en), info.en));
        }
        if (info.cn != null) {
            mSubtitles.add(new SubtitleItem(SubtitleItem.TYPE_CHINESE_CN, getString(R.string.program_detail3_subtitle_cn), info.cn));
        }
        if (info.tw != null) {
            mSubtitles.add(new SubtitleItem(SubtitleItem.TYPE_CHINESE_TW, getString(R.string.program_detail3_subtitle_tw), info.tw));
        }
        // The language chosen last (or the app language's) is picked again when the episode has it.
        SubtitleItem selected = mSubtitles.get(0);
        // Numbers each item by its index. For example, with a stored preference of Taiwanese
        // Chinese and an episode that has en and tw, the list is off, en, tw, and tw at position 2
        // is picked. If only cn exists, it falls back to off.
        for (int i = 0; i < mSubtitles.size(); i++) {
            mSubtitles.get(i).position = i;
            if (mSubtitles.get(i).type == UserPreferences.getInstance().getSelectedSubtitle()) {
                selected = mSubtitles.get(i);
            }
        }
        selectSubtitle(selected);
    }

    private void selectSubtitle(SubtitleItem item) {
        // SubtitleAdapter.SelectedSubtitle is a static field set to the chosen item's data string,
        // and the adapter is redrawn below.
        SubtitleAdapter.SelectedSubtitle = item.GetData();
        // The off row has empty data and gets no controller. The text is cleared at once so a line
        // from the old language does not stay on screen.
        mSubtitleController = item.GetData().isEmpty() ? null : new SubtitleController(item.GetData(), this, item.position);
        mSubtitleText.setText("");
        ((SubtitleAdapter) mSubtitleList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Four episodes a row, numbered down from the newest, which the program's list has first.
     */
    private void setEpisodeSelector() {
        // For example, 10 episodes make rows starting at i = 0, 4 and 8, numbered 10, 6 and 2,
        // holding 4, 4 and 2 shows. Row is never null at AddItem, because i = 0 always opens a
        // row.
        ArrayList<EpisodeItem> rows = new ArrayList<EpisodeItem>();
        EpisodeItem row = null;
        for (int i = 0; i < mEpisodes.size(); i++) {
            if (i % 4 == 0) {
                row = new EpisodeItem(mEpisodes.size() - i, false);
                rows.add(row);
            }
            row.AddItem((Show) mEpisodes.get(i));
        }
        mEpisodeSelector.setAdapter(new EpisodeSelectorAdapter(this, R.layout.list_program_detail3_episode, rows,
                new SelectedEpisode() {
                    @Override
                    public void selectedEpisode(String guid) {
                        // Picking an episode closes the selector and loads that episode through
                        // requestEpisode.
                        mEpisodeSelector.setVisibility(View.GONE);
                        requestEpisode(guid);
                    }
                }));
    }

    private void toggle(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Plays the ad break of the episode that is due at the second; false when none is due.
     */
    private boolean startAdBreak(int second) {
        // Removing the break after fetching it makes it play once. Without the removal, a mid-roll
        // at second 600 would be found again when the content resumes at 600.
        AdInformation.AdItem item = AdInformation.getInstance().GetAd(second);
        if (item == null) {
            return false;
        }
        AdInformation.getInstance().RemoveAd(item.AdBreak);
        // Pauses the content under the ad.
        VideoController2.getInstance().pausePlayer(false);
        mAdPlaying = true;
        mAdView.setVisibility(View.VISIBLE);
        mAdView.StartAd(item.AdTag);
        return true;
    }

    /**
     * One of three outcomes: a mid-roll resumes the content, a post-roll returns to the preview,
     * and a pre-roll starts the content.
     */
    private void endAdBreak() {
        mAdPlaying = false;
        mAdView.setVisibility(View.GONE);
        mAdsLayout.removeAllViews();
        if (mContentStarted) {
            VideoController2.getInstance().pausePlayer(true);
        } else if (mPostRoll) {
            mPostRoll = false;
            showPreview();
        } else {
            startContent();
        }
    }

    private void startContent() {
        // Set first so the play button, the tick and recordWatchPoint treat the content as
        // playing.
        mContentStarted = true;
        VideoController2 videoController = VideoController2.getInstance();
        // Clears any old resume point; the saved watch point, if any, is applied below.
        videoController.clearResumePosition();
        videoController.pausePlayer(true);
        videoController.setPlayer(mEpisode.optString("videoSrc"), mShow.getGuid(), mEpisode.optLong("duration"));
        videoController.setGUIDonPlaying(mShow.GUID);
        ContinueWatchingManager.WatchPoint point = ContinueWatchingManager.getInstance().getWatchPoint(mShow.EpisodeId);
        if (point != null) {
            // Watch points are in seconds and the player uses milliseconds, so 754 becomes 754000.
            videoController.setPosition(point.position * 1000L);
        }
        // Reset so the first periodic save of this content is not skipped.
        mSavedTime = -1;
        ContinueWatchingManager.getInstance().recordWatchLog(mShow);
        videoController.fireVideoAnalyzer(mEpisode);
        mListAdapter.notifyDataSetChanged();
        mHandler.removeCallbacks(mTick);
        // The callback is removed first so only one tick loop ever runs.
        mHandler.post(mTick);
    }

    private int endSecond() {
        // Milliseconds from the player. While that value is not yet known (0 or less), the
        // episode's duration in seconds is used. For example, 2700500 ms gives 2700.
        long end = VideoController2.getInstance().getEndPosition();
        return end > 0 ? (int) (end / 1000) : mEpisode.optInt("duration");
    }

    private void recordWatchPoint() {
        // Nothing is saved before the content starts, or while casting, because the local position
        // is not the cast one.
        if (!mContentStarted || CastController.getInstance().IsLaunched()) {
            return;
        }
        int second = (int) (VideoController2.getInstance().getCurrentPosition() / 1000);
        ContinueWatchingManager.getInstance().recordWatchPoint(mShow, second, endSecond());
    }

    private void castEpisode() {
        // The "off" row is left out. English maps to English, Taiwanese Chinese to Traditional,
        // and every other type to Simplified Chinese.
        ArrayList<CastController.CastSubtitle> subtitles = new ArrayList<CastController.CastSubtitle>();
        for (SubtitleItem item : mSubtitles) {
            if (item.type == SubtitleItem.TYPE_NONE) {
                continue;
            }
            CastController.CastSubtitle subtitle = CastController.getInstance().obtainCastSubtitle();
            subtitle.contentId = item.GetData();
            subtitle.name = item.GetTitle();
            subtitle.locale = item.type == SubtitleItem.TYPE_ENGLISH ? Locale.ENGLISH
                    : item.type == SubtitleItem.TYPE_CHINESE_TW ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
            subtitles.add(subtitle);
        }
        CastController.getInstance().Cast(this, mEpisode.optString("videoSrc"), mShow.getTitle(), mShow.EpisodeId,
                mShow.ProgramId, subtitles, mEpisode.optLong("duration"), mEpisode.toString());
    }

    /**
     * Once a second while the content plays: the time, the subtitle line, the watch point every
     * ContinueWatchingManager.updateTime seconds, and the ad breaks that fall due.
     */
    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            VideoController2 videoController = VideoController2.getInstance();
            long position = videoController.getCurrentPosition();
            // Truncates to whole seconds, so 59999 ms gives 59.
            int second = (int) (position / 1000);
            int end = endSecond();
            mTimeText.setText(Utils.toTimeFormat(second) + " / " + Utils.toTimeFormat(end));
            mPlayButton.setImageResource(videoController.isPlaying() ? R.drawable.pause : R.drawable.play);
            // Lines are drawn only once the SRT has loaded; between cues GetSrt returns null and
            // the line is cleared.
            if (mSubtitleController != null && mSubtitleController.IsLoaded()) {
                SRT srt = mSubtitleController.GetSrt(position);
                mSubtitleText.setText(srt == null ? "" : TextUtils.join("\n", srt.text));
            }
            // Saves at each multiple of updateTime past 0. mSavedTime stops a second save on later
            // ticks at the same second, for example while paused.
            if (!CastController.getInstance().IsLaunched() && second > 0 && second != mSavedTime
                    && second % ContinueWatchingManager.updateTime == 0) {
                mSavedTime = second;
                ContinueWatchingManager.getInstance().recordWatchPoint(mShow, second, end);
            }
            // A break is looked for only while the content plays locally and no break is showing;
            // most ticks find none and startAdBreak returns false.
            if (!mAdPlaying && videoController.isPlaying() && !CastController.getInstance().IsLaunched()) {
                startAdBreak(second);
            }
            // Reposts itself; only removeCallbacks ends the loop.
            mHandler.postDelayed(this, 1000);
        }
    };

    private BroadcastReceiver mOpenShowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches to the episode named in the broadcast's "episodeId" extra.
            requestEpisode(intent.getStringExtra("episodeId"));
        }
    };

    /**
     * The Facebook ad comes after an IMA error, the Tremor ad after a Facebook error; the content
     * starts when one ends or the last one fails.
     */
    private BroadcastReceiver mAdsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            ODKLog.d(TAG, intent.getAction() + ": " + status);
            // Events that arrive when no break is showing are ignored; otherwise a late event
            // could start or resume the content.
            if (!mAdPlaying) {
                return;
            }
            if (FaceBookAdsManager.FacebookVideoAdsIntent.equals(intent.getAction()) && "error".equals(status)) {
                // The returned view goes into mAdsLayout, which endAdBreak and requestEpisode
                // empty.
                mAdsLayout.addView(AdsManager.getInstance().requestAds(ProgramDetail3Activity.this));
            } else if ("completed".equals(status) || "end".equals(status) || "fail".equals(status)) {
                endAdBreak();
            }
        }
    };

    // PlayerPreviewFragment

    @Override
    public void onPlayButtonClickde() {
        mPreviewView.setVisibility(View.GONE);
        // While casting, play sends the episode to the receiver and no local ads run.
        if (CastController.getInstance().IsLaunched()) {
            castEpisode();
        } else if (!startAdBreak(0)) {
            startContent();
        }
    }

    @Override
    public void onBackButtonClicked() {
        finish();
    }

    // AdultFragment

    @Override
    public void onPressedLeave() {
        finish();
    }

    @Override
    public void onPressedOk() {
        showPreview();
    }

    // BillingView

    @Override
    public void onPurchaseComplete(boolean purchased) {
        // Runs whether purchased is true or false. The reload shows the video if the server now
        // returns videoSrc, and the panel again if it does not.
        mBillingView.setVisibility(View.GONE);
        requestEpisode(mEpisodeId);
    }

    // VideoController2

    @Override
    public void onContentStarted() {
        ODKLog.d(TAG, "content started: " + mEpisodeId);
    }

    @Override
    public void onContentCompleted() {
        // Saves the final position before mContentStarted is cleared.
        recordWatchPoint();
        mHandler.removeCallbacks(mTick);
        mContentStarted = false;
        // A break at POST_TIME sets mPostRoll, which routes endAdBreak to the preview; with no
        // post-roll, the preview shows at once.
        mPostRoll = startAdBreak(AdInformation.POST_TIME);
        if (!mPostRoll) {
            showPreview();
        }
    }

    // AdView

    @Override
    public void onAdCompleted() {
    }

    @Override
    public void onAllAdsCompleted() {
        endAdBreak();
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdError(int errorCode) {
        ODKLog.d(TAG, "ad error " + errorCode);
        // The ad view is hidden and a Facebook ad is requested; its status reaches mAdsReceiver.
        mAdView.setVisibility(View.GONE);
        FaceBookAdsManager.getInstance().requestFacebookAds(this);
    }

    @Override
    public void onAdClicked() {
    }

    // ListAdapterDouble

    @Override
    public void onSelectEpisodes() {
        // Removing first keeps only one section after the title row.
        mListAdapter.removeEpisodes();
        mListAdapter.addEpisodes(mEpisodes);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectDetails() {
        mListAdapter.removeEpisodes();
        mListAdapter.addDetails(mDetails);
        mListAdapter.notifyDataSetChanged();
    }

    // CastController

    @Override
    public void OnConnected() {
        // Connecting mid-play pauses the local player and hands the episode to cast. Before the
        // content starts, the play button casts instead.
        if (mContentStarted) {
            VideoController2.getInstance().pausePlayer(false);
            castEpisode();
        }
    }

    @Override
    public void OnDisconnected() {
    }
}
