/*
 * Flattens a JSONObject's top-level entries into text, either as an unencoded "k=v&k2=v2" string
 * or as a String map that NetworkManager.post sends as form fields. getString coerces each value
 * to text, and an entry whose lookup throws is skipped without notice.
 */
package com.melderia.android.network;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ParameterEncoder {

    public static String JsonToUrlParam(JSONObject jsonObject) {
        StringBuilder paramString = new StringBuilder();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = jsonObject.getString(key);

                // A separator goes only before entries after the first one written, so {a:1,b:x}
                // gives "a=1&b=x"; keys and values are not URL-encoded.
                if (paramString.length() > 0) {
                    paramString.append("&");
                }

                paramString.append(key);
                paramString.append("=");
                paramString.append(value);
            } catch (Exception e) {
            }
        }

        return paramString.toString();
    }

    public static Map<String, String> JsonToMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<String, String>();

        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            } catch (Exception e) {
            }
        }

        return map;
    }

}
