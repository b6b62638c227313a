package com.npaw.youbora.lib6.plugin;

import android.util.Log;

import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;

/**
 * Stand-in for the Youbora (NPAW lib6) analytics plugin: keeps its options and adapter and logs
 * the view it would report, sending nothing.
 */
public class Plugin {
    private final Options options;
    private Exoplayer2Adapter adapter;

    public Plugin(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public void setAdapter(Exoplayer2Adapter adapter) {
        this.adapter = adapter;
    }

    public void fireInit() {
        if (options.isEnabled()) {
            Log.d("Youbora", "init " + options);
        }
    }
}
