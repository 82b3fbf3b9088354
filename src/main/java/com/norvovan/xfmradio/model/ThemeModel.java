/*
 * A color theme read from JSON: a name and the start and end colors of its gradient, kept as the
 * strings given, each empty when its key is absent.
 */
package com.norvovan.xfmradio.model;

import org.json.JSONObject;

public class ThemeModel {
    private final String name;
    private final String startColor;
    private final String endColor;

    public ThemeModel(JSONObject o) {
        name = o.optString("name");
        startColor = o.optString("start_color");
        endColor = o.optString("end_color");
    }

    public String getName() {
        return name;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }
}
