/*
 * Second launch step. Once SDK initialisation succeeds, it releases the wgt package for appId into
 * the SDK's run path and hands the outcome to WgtReleaseCallback. A failed initialisation is only
 * logged.
 */
package com.elneria.pk_flutter_uniapp;

import android.util.Log;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;

import java.util.Map;

class UniMPInitCallback implements IDCUniMPPreInitCallback {
    final UniAppPlugin plugin;
    final String appId;
    final Map map;
    final String redirectPath;

    UniMPInitCallback(final UniAppPlugin plugin, final String appId, final Map map, final String redirectPath) {
        this.plugin = plugin;
        this.appId = appId;
        this.map = map;
        this.redirectPath = redirectPath;
    }

    @Override
    public void onInitFinished(boolean success) {
        Log.i("------", " 初始化完成 ----" + success);
        if (success) {
            // filePath is read from the plugin now, not captured at construction, so it is the
            // path from the latest openUniApp call.
            DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(appId, plugin.filePath, new WgtReleaseCallback(this));
        }
    }
}
