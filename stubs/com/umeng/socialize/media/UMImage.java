package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng's share SDK: an image to share, by its URL or path.
 */
public class UMImage {
    private final String url;
    private UMImage thumb;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public UMImage getThumb() {
        return thumb;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
