package com.mux.stats.sdk.muxstats;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;

/**
 * Stand-in for Mux's video analytics on ExoPlayer (MuxStatsExoPlayer): Mux's servers can't be had, so the view it
 * would report is only logged (tag "Mux").
 */
public class MuxStatsExoPlayer {
    private final String playerName;

    /**
     * Logs the view when constructed. Only the name is kept; context, player and both data objects
     * are not.
     */
    public MuxStatsExoPlayer(Context context, ExoPlayer player, String playerName, CustomerPlayerData playerData, CustomerVideoData videoData) {
        this.playerName = playerName;
        Log.d("Mux", playerName + ": view of " + videoData + " on " + playerData);
    }

    public void setScreenSize(int width, int height) {
        Log.d("Mux", playerName + ": screen " + width + "x" + height);
    }

    /**
     * Does nothing; the view is not used.
     */
    public void setPlayerView(View view) {
    }

    public void release() {
        // Logs the end of the view; each call logs again.
        Log.d("Mux", playerName + ": view ended");
    }
}
