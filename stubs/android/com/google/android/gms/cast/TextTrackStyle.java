/*
 * Stand-in for Google Cast's TextTrackStyle (not served at this API): how the stand-in device
 * draws subtitles. fromSystemSettings starts from the user's captioning settings on this device.
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.view.accessibility.CaptioningManager;

public final class TextTrackStyle {
    private float fontScale = 1.0f;
    private int foregroundColor;
    private int backgroundColor;
    private int fontGenericFamily;

    public static TextTrackStyle fromSystemSettings(Context context) {
        TextTrackStyle style = new TextTrackStyle();
        CaptioningManager captioning = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        // Only the font scale and the foreground and background colours are copied here. Cast's
        // fromSystemSettings also takes the edge type and edge colour from the user's caption
        // style.
        if (captioning != null) {
            style.fontScale = captioning.getFontScale();
            CaptioningManager.CaptionStyle user = captioning.getUserStyle();
            style.foregroundColor = user.foregroundColor;
            style.backgroundColor = user.backgroundColor;
        }
        return style;
    }

    public void setFontGenericFamily(int fontGenericFamily) {
        this.fontGenericFamily = fontGenericFamily;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String toString() {
        return "TextTrackStyle scale " + fontScale + " fg #" + Integer.toHexString(foregroundColor) + " bg #"
                + Integer.toHexString(backgroundColor) + " family " + fontGenericFamily;
    }
}
