/*
 * Exercises the show detail and player screen: the episode list and picker, the subtitle choice,
 * the age gate, a refusal from the server, ad breaks around the content, a pay-per-view purchase
 * through the billing store, and the continue-watching record that home shows. Screens are opened
 * either from a home poster or directly by open with a guid and an episodeId. Playback starts with
 * the preview's play button, and watch advances the main looper so that timed work such as
 * subtitles and position updates runs without real waiting. Player state is read from the
 * VideoController2 singleton, and closeTheStore resets the store after every test. Tests that need
 * a signed-in user call signUp, which sets a new device id before launch.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandInPurchaseActivity;
import com.android.vending.billing.InAppBillingStandInService;
import com.google.android.exoplayer2.ExoPlayer;
import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.common.ContinueWatchingManager;
import com.melderia.android.common.VideoController2;
import com.melderia.android.model.ListingCW;
import com.melderia.android.model.ListingItemDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melderia.android.activity.AuthenticationActivityTest.dialog;
import static com.melderia.android.activity.AuthenticationActivityTest.message;
import static com.melderia.android.activity.AuthenticationActivityTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6, J28, J29, J26 and J7: the show detail and player screen against the stand-in backend, the
 * stand-in player, ad servers and store.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramDetail3ActivityTest {

    @After
    public void closeTheStore() {
        // Reset after every test so that a purchase arranged with setPurchaseForTest is not seen
        // by the next test.
        InAppBillingStandInService.resetForTest();
    }

    /**
     * Opens one show and episode by the guid and episodeId extras; guid is the same extra that the
     * watch-history poster sets.
     */
    private static ProgramDetail3Activity open(String guid, String episodeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramDetail3Activity.class);
        intent.putExtra("guid", guid);
        intent.putExtra("episodeId", episodeId);
        return (ProgramDetail3Activity) AppDriver.start(intent);
    }

    /** Starts the app as a newly signed-up user and returns the intent of the main screen it opens. */
    public static Intent signUp() {
        // The device id a device has, which the watch records name the viewer by.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        // Launch comes after the device id is written, so the app starts with the new id.
        AppDriver.launch();
        Intent main = AuthenticationActivityTest.signUp(AuthenticationActivityTest.newEmail(), "secret1");
        // A null intent from sign-up fails the test here.
        assertNotNull(main);
        return main;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppDriver.settle();
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Collects every text of every row, not just the first, so that episode labels anywhere in
        // a row are found. The adapter must not be null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static void play(Activity detail) {
        // The preview must be showing before play is tapped.
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_preview));
        // The play button is looked up inside the preview layout, so it is the preview's own
        // button that gets clicked.
        click(detail.findViewById(R.id.program_detail3_preview), R.id.imagebutton_play);
    }

    /** Runs the main looper for the given seconds of playback. */
    private static void watch(int seconds) {
        // idleFor moves the looper's clock forward and runs the tasks that fall due, so delayed
        // callbacks fire at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String subtitleLine(Activity detail) {
        ViewGroup layout = (ViewGroup) detail.findViewById(R.id.program_detail3_subtitle_layout);
        // The first child of the subtitle layout holds the line shown at the moment.
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    /** The time-left line of the title row, or null while it is hidden. */
    private static String remainTime(Activity detail) {
        ListView list = (ListView) detail.findViewById(R.id.program_detail3_list);
        // Builds row 0 fresh from the adapter, so it reflects the state after the purchase answer.
        TextView line = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.program_detail_remain_time);
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : null;
    }

    /** Runs the store's buy screen that the purchase opened and hands its answer back to the detail screen. */
    private static void answerFromTheStore(Activity detail) {
        // The detail screen opens the store for a result, so the intent is taken from the
        // for-result record.
        ShadowActivity.IntentForResult buy = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull("the store's buy screen did not open", buy);
        // Setting up the store activity runs it far enough to set its result code and result
        // intent, which are read from its shadow.
        Activity store = Robolectric.buildActivity(InAppBillingStandInPurchaseActivity.class, buy.intent).setup().get();
        // receiveResult hands them to the detail screen's onActivityResult, as the system would.
        shadowOf(detail).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        AppDriver.settle();
    }

    @Test
    public void aHomeTileOpensTheShowWithItsEpisodesDetailsAndEpisodePicker() {
        MainActivity main = MainActivityTest.startMain();
        // Taps the poster for show 101 on the first home page.
        MainActivityTest.tapPoster(MainActivityTest.list(MainActivityTest.page(main, 0)), "101");
        Activity detail = AppDriver.follow(main);
        assertTrue(String.valueOf(detail), detail instanceof ProgramDetail3Activity);

        ListView list = (ListView) detail.findViewById(R.id.program_detail3_list);
        List<String> texts = rows(list);
        // All three episode labels must be present in the list rows.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ep. 3", "Ep. 2", "Ep. 1")));
        // The details button swaps the episode rows for one details item after the title row,
        // which gives a count of 2.
        click(list.getAdapter().getView(0, null, list), R.id.program_detail_detailsButton);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1) instanceof ListingItemDetails);
        click(list.getAdapter().getView(0, null, list), R.id.program_detail_episodesButton);
        assertEquals(3, list.getAdapter().getCount());

        play(detail);
        // Two seconds of playback, so the time label has been filled.
        watch(2);
        TextView time = (TextView) detail.findViewById(R.id.program_detail3_time);
        assertFalse(time.getText().toString().isEmpty());
        click(detail.getWindow().getDecorView(), R.id.program_detail3_episodes);
        ListView picker = (ListView) detail.findViewById(R.id.program_detail3_episode_selector);
        assertEquals(View.VISIBLE, picker.getVisibility());
        View row = picker.getAdapter().getView(0, null, picker);
        // The picker row shows the episode numbers in descending order.
        assertEquals(Arrays.asList("3", "2", "1"), AppDriver.texts(row));
        // Choosing episode 2 hides the picker, sets the player's title to that episode and returns
        // to the preview.
        click(row, R.id.select_episode_2);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals("Ep. 2", VideoController2.getInstance().getTitle());
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_preview));
        assertEquals("the time of the episode before", "", time.getText().toString());
    }

    @Test
    public void playShowsTheVideoWithTheSubtitlesPickedFromTheList() {
        AppDriver.launch();
        // Opened directly after launch, without signing in.
        ProgramDetail3Activity detail = open("101", "1013");
        play(detail);
        VideoController2 player = VideoController2.getInstance();
        assertEquals("1013", player.getGUID());
        // STATE_READY together with isPlaying means the media was loaded and has started.
        assertEquals(ExoPlayer.STATE_READY, player.getStatus());
        assertTrue(player.isPlaying());

        click(detail.getWindow().getDecorView(), R.id.program_detail3_subtitles);
        ListView subtitles = (ListView) detail.findViewById(R.id.program_detail3_subtitle_list);
        // Position 0 turns subtitles off and position 1 is the en track, which is the one picked
        // below.
        assertEquals(Arrays.asList(string(R.string.program_detail3_subtitle_off),
                string(R.string.program_detail3_subtitle_en), string(R.string.program_detail3_subtitle_cn)), rows(subtitles));
        shadowOf(subtitles).performItemClick(1);
        AppDriver.settle();
        // The server's English SRT: "[en] Seoul Nights" from 0:01, "Ep. 3" from 0:05.
        player.setPosition(1500);
        watch(1);
        assertEquals("[en] Seoul Nights", subtitleLine(detail));
        // 5500 ms is past the 0:05 cue, so the second line shows.
        player.setPosition(5500);
        watch(1);
        assertEquals("Ep. 3", subtitleLine(detail));
    }

    @Test
    public void anAdultTitleAsksTheAgeGateFirst() {
        AppDriver.launch();
        // Show 301 is gated: the gate is shown and the preview stays hidden until OK is pressed.
        ProgramDetail3Activity detail = open("301", "3011");
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_adult));
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_preview));
        click(detail.findViewById(R.id.program_detail3_adult), R.id.button_ok);
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_adult));
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_preview));

        // A second screen for the same title is used to test Leave, which must finish that screen.
        ProgramDetail3Activity left = open("301", "3011");
        click(left.findViewById(R.id.program_detail3_adult), R.id.button_leave);
        assertTrue(left.isFinishing());
    }

    @Test
    public void anEpisodeRequestThatFailsShowsTheServersMessage() {
        AppDriver.launch();
        // The server refuses this episode; its own message is shown and no preview appears.
        ProgramDetail3Activity detail = open("102", "1021");
        assertEquals("This episode is for Plus members.", message(dialog()));
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_preview));
    }

    @Test
    public void theContentStartsAfterThePrerollBreakAndThePreviewAfterThePostRoll() {
        AppDriver.launch();
        ProgramDetail3Activity detail = open("101", "1012");
        // Clicked without settling, so the ad view can be seen before the preroll has run.
        detail.findViewById(R.id.program_detail3_preview).findViewById(R.id.imagebutton_play).performClick();
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_ad));
        // While the ad runs, the player holds something other than the episode.
        assertFalse("1012".equals(VideoController2.getInstance().getGUID()));

        // Settling lets the preroll run to its end, after which the content takes over the player.
        AppDriver.settle();
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_ad));
        assertEquals("1012", VideoController2.getInstance().getGUID());
        assertTrue(VideoController2.getInstance().isPlaying());

        VideoController2.getInstance().setPosition(2699000);
        // The seek plus one second of playback reaches the post-roll break.
        watch(1);
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_ad));
        AppDriver.settle();
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_ad));
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_preview));
        // After the post-roll the preview is back and nothing is playing.
        assertFalse(VideoController2.getInstance().isPlaying());
    }

    @Test
    public void theContentStartsAfterAnAdError() {
        AppDriver.launch();
        // Show 201's ad ends in an error, yet the content still starts and the ad view is gone.
        ProgramDetail3Activity detail = open("201", "2011");
        play(detail);
        AppDriver.settle();
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_ad));
        assertEquals("2011", VideoController2.getInstance().getGUID());
        assertTrue(VideoController2.getInstance().isPlaying());
    }

    @Test
    public void aBoughtPayPerViewTitleUnlocks() {
        signUp();
        // Signed in, with the store set to answer a purchase of this product id.
        InAppBillingStandInService.setPurchaseForTest("ppv_midnight_premiere_4_99");
        ProgramDetail3Activity detail = open("401", "4011");
        View billing = detail.findViewById(R.id.program_detail3_billing);
        assertEquals(View.VISIBLE, billing.getVisibility());
        Button purchase = (Button) billing.findViewById(R.id.button_purchase);
        // The button shows the store's price after the purchase label.
        assertEquals(string(R.string.ppv_purchase) + " $4.99", purchase.getText().toString());

        click(billing, R.id.button_purchase);
        answerFromTheStore(detail);
        assertEquals(View.GONE, billing.getVisibility());
        assertEquals(View.VISIBLE, visibility(detail, R.id.program_detail3_preview));
        String left = remainTime(detail);
        // Only the hours value is pinned; the minutes part is checked by its unit alone.
        assertTrue(left, left.startsWith(string(R.string.ppv_remaining) + " 47" + string(R.string.ppv_hours) + " "));
        assertTrue(left, left.endsWith(string(R.string.ppv_mins) + " "));
    }

    @Test
    public void aCancelledPurchaseKeepsTheVideoLocked() {
        signUp();
        // No purchase is arranged this time, so the store's answer must leave the title locked.
        ProgramDetail3Activity detail = open("401", "4011");
        View billing = detail.findViewById(R.id.program_detail3_billing);
        click(billing, R.id.button_purchase);
        answerFromTheStore(detail);
        assertEquals(View.VISIBLE, billing.getVisibility());
        assertEquals(View.GONE, visibility(detail, R.id.program_detail3_preview));
        assertEquals(null, remainTime(detail));
    }

    @Test
    public void watchingRecordsThePointThatHomeShowsAndOpeningItResumesThere() {
        // Built with a controller so that main can be paused and resumed around the detail screen,
        // as when the user goes there and back.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, signUp()).setup();
        AppDriver.settle();
        MainActivityTest.tapPoster((ListView) main.get().findViewById(R.id.home_listContainer), "101");
        // The intent is taken from the tap rather than followed, so the detail screen runs under
        // its own controller.
        Intent show = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<ProgramDetail3Activity> detail = Robolectric.buildActivity(ProgramDetail3Activity.class, show).setup();
        AppDriver.settle();
        play(detail.get());
        // 61 seconds of playback, so the recorded point can reach the 60 seconds checked below.
        watch(61);
        AppDriver.settle();
        // The detail screen is taken through pause, stop and destroy, then settled, before home is
        // shown again.
        detail.pause().stop().destroy();
        AppDriver.settle();

        // Bringing main back refreshes home, where the continue-watching row is expected.
        main.restart().start().resume();
        AppDriver.settle();
        // Points are keyed by episode id; 1013 is the episode labelled Ep. 3. The position is in
        // seconds.
        ContinueWatchingManager.WatchPoint point = ContinueWatchingManager.getInstance().getWatchPoint("1013");
        assertNotNull(point);
        assertTrue(String.valueOf(point.position), point.position >= 60);
        ListView home = (ListView) main.get().findViewById(R.id.home_listContainer);
        View row = null;
        for (int i = 0; i < home.getAdapter().getCount(); i++) {
            // If several continue-watching rows exist, the last one found is kept.
            if (home.getAdapter().getItem(i) instanceof ListingCW) {
                row = home.getAdapter().getView(i, null, home);
            }
        }
        assertNotNull("no continue-watching row", row);
        assertTrue(AppDriver.texts(row).toString(), AppDriver.texts(row).toString().contains("Ep. 3"));

        click(row, R.id.imagebutton_poster);
        Intent resume = shadowOf(main.get()).getNextStartedActivity();
        // The isCW extra marks this opening as a resume.
        assertTrue(resume.getBooleanExtra("isCW", false));
        ProgramDetail3Activity again = (ProgramDetail3Activity) AppDriver.start(resume);
        play(again);
        // getCurrentPosition is in milliseconds, hence the point's seconds are multiplied by 1000.
        assertTrue(String.valueOf(VideoController2.getInstance().getCurrentPosition()),
                VideoController2.getInstance().getCurrentPosition() >= point.position * 1000L);
    }
}
