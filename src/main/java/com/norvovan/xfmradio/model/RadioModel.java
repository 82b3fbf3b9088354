/*
 * A radio station read from JSON. Besides the shared fields of the base item, it keeps the
 * station's details, stream link, artwork and social links, all fixed once built. Missing string
 * keys become empty strings and a missing genre id becomes 0. Only the artwork is adjusted on the
 * way out, by joining it to the server end point.
 */
package com.norvovan.xfmradio.model;

import android.text.TextUtils;

import org.json.JSONObject;

import unnamed.MediaItem;

public class RadioModel extends MediaItem {
    private final String tags;
    private final String link;
    private final String artWork;
    private final String metaData;
    private final long genreId;
    private final String urlFacebook;
    private final String urlTwitter;
    private final String urlWebsite;
    private final String urlInstagram;

    public RadioModel(JSONObject o) {
        super(o);
        tags = o.optString("tags");
        link = o.optString("link");
        artWork = o.optString("art_work");
        metaData = o.optString("meta_data");
        genreId = o.optLong("genre_id");
        urlFacebook = o.optString("url_facebook");
        urlTwitter = o.optString("url_twitter");
        urlWebsite = o.optString("url_website");
        urlInstagram = o.optString("url_instagram");
    }

    public String getTags() {
        return tags;
    }

    public String getLink() {
        return link;
    }

    /**
     * Absolute urls stay as they are, relative ones are joined to the end point; empty gives null.
     */
    public String getArtWork(String urlEndPoint) {
        if (TextUtils.isEmpty(artWork)) {
            return null;
        }
        // An absolute url, or no end point to join with, returns the artwork unchanged; the "http"
        // prefix also matches https.
        if (artWork.startsWith("http") || TextUtils.isEmpty(urlEndPoint)) {
            return artWork;
        }
        // A slash is added only when neither side has one: end point "a.com/api" and artwork
        // "img/x.png" give "a.com/api/img/x.png".
        return urlEndPoint.endsWith("/") || artWork.startsWith("/") ? urlEndPoint + artWork : urlEndPoint + "/" + artWork;
    }

    public String getMetaData() {
        return metaData;
    }

    public long getGenreId() {
        return genreId;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }
}
