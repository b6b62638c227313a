/*
 * Downloads a playlist from the URL given to the constructor and reads it line by line up to the
 * first #EXT-X-STREAM-INF tag. It then takes the width and height from that tag's RESOLUTION
 * attribute. The getters return both values afterwards. They stay 0 when the stream cannot be
 * read, no such tag exists or parsing throws, because every exception is caught and printed.
 */
package com.melderia.android.utils;

import com.melderia.android.common.ODKLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class M3U8Parser {
	private final static String TAG = "M3U8Parser";
	private int width;
	private int height;

	public M3U8Parser(String url) {
		this.width = 0;
		this.height = 0;

		ODKLog.d(TAG, "START");

		BufferedReader in = null;
		try {
			URL mURL = new URL(url);
			in = new BufferedReader(new InputStreamReader(mURL.openStream()));
			String line;

			while ((line = in.readLine()) != null) {
				ODKLog.d(TAG, "RECV");

				if (line.startsWith("#EXT-X-STREAM-INF:") == false) {
					continue;
				}
				String resolution = line.replace("#EXT-X-STREAM-INF:", "");

				for (String val : resolution.split(",")) {
					if (val.startsWith("RESOLUTION=") == false) {
						continue;
					}

					// For RESOLUTION=1280x720 this yields ["1280", "720"], so width becomes 1280
					// and height 720.
					String[] res = val.replace("RESOLUTION=", "").split("x");

					ODKLog.d(TAG, "========== Resolution ==========");
					ODKLog.d(TAG, res[0] + "/" + res[1]);
					ODKLog.d(TAG, "================================");

					if (res.length == 2) {
						this.width = Integer.parseInt(res[0]);
						this.height = Integer.parseInt(res[1]);
					}
				}

				// Reading stops after the first stream-info line, even when it carried no
				// RESOLUTION.
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ODKLog.d(TAG, "END");
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
