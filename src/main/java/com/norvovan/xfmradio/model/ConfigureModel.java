/*
 * Holds the app settings read from a JSON object: the server end point, API key and online flag.
 * Missing keys give an empty string or false, never null.
 */
package com.norvovan.xfmradio.model;

import org.json.JSONObject;

public class ConfigureModel {
    private final String urlEndPoint;
    private final String apiKey;
    private final boolean isOnlineApp;

    public ConfigureModel(JSONObject o) {
        urlEndPoint = o.optString("url_endpoint");
        apiKey = o.optString("api_key");
        isOnlineApp = o.optBoolean("online_app");
    }

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isOnlineApp() {
        return isOnlineApp;
    }
}
