package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for Umeng's share SDK: hands a link or an image, with its text, to the platform's app
 * in a send intent. The app's answer reaches the callback through UMShareAPI.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMImage image;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * The callback and either a UMWeb or a UMImage are required here, else this throws; Umeng's
     * ShareAction also shares text alone and without a callback.
     */
    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName());
        UMImage thumb;
        if (web != null) {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, web.getUrl());
            intent.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            intent.putExtra("description", web.getDescription());
            thumb = web.getThumb();
        } else {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("image", image.getUrl());
            thumb = image.getThumb();
        }
        if (thumb != null) {
            intent.putExtra("thumb", thumb.getUrl());
        }
        callback.onStart(platform);
        UMShareAPI.get(activity).share(activity, platform, intent, callback);
    }
}
