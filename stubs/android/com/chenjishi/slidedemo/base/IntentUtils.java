package com.chenjishi.slidedemo.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Stand-in for the slide demo's IntentUtils: starts an activity from whatever context the caller
 * holds (an activity, a view's wrapped context, or the application), with the platform's default
 * transition. A context with no activity behind it starts the activity in a new task, as Android
 * requires.
 */
public class IntentUtils {
    private static final IntentUtils INSTANCE = new IntentUtils();

    public static IntentUtils getInstance() {
        return INSTANCE;
    }

    private IntentUtils() {
    }

    public void startActivity(Context context, Intent intent) {
        Context base = context;
        while (!(base instanceof Activity) && base instanceof ContextWrapper
                && ((ContextWrapper) base).getBaseContext() != null) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        if (!(base instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
