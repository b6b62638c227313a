package com.melderia.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.android.vending.billing.InAppBillingStandInService;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as the program joins it: the stand-in backend on a loopback port, the launcher activity that the
 * manifest names, the main looper run until the screen settles, and the activities the app starts followed.
 */
public class AppDriver {

    /**
     * Static per class loader. Each Robolectric sandbox therefore starts its own server, and later
     * calls in that sandbox reuse it.
     */
    private static BackendServer server;

    /** Starts the stand-in backend once and points the app's hosts at it (each Robolectric sandbox has its own). */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port, so concurrent runs don't collide.
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set on every call, not only the first, so that server() undoes backendDown().
        System.setProperty("melderia.backend", server.getBaseUrl());
        return server;
    }

    /** The stand-in backend's seed, stubs/server/data.json, for a test to change and hand to server().reset(json). */
    public static JsonObject seedData() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Points the app at a loopback port nothing listens on, as if the backend were down; server() points it back. */
    public static void backendDown() {
        // The socket closes as the block ends. That leaves a loopback port with no listener, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("melderia.backend", "http://127.0.0.1:" + socket.getLocalPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app's bindService to the store's billing service reach the billing stand-in, as a device's store would. */
    public static void playStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric returns this binder only for a bindService intent equal to this one, in both
        // action and package.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(InAppBillingStandInService.class).onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, InAppBillingStandInService.class), binder);
    }

    /** Starts the launcher activity as the manifest declares it. */
    public static Activity launch() {
        // The backend and billing are set up first so they are ready before the launcher activity
        // is created.
        server();
        playStore();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts the launcher activity and follows the screens it opens; returns the one that shows last. */
    public static Activity launchAndFollow() {
        Activity activity = launch();
        // Ends at the first screen that starts nothing. Screens that start one another in a loop
        // never end it.
        for (Activity next = follow(activity); next != null; next = follow(next)) {
            activity = next;
        }
        return activity;
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component explicitly. An intent with only an action has
            // none.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one started last, or returns null when it started none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each started screen is
        // followed once.
        return next == null ? null : start(next);
    }

    /** Runs the main looper, letting the network threads answer, until about two seconds of app time pass quietly. */
    public static void settle() {
        // Forty rounds of 100 ms of looper time make 4 s of app time, and forty 25 ms sleeps make
        // 1 s of wall time. The sleep lets network threads finish and post back, since idleFor
        // only moves the paused clock.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag for the caller. The screen may then not be settled.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Runs whatever was posted during the last sleep without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger across the activity's window from (x0, y0) to (x1, y1) in ten steps, then lets the screen settle. */
    public static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        View decor = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Every event shares this down time and has meta state 0.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i lands i/10 of the way, 10 ms after the one before. From x0 0 to x1 500 the
            // moves land at 50, 100, and so on up to 500.
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        // The up comes 10 ms after the last move, at the end point.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
