package com.zendatra.kodi;

import com.zendatra.json.JSONArray;
import com.zendatra.json.JSONObject;
import com.zendatra.util.HttpUtils;

public class KodiUtils {

    /**
     * A null reply, one with an "error", or a {"batch":[...]} with an error in any element.
     */
    public static boolean isError(JSONObject reply) {
        if (reply == null || reply.has("error")) {
            return true;
        }
        JSONArray batch = reply.getJSONArray("batch");
        if (batch == null) {
            return false;
        }
        for (int i = 0; i < batch.length(); i++) {
            if (isError(batch.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kodi's image://... thumbnails are served by Kodi at /image/; other URLs are returned as
     * they are.
     */
    public static String getUrl(KodiHost server, String url) {
        if (url.startsWith("image://")) {
            return "http://" + server.getUrl() + "/image/" + HttpUtils.encodeUrl20(url);
        }
        return url;
    }
}
