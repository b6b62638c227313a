package com.melderia.android.advertisement;

/**
 * An interface for reporting ad events.
 */

public interface OnAdListener {
    /**
     * Called when one ad finishes.
     */
    public void onAdCompleted();
    /**
     * Called when no more ads remain to play.
     */
    public void onAllAdsCompleted();
    public void onStarted();
    public void onAdLoaded();
    public void onAdError(int errorCode);
    public void onAdClicked();
}
