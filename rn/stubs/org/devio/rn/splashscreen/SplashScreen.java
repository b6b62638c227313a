package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for react-native-splash-screen: show() covers the activity with a full-screen dialog in the splash colour
 * until the JavaScript side hides it (which it never does here; the dialog is dismissed with the activity).
 */
public class SplashScreen {
    public static void show(Activity activity) {
        // Built on the activity rather than the application, since a dialog needs an activity
        // window to show in.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View view = new View(activity);
        view.setBackgroundColor(Color.rgb(0x20, 0x20, 0x40));
        dialog.setContentView(view);
        // Back does not remove it; it goes only when dismissed or when its activity is destroyed.
        dialog.setCancelable(false);
        dialog.show();
    }
}
