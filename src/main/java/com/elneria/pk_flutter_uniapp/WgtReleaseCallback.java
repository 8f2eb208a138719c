/*
 * Final launch step. Once the wgt release succeeds and the SDK reports the app id as present, it
 * opens the mini program on the plugin's current Activity with the launch arguments and stores the
 * instance on the plugin. Failures are only logged, and nothing is sent to Flutter.
 */
package com.elneria.pk_flutter_uniapp;

import android.util.Log;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class WgtReleaseCallback implements ICallBack {
    final UniMPInitCallback initCallback;

    WgtReleaseCallback(final UniMPInitCallback initCallback) {
        this.initCallback = initCallback;

    }

    @Override
    public Object onCallBack(int code, Object value) {

        // Code 1 is treated as a successful release; any other code is logged as a failure.
        if (code == 1) {
            Log.i("------", " 解压 wgt 完成----");
            boolean existsApp = DCUniMPSDK.getInstance().isExistsApp(initCallback.appId);
            if (existsApp) {
                Log.i("------", " 小程序 appId 存在 ----");

                Log.i("------", " path -- " + DCUniMPSDK.getInstance().getAppBasePath(initCallback.plugin.activity));

                try {
                    Map launchArguments = (Map) initCallback.map.get("launchArguments");
                    // A missing launchArguments map becomes an empty one, so the app opens with an
                    // empty JSON object.
                    if (launchArguments == null) {
                        Log.i("------", " 参数不合法 ----");
                        launchArguments = new HashMap();
                    }
                    JSONObject jsonObject = new JSONObject(launchArguments);
                    Log.i("------", " 参数 ---- " + jsonObject.toString());

                    // The JSON conversion and the open call share one catch, so an exception from
                    // either only prints a stack trace.
                    initCallback.plugin.uniMPInstance = DCUniMPSDK.getInstance().openUniMP(initCallback.plugin.activity,
                            initCallback.appId, null, initCallback.redirectPath, jsonObject);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Log.i("------", " 小程序 appId 不存在 ----");
            }
        } else {
            Log.i("------", " 解压 wgt 失败----");
        }


        return null;
    }
}
