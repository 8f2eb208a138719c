/*
 * Receives WeChat SDK callbacks and passes each result to Umeng sharing, to the DCloud feature
 * dispatcher, and then to either another process or the app's own launcher. In onCreate the
 * incoming intent is handled twice: first by a fresh IWXAPI built from the WX_APPID value, then by
 * Umeng's Weixin handler once it is set up. onNewIntent stores the new intent and repeats the
 * handler setup. onReq and onResp share the wxHandler field. In multi-process mode they broadcast
 * the result locally. Otherwise they relaunch the app with any mini-program data. Both then finish
 * the activity.
 */
package com.elneria.skipping.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;
import com.umeng.socialize.utils.SLog;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import io.dcloud.ProcessMediator;
import io.dcloud.common.DHInterface.FeatureMessageDispatcher;
import io.dcloud.common.adapter.util.AndroidResources;

public class ElneriaWxCallBackActivity extends Activity implements IWXAPIEventHandler {
    private final String logTag = WXCallbackActivity.class.getSimpleName();
    /**
     * Umeng's Weixin handler, fetched again in each onCreate and onNewIntent; it stays null until
     * then, which is why onReq and onResp check it.
     */
    protected UMWXHandler wxHandler = null;

    /**
     * Needs wxHandler set and initialised. The handler's IWXAPI reports back to onReq or onResp,
     * because this activity is passed as the event handler.
     */
    protected void handleWxIntent(Intent intent) {
        this.wxHandler.getWXApi().handleIntent(intent, this);
    }

    /**
     * Used only outside multi-process mode for COMMAND_SHOWMESSAGE_FROM_WX. Any media object that
     * is not a WXMusicVideoObject is cast to WXAppExtendObject, and its extInfo is sent to the
     * app's launch activity, marked as a mini-program launch.
     */
    private void handleMiniProgramRequest(BaseReq req) {
        ShowMessageFromWX.Req r = (ShowMessageFromWX.Req) req;
        WXMediaMessage wxMsg = r.message;
        WXMediaMessage.IMediaObject mediaObject = wxMsg.mediaObject;
        if (!(mediaObject instanceof WXMusicVideoObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) mediaObject;
            Intent showIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            showIntent.putExtra("WX_SHOW_MESSAGE", obj.extInfo);
            showIntent.putExtra("__launcher__", "miniProgram");
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(showIntent);
        }
    }

    /**
     * Used only for COMMAND_LAUNCH_WX_MINIPROGRAM responses. A null or empty extMsg launches
     * nothing.
     */
    private void handleMiniProgramResponse(BaseResp resp) {
        WXLaunchMiniProgram.Resp r = (WXLaunchMiniProgram.Resp) resp;
        String extraData = r.extMsg;
        if (!TextUtils.isEmpty(extraData)) {
            Intent showIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            showIntent.putExtra("WX_SHOW_MESSAGE", extraData);
            showIntent.putExtra("__launcher__", "miniProgram");
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(showIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appid = AndroidResources.getMetaValue("WX_APPID");
        // Failures here are only printed, so the Umeng setup below still runs. Any callback that
        // arrives during this call finds wxHandler still null.
        try {
            WXAPIFactory.createWXAPI(this, appid, false).handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SLog.I("WXCallbackActivity onCreate");
        UMShareAPI umShareAPI = UMShareAPI.get(getApplicationContext());
        // The cast assumes Umeng returns a UMWXHandler for WEIXIN. The handler's onCreate must run
        // before handleWxIntent uses its API.
        this.wxHandler = (UMWXHandler) umShareAPI.getHandler(SHARE_MEDIA.WEIXIN);
        SLog.I("WXCallbackActivity mWxHandler："+this.wxHandler);
        this.wxHandler.onCreate(getApplicationContext(), PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        SLog.I("WXCallbackActivity onNewIntent");
        // Replacing the stored intent keeps getIntent() pointing at the newest WeChat callback.
        setIntent(intent);
        UMShareAPI umShareAPI = UMShareAPI.get(getApplicationContext());
        this.wxHandler = (UMWXHandler) umShareAPI.getHandler(SHARE_MEDIA.WEIXIN);
        this.wxHandler.onCreate(getApplicationContext(), PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN));
        handleWxIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        if (this.wxHandler != null) {
            this.wxHandler.getWXEventHandler().onReq(req);
        }
        // Runs on every request, whether or not the Umeng forward happened.
        FeatureMessageDispatcher.dispatchMessage(req);
        // The request is serialised into a local broadcast instead of starting anything. A
        // transaction of "t1" gives the action mediator_process_result_actiont1, so a listener can
        // match its own call. An empty transaction uses the bare action.
        if (ProcessMediator.isMultiProcess) {
            Intent intent;
            if(!TextUtils.isEmpty(req.transaction)){
               intent = new Intent("mediator_process_result_action" + req.transaction);
            }else {
                intent = new Intent("mediator_process_result_action");
            }
            Bundle bundle = new Bundle();
            bundle.putString("style","BaseResp");
            req.toBundle(bundle);
            intent.putExtra("result",bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            handleMiniProgramRequest(req);
        }
        // Passing zero for both animations removes the transition before the activity finishes.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        SLog.I("WXCallbackActivity 分发回调");
        // Exceptions from Umeng's handler are logged, so the dispatch and the broadcast below
        // still run.
        if (this.wxHandler != null && resp != null) {
            try {
                this.wxHandler.getWXEventHandler().onResp(resp);
            } catch (Exception e) {
                SLog.error(e);
            }
        }
        FeatureMessageDispatcher.dispatchMessage(resp);
        if (ProcessMediator.isMultiProcess) {
            Intent intent;
            if(!TextUtils.isEmpty(resp.transaction)){
                intent = new Intent("mediator_process_result_action" + resp.transaction);
            }else {
                intent = new Intent("mediator_process_result_action");
            }
            Bundle bundle = new Bundle();
            bundle.putString("style","BaseReq");
            resp.toBundle(bundle);
            intent.putExtra("result",bundle);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            handleMiniProgramResponse(resp);
        }
        // The activity only relays callbacks, so it closes after each response.
        finish();
    }
}
