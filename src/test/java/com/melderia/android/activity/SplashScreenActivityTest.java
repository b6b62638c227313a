/*
 * Tests of SplashScreenActivity's start-up. With a responding backend it keeps the registration
 * token and forwards to MainActivity. With raised version fields in the config it shows an update
 * dialog whose negative button depends on whether the minimum exceeds the app's version. With the
 * backend down it shows a retry dialog that reappears after a failed retry and proceeds once the
 * server answers. Each test resets the server and clears the token, so registration can be seen.
 */
package com.melderia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.melderia.android.AppDriver;
import com.melderia.android.R;
import com.melderia.android.common.Information;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the launcher registers the device and opens the main screen; the update dialogs the server's answer asks for;
 * the weak-network dialog when the backend is down.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.server().reset();
        // With the token cleared, the non-null check in the launch test shows that the launch
        // itself set it.
        Information.getInstance().setToken(null);
    }

    /** The server offers this version as the latest and asks at least minimum of the app (which is 1.0). */
    private static void offerVersion(String latest, String minimum) throws Exception {
        // Starts from the seed data so only the two version fields differ from the usual backend
        // answer.
        JsonObject data = AppDriver.seedData();
        data.getAsJsonObject("config").addProperty("latestVersion", latest);
        data.getAsJsonObject("config").addProperty("minimumVersion", minimum);
        AppDriver.server().reset(data.toString());
    }

    /**
     * Takes the newest alert dialog and asserts it is showing, with the given title and button
     * labels (string resource ids), returning it so the caller can click a button.
     */
    private static AlertDialog dialog(Activity activity, int title, int positive, int negative) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(positive), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(negative), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void launchRegistersTheDeviceAndOpensMain() {
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof SplashScreenActivity);
        assertNotNull("the /device answer's token is kept", Information.getInstance().getToken());

        Activity main = AppDriver.follow(splash);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.main_tab_home)));
    }

    @Test
    public void mandatoryUpdateOpensTheStoreAndOptionalUpdateMayContinue() throws Exception {
        // A minimum of 2.0, above the app's 1.0, makes the update mandatory: the negative button
        // reads Close, and Update opens the store and finishes the splash.
        offerVersion("2.0", "2.0");
        Activity splash = AppDriver.launch();
        dialog(splash, R.string.splash_update_available, R.string.splash_update_update, R.string.splash_update_close)
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melderia.android", store.getDataString());
        assertTrue(splash.isFinishing());

        // A minimum of 1.0 equals the app's version, so the update is optional and Continue goes
        // on to MainActivity.
        offerVersion("2.0", "1.0");
        splash = AppDriver.launch();
        dialog(splash, R.string.splash_update_available, R.string.splash_update_update, R.string.splash_update_continue)
                .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.follow(splash) instanceof MainActivity);
    }

    @Test
    public void backendDownOffersRetryThatStartsOverOnceItAnswers() {
        AppDriver.server();
        AppDriver.playStore();
        // Server and store are set up first, then the backend is made unreachable, so the splash's
        // first request fails.
        AppDriver.backendDown();
        Activity splash = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        AlertDialog first = dialog(splash, R.string.error_networkweak_title, R.string.error_retry, R.string.close);

        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        AlertDialog second = dialog(splash, R.string.error_networkweak_title, R.string.error_retry, R.string.close);
        // Identity comparison: a failed retry builds a new dialog rather than showing the first
        // one again.
        assertTrue("a failed retry asks again", second != first);

        // After server() is called again, the retry gets an answer and the splash continues to
        // MainActivity.
        AppDriver.server();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.follow(splash) instanceof MainActivity);
    }
}
