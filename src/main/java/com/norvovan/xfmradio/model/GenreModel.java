/*
 * A genre read from JSON: the base item reads the shared fields and this adds the image url, empty
 * when absent.
 */
package com.norvovan.xfmradio.model;

import org.json.JSONObject;

import unnamed.MediaItem;

public class GenreModel extends MediaItem {
    private final String image;

    public GenreModel(JSONObject o) {
        super(o);
        image = o.optString("image");
    }

    public String getImage() {
        return image;
    }
}
