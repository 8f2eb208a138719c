package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng's share SDK: a platform's settings, which the app leaves unset.
 */
public class PlatformConfig {

    /**
     * Always a new, empty Platform, whatever the media; Umeng's returns the settings configured
     * for that platform.
     */
    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform();
    }

    public static class Platform {
    }
}
