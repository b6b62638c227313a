/*
 * Wraps one analytics plugin session around an ExoPlayer. The constructor creates the plugin with
 * a fixed account code; fire sets the session options, attaches a new adapter for the player and
 * sends init and start; stop sends a stop event only if fire ran since the last stop, so repeated
 * calls, including the one from finalize, send nothing more.
 */
package com.melderia.android.common;

import com.google.android.exoplayer2.ExoPlayer;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;
import com.npaw.youbora.lib6.plugin.Options;
import com.npaw.youbora.lib6.plugin.Plugin;
import com.melderia.android.ApplicationController;
import com.melderia.android.Defines;
import com.melderia.android.utils.Utils;

import java.util.Random;

import org.json.JSONObject;

public class VideoAnalyzer {
    // YouboraConfig
    protected Plugin youboraPlugin;
    protected Exoplayer2Adapter youboraAdapter;
    protected Boolean isFired = false;

    // 생성자
    public VideoAnalyzer() {
        Options options = new Options();
        options.setAccountCode("odkdev");
        youboraPlugin = new Plugin(options);
    }

    @Override
    public void finalize() {
        stop();
    }

    public void fire(ExoPlayer player, JSONObject itemObject) {
        /*        Youbora Option         */
        youboraPlugin.getOptions().setEnabled(true);
        youboraPlugin.getOptions().setUsername(Defines.uniqueID(ApplicationController.getInstance().getApplicationContext()));
        // The transaction code joins the device IP, epoch seconds and a random number from 0 to
        // 9998 with underscores, as in <ip>_<seconds>_4821.
        youboraPlugin.getOptions().setContentTransactionCode(Utils.getIPAddress()+"_"+Long.toString(System.currentTimeMillis()/1000)+"_"+Integer.toString(new Random().nextInt(9999)));
        youboraPlugin.getOptions().setContentIsLive(false);
        youboraPlugin.getOptions().setParseCdnNode(true);

        /*       Analyze         */
        youboraAdapter = new Exoplayer2Adapter(player);
        youboraPlugin.setAdapter(youboraAdapter);
        youboraPlugin.fireInit();
        youboraAdapter.fireStart();
        isFired = true;
    }

    public void stop() {
        if(isFired) {
            youboraAdapter.fireStop();
            isFired = false;
        }
    }
}
