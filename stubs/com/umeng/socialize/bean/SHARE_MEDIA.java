package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's share SDK (a share and sign-in service that no registry serves): the
 * platforms the app uses, each with the package of the app that serves it.
 */
public enum SHARE_MEDIA {
    /**
     * Six platforms only; Umeng's enum lists many more.
     */
    SINA("com.sina.weibo"),
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    WEIXIN_FAVORITE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq");

    private final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isWeixin() {
        return "com.tencent.mm".equals(packageName);
    }
}
