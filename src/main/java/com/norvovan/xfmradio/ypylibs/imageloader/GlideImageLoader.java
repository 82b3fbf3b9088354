/*
 * Loads an image url into a view with Glide, showing the given placeholder while loading and again
 * if the load fails.
 */
package com.norvovan.xfmradio.ypylibs.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.graphics.drawable.Drawable;

import unnamed.ImageOptions;

public class GlideImageLoader {
    /**
     * Shorthand with no options, so the image is never cropped round.
     */
    public static void displayImage(Context context, ImageView imageView, String url, int placeholder) {
        displayImage(context, imageView, url, null, placeholder);
    }

    /**
     * Loads the image with a placeholder and error image; with options it is cropped round.
     */
    public static void displayImage(Context context, ImageView imageView, String url, ImageOptions options, int placeholder) {
        RequestBuilder<Drawable> request = Glide.with(context).load(url).placeholder(placeholder).error(placeholder);
        // Only the presence of options matters; their contents are not read.
        if (options != null) {
            request = request.circleCrop();
        }
        request.into(imageView);
    }
}
