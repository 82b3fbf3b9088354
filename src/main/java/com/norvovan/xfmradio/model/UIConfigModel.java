/*
 * UI layout choices read from JSON. The multi-app flag and the full background value default to
 * false and 0. The player, genre and theme styles fall back to 6, 5 and 3 when their keys are
 * absent or not numbers.
 */
package com.norvovan.xfmradio.model;

import org.json.JSONObject;

public class UIConfigModel {
    private final boolean isMultiApp;
    private final int isFullBg;
    private final int uiPlayer;
    private final int uiGenre;
    private final int uiThemes;

    public UIConfigModel(JSONObject o) {
        isMultiApp = o.optBoolean("multi_app");
        isFullBg = o.optInt("full_bg");
        uiPlayer = o.optInt("ui_player", 6);
        uiGenre = o.optInt("ui_genre", 5);
        uiThemes = o.optInt("ui_themes", 3);
    }

    public boolean isMultiApp() {
        return isMultiApp;
    }

    public int getIsFullBg() {
        return isFullBg;
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiThemes() {
        return uiThemes;
    }
}
