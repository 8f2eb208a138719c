package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's share SDK: a platform's settings, which the app leaves unset.
 */
public class PlatformConfig {

    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform(media);
    }

    public static class Platform {
        public final SHARE_MEDIA media;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }
    }
}
