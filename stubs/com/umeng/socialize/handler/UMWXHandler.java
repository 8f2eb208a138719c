package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

/**
 * Stand-in for Umeng's share SDK: its WeChat handler. WeChat's responses, which the app's callback
 * screen hands on, answer the share or sign-in that waits for WeChat.
 */
public class UMWXHandler {
    private final UMShareAPI shareAPI;
    private Context context;

    public UMWXHandler(UMShareAPI shareAPI) {
        this.shareAPI = shareAPI;
    }

    public void onCreate(Context context, PlatformConfig.Platform platform) {
        this.context = context;
    }

    /**
     * Builds a new API on each call with no app id, where Umeng's handler uses the WeChat app id
     * from the platform's settings.
     */
    public IWXAPI getWXApi() {
        return WXAPIFactory.createWXAPI(context, null, false);
    }

    public IWXAPIEventHandler getWXEventHandler() {
        return new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                shareAPI.onWXResp(resp);
            }
        };
    }
}
