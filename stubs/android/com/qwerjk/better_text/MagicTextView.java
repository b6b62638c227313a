package com.qwerjk.better_text;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for MagicTextView (a TextView that can draw outlined and shadowed text). The app only
 * constructs it and sets none of its stroke or shadow options, so it draws as a plain TextView.
 */
public class MagicTextView extends TextView {
    public MagicTextView(Context context) {
        super(context);
    }
}
