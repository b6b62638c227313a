/*
 * Receives VideoController2's ready and ended notifications, posted on the main thread.
 */
package com.melderia.android.common;

public interface VideoControllerListener {
    void onContentStarted();
    void onContentCompleted();
}
