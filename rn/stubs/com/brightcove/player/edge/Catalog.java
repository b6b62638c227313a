/*
 * Looks videos up over HTTP and turns the JSON answer into a Video. findVideoByID makes the
 * blocking request on a new thread named catalog. It then posts either onVideo or onError to the
 * main looper, so listeners run on the main thread. The request URL is built from the account id,
 * and the policy key goes in the BCOV-POLICY header.
 */
package com.brightcove.player.edge;

import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Brightcove's Catalog, the video catalogue service: asks the playback API for a video on a thread of its
 * own and answers the listener on the main thread. The setting melderia.backend (e.g. http://127.0.0.1:8089) points
 * it at stubs/server, which answers from its data: https://HOST/PATH becomes BASE/HOST/PATH.
 */
public class Catalog {
    private static final String PLAYBACK_API = "https://edge.api.brightcove.com/playback/v1/accounts/";
    private final String accountId;
    private final String policyKey;

    public Catalog(EventEmitter eventEmitter, String accountId, String policyKey) {
        this.accountId = accountId;
        this.policyKey = policyKey;
    }

    /**
     * Each call starts its own thread, and concurrent lookups are not ordered: a slower earlier
     * request can answer after a later one.
     */
    public void findVideoByID(final String videoId, final VideoListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final Video video = request(videoId);
                    main.post(new Runnable() {
                        public void run() {
                            listener.onVideo(video);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onError(e.getMessage());
                        }
                    });
                }
            }
        }, "catalog").start();
    }

    private Video request(String videoId) throws Exception {
        String url = PLAYBACK_API + accountId + "/videos/" + videoId;
        String backend = System.getProperty("melderia.backend");
        if (backend != null && !backend.isEmpty()) {
            url = backend + "/" + url.substring(url.indexOf("://") + 3);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("BCOV-POLICY", policyKey);
        // Only 200 counts as success; any other status, including other 2xx codes, throws before
        // the body is read.
        if (connection.getResponseCode() != 200) {
            throw new Exception("Video " + videoId + " not found (HTTP " + connection.getResponseCode() + ")");
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        // Reads in 4 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(chunk)) > 0; ) {
            body.write(chunk, 0, n);
        }
        in.close();
        JSONObject json = new JSONObject(body.toString("UTF-8"));
        Map<String, Object> properties = new HashMap<String, Object>();
        // id and duration are required and throw when missing, and name is optional. url is set
        // only when sources has at least one entry, and then comes from the first entry's src.
        // BrightcoveVideoView.start answers a Video without url with ERROR.
        properties.put("id", json.getString("id"));
        properties.put("name", json.optString("name"));
        // The duration is stored as an Integer in milliseconds, and BrightcoveVideoView casts it
        // back when reading it.
        properties.put("duration", json.getInt("duration"));
        JSONArray sources = json.optJSONArray("sources");
        if (sources != null && sources.length() > 0) {
            properties.put("url", sources.getJSONObject(0).getString("src"));
        }
        return new Video(properties);
    }
}
