/*
 * Robolectric tests of CastController as the app's views drive it. The action-bar Cast button
 * shows an AlertDialog of devices, and choosing one launches a session. Play on an episode's
 * detail screen loads media with subtitle tracks, and the mini controller in main's chromecast bar
 * reflects and controls playback. Stopping through the button's dialog records the position as a
 * watch point, which ContinueWatchingManager reads back. CastController is a singleton, so session
 * state carries across activities within a test. A third test makes the device unreachable and
 * checks the session is dropped and the device offered again.
 */
package com.melderia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.StandInDevicePower;
import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.activity.MainActivity;
import com.melderia.android.activity.MainActivityTest;
import com.melderia.android.activity.ProgramDetail3Activity;
import com.melderia.android.activity.ProgramDetail3ActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * J27: casting to the stand-in device from the Cast button of the main screen, an episode opened from a Home poster
 * and cast by its detail screen, the mini controller, the volume keys, and the end of the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {

    /**
     * Shared singleton; tests read its fields and query its state directly instead of through
     * views.
     */
    private final CastController controller = CastController.getInstance();

    @Before
    public void setUp() throws Exception {
        AppDriver.server().reset();
    }

    @Test
    public void castAnEpisodeControlItAndStop() throws Exception {
        // a signed-up viewer, whose watch points continue watching reads back
        MainActivity main = (MainActivity) AppDriver.start(ProgramDetail3ActivityTest.signUp());
        View bar = main.findViewById(R.id.main_chromecast);

        AlertDialog devices = castButton(main);
        assertEquals(Arrays.asList("Stand-in Chromecast"), items(devices));
        // Choosing row 0 of the device list connects; settle lets the launch callbacks run before
        // IsLaunched is checked.
        choose(devices, 0);
        AppDriver.settle();
        assertTrue(controller.IsLaunched());

        // Home's Seoul Nights poster opens its episode; Play on the detail screen casts it
        MainActivityTest.tapPoster((ListView) main.findViewById(R.id.home_listContainer), "101");
        Activity detail = AppDriver.follow(main);
        assertTrue(String.valueOf(detail), detail instanceof ProgramDetail3Activity);
        detail.findViewById(R.id.program_detail3_preview).findViewById(R.id.imagebutton_play).performClick();
        AppDriver.settle();
        MediaInfo media = controller.remoteMediaPlayer.getMediaInfo();
        // The content id names episode 1013, the one the "101" poster opens.
        assertTrue(media.getContentId(), media.getContentId().contains("1013"));
        assertEquals(3, media.getMediaTracks().size());
        for (MediaTrack track : media.getMediaTracks()) {
            String description = track.toString();
            // Each track's toString ends with its URL after the last space; fetching it must
            // return WebVTT text, so all three subtitle tracks point at files that load.
            assertTrue(description, get(description.substring(description.lastIndexOf(' ') + 1)).startsWith("WEBVTT"));
        }
        // Finishing the detail screen returns to main, whose bar now names the device and the
        // episode.
        detail.finish();
        assertEquals(Arrays.asList("Playing on Stand-in Chromecast", "Ep. 3"), AppDriver.texts(bar));
        // Tapping the bar's text reopens the detail screen with both the show guid and the episode
        // id.
        bar.findViewById(R.id.chromecast_ctl_click).performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramDetail3Activity.class.getName(), show.getComponent().getClassName());
        assertEquals("101", show.getStringExtra("guid"));
        assertEquals("1013", show.getStringExtra("episodeId"));

        // Play/Pause of the mini controller (the app starts every viewer as Plus, so the episode plays at once)
        View play = bar.findViewById(R.id.chromecast_ctl_play);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, controller.GetPlayerState());
        play.performClick();
        AppDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, controller.GetPlayerState());
        play.performClick();
        AppDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, controller.GetPlayerState());

        // Volume up on main raises the cast device's volume by 0.05.
        double volume = Cast.CastApi.getVolume(controller.apiClient);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 0.05, Cast.CastApi.getVolume(controller.apiClient), 1e-6);

        // Moves the main looper's clock 25 seconds so the playback position advances; the pause
        // then freezes it for the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        play.performClick();
        AppDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, controller.GetPlayerState());
        // Position is in milliseconds; whole seconds are kept to compare with the stored watch
        // point.
        long second = controller.GetPosition() / 1000;
        assertTrue(second >= 25);

        AlertDialog stop = castButton(main);
        // While a session runs, the button's dialog is titled with the device name, and its
        // positive button stops casting.
        assertEquals("Stand-in Chromecast", shadowOf(stop).getTitle());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(controller.IsLaunched());
        assertEquals(View.GONE, bar.findViewById(R.id.chromecast_controller).getVisibility());
        // the watch point recorded when casting stopped, as continue watching reads it back
        ContinueWatchingManager.getInstance().retriveWatchedRecord();
        AppDriver.settle();
        assertEquals(second, ContinueWatchingManager.getInstance().getWatchPoint("1013").position);
    }

    @Test
    public void aCastThisProcessDidNotStartRecordsItsWatchPointFromTheReceiver() throws Exception {
        MainActivity main = (MainActivity) AppDriver.start(ProgramDetail3ActivityTest.signUp());
        choose(castButton(main), 0);
        AppDriver.settle();
        MainActivityTest.tapPoster((ListView) main.findViewById(R.id.home_listContainer), "101");
        AppDriver.follow(main).findViewById(R.id.program_detail3_preview).findViewById(R.id.imagebutton_play).performClick();
        AppDriver.settle();
        // as after a restart of the app: the show is known only from the custom data on the receiver
        controller.show = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        castButton(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        ContinueWatchingManager.getInstance().retriveWatchedRecord();
        AppDriver.settle();
        // Only a lower bound is checked, as this test does not capture the exact second.
        assertTrue(ContinueWatchingManager.getInstance().getWatchPoint("1013").position >= 25);
    }

    @Test
    public void aDeviceThatCannotBeReachedIsLetGo() throws Exception {
        MainActivity main = (MainActivity) AppDriver.launchAndFollow();
        CastDevice device = null;
        // Keeps the last route whose extras hold a CastDevice; if none does, device stays null.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(main).getRoutes()) {
            if (CastDevice.getFromBundle(route.getExtras()) != null)
                device = CastDevice.getFromBundle(route.getExtras());
        }
        // Made unreachable before choosing so the connection fails; the finally block restores it
        // so other tests can reach it.
        StandInDevicePower.setReachable(device, false);
        try {
            choose(castButton(main), 0);
            AppDriver.settle();
            assertFalse(controller.IsLaunched());
            assertEquals(View.GONE, main.findViewById(R.id.chromecast_controller).getVisibility());
            // the button offers the device again
            assertEquals(Arrays.asList("Stand-in Chromecast"), items(castButton(main)));
        } finally {
            StandInDevicePower.setReachable(device, true);
        }
    }

    /** Taps the Cast button of the action bar and returns the dialog it shows. */
    private static AlertDialog castButton(Activity activity) {
        activity.findViewById(R.id.player_chromecast).performClick();
        // Returns whichever alert dialog was shown last, so if the click showed none, an earlier
        // dialog or null comes back.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        return items;
    }

    private static void choose(AlertDialog dialog, int position) {
        // Calls ListView.performItemClick with no view and an id equal to the position; the
        // dialog's item listener receives that position.
        dialog.getListView().performItemClick(null, position, position);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException, and
            // try-with-resources closes both streams.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
