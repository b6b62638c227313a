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
import android.provider.Settings;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyError;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.StandInDevicePower;
import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.activity.MainActivity;
import com.melderia.android.activity.ProgramDetail3Activity;
import com.melderia.android.model.SafeJSONObject;
import com.melderia.android.model.Show;
import com.melderia.android.network.NetworkInterface;
import com.melderia.android.network.NetworkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * J27: casting to the stand-in device from the Cast button of the main screen, the episode cast as the detail
 * screen casts it, the mini controller, the volume keys, and the end of the session.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest {

    private final CastController controller = CastController.getInstance();

    @Before
    public void setUp() throws Exception {
        AppDriver.server().reset();
    }

    @Test
    public void castAnEpisodeControlItAndStop() throws Exception {
        // the device id the watch points are recorded under (ucw.php), read back below from rcw.php
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "cast-test-device");
        MainActivity main = main();
        View bar = main.findViewById(R.id.main_chromecast);

        AlertDialog devices = castButton(main);
        assertEquals(Arrays.asList("Stand-in Chromecast"), items(devices));
        choose(devices, 0);
        AppDriver.settle();
        assertTrue(controller.IsLaunched());

        // ProgramDetail3Activity.castEpisode with the episode the detail screen asks for
        JSONObject episode = episode(main, "1013");
        Show show = new Show(episode);
        ArrayList<CastController.CastSubtitle> subtitles = new ArrayList<CastController.CastSubtitle>();
        for (String lang : new String[]{"en", "cn"}) {
            CastController.CastSubtitle subtitle = controller.obtainCastSubtitle();
            subtitle.contentId = episode.getJSONObject("availableSubtitleData").getString(lang);
            subtitle.name = lang;
            subtitle.locale = lang.equals("en") ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
            subtitles.add(subtitle);
        }
        controller.Cast(main, episode.getString("videoSrc"), show.getTitle(), show.EpisodeId, show.ProgramId,
                subtitles, episode.optLong("duration"), episode.toString());
        AppDriver.settle();
        MediaInfo media = controller.remoteMediaPlayer.getMediaInfo();
        assertEquals(episode.getString("videoSrc"), media.getContentId());
        assertEquals(3, media.getMediaTracks().size());
        for (MediaTrack track : media.getMediaTracks()) {
            String description = track.toString();
            assertTrue(description, get(description.substring(description.lastIndexOf(' ') + 1)).startsWith("WEBVTT"));
        }
        assertEquals(Arrays.asList("Playing on Stand-in Chromecast", show.getTitle()), AppDriver.texts(bar));
        bar.findViewById(R.id.chromecast_ctl_click).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramDetail3Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("guid"));
        assertEquals("1013", detail.getStringExtra("episodeId"));

        // Play/Pause of the mini controller (the app starts every viewer as Plus, so the episode plays at once)
        View play = bar.findViewById(R.id.chromecast_ctl_play);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, controller.GetPlayerState());
        play.performClick();
        AppDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, controller.GetPlayerState());
        play.performClick();
        AppDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, controller.GetPlayerState());

        double volume = Cast.CastApi.getVolume(controller.apiClient);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 0.05, Cast.CastApi.getVolume(controller.apiClient), 1e-6);

        // A process that joined the running session holds no show: it comes from the media's custom data
        controller.show = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        play.performClick();
        AppDriver.settle();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, controller.GetPlayerState());
        long second = controller.GetPosition() / 1000;
        assertTrue(second >= 25);

        AlertDialog stop = castButton(main);
        assertEquals("Stand-in Chromecast", shadowOf(stop).getTitle());
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertFalse(controller.IsLaunched());
        assertEquals(View.GONE, bar.findViewById(R.id.chromecast_controller).getVisibility());
        JSONArray history = new JSONObject(get(NetworkManager.backendUrl(
                "https://cw.vodservice.example/api3/player/rcw.php?guid=cast-test-device"))).getJSONArray("history");
        assertEquals("1013", history.getJSONObject(0).getString("post_id"));
        assertEquals(Long.toString(second), history.getJSONObject(0).getString("last_watched_position"));
    }

    @Test
    public void aDeviceThatCannotBeReachedIsLetGo() throws Exception {
        MainActivity main = main();
        CastDevice device = null;
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(main).getRoutes()) {
            if (CastDevice.getFromBundle(route.getExtras()) != null)
                device = CastDevice.getFromBundle(route.getExtras());
        }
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

    private static MainActivity main() {
        Activity activity = AppDriver.launch();
        for (Activity next = AppDriver.follow(activity); next != null; next = AppDriver.follow(next)) {
            activity = next;
        }
        return (MainActivity) activity;
    }

    /** Taps the Cast button of the action bar and returns the dialog it shows. */
    private static AlertDialog castButton(Activity activity) {
        activity.findViewById(R.id.player_chromecast).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            items.add(dialog.getListView().getAdapter().getItem(i).toString());
        return items;
    }

    private static void choose(AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
    }

    /** The episode as the detail screen asks for it (/episode with subtitles). */
    private static JSONObject episode(Activity activity, String id) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        SafeJSONObject params = new SafeJSONObject();
        params.put("id", id);
        params.put("subs", "y");
        params.put("watch", "y");
        NetworkManager.post(activity, "test", "/episode", params, new NetworkInterface() {
            public void onSuccess(JSONObject response) { answer[0] = response; }
            public void onFailure(JSONObject response) { }
            public void onError(VolleyError error) { }
        });
        AppDriver.settle();
        return answer[0].getJSONObject("episode");
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
