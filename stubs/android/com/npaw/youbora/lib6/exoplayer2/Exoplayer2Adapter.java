package com.npaw.youbora.lib6.exoplayer2;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Stand-in for the Youbora (NPAW lib6) ExoPlayer 2 adapter: keeps the player and logs the start
 * and stop of the view it would report, sending nothing.
 */
public class Exoplayer2Adapter {
    private final ExoPlayer player;

    public Exoplayer2Adapter(ExoPlayer player) {
        this.player = player;
    }

    public void fireStart() {
        Log.d("Youbora", "start");
    }

    public void fireStop() {
        Log.d("Youbora", "stop");
    }
}
