/*
 * Opens and removes uni-app mini programs for Flutter. Engine attachment stores the binding, and
 * activity attachment builds the method channel from it, so the channel exists only after both.
 * openUniApp checks its arguments, starts SDK initialisation and replies at once.
 * UniMPInitCallback and WgtReleaseCallback then finish the launch and store the opened instance
 * back in this plugin. release deletes the caller's wgt file and the SDK's extracted copy for the
 * app id.
 */
package com.elneria.pk_flutter_uniapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.Map;

/**
 * Flutter plugin on channel "com.elneria.uni-app" that opens and removes uni-app mini programs
 * through DCUniMPSDK.
 */
public class UniAppPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private MethodChannel channel;

    /**
     * Shared with the launch callbacks, which read it when they fire. It is null between detach
     * and reattach.
     */
    @SuppressLint("StaticFieldLeak")
    public Activity activity;

    private FlutterPluginBinding flutterPluginBinding;
    private MethodChannel.Result result;
    /**
     * Set by each openUniApp call and read later by UniMPInitCallback, so it holds the path from
     * the most recent call.
     */
    String filePath;
    /**
     * Written by WgtReleaseCallback with the value openUniMP returns.
     */
    IUniMP uniMPInstance;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        // Depends on onAttachedToEngine having stored flutterPluginBinding first. Each attach,
        // including a reattach after a configuration change, builds a new channel.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.elneria.uni-app");
        channel.setMethodCallHandler(this);
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Only the Activity reference is dropped; the channel stays registered.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        this.flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) channel.setMethodCallHandler(null);
    }


    /**
     * Returns true when the path is already gone. An entry that fails to delete makes the result
     * false, but its siblings are still deleted.
     */
    private boolean deleteRecursively(String filePath) {

        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles gives null when the directory cannot be listed, and that path is then
            // reported as failed without deleting anything.
            if (files == null) return false;
            boolean flag = true;
            for (File f : files) {
                // The recursive call comes first so it still runs after an earlier failure; with
                // flag first, && would skip it.
                flag = deleteRecursively(f.getAbsolutePath()) && flag;
            }

            Log.i("------", "directory path -------------------" + file.toString());
            try {
                boolean deleted = file.delete();
                return flag && deleted;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            Log.i("------", "file path -------------------" + file.toString());
            try {
                return file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "openUniApp":
                // Expects a map with appId and filePath strings, a capsuleButtonHidden boolean, an
                // optional redirectPath and an optional launchArguments map.
                Map openMap = (Map) call.arguments;

                String uniAppId = (String) openMap.get("appId");
                this.filePath = (String) openMap.get("filePath");

                // Unboxing needs a Boolean under capsuleButtonHidden. A value of true hides the
                // capsule through setCapsule(false).
                boolean capsuleButtonHidden = (boolean) openMap.get("capsuleButtonHidden");
                String routePath = (String) openMap.get("redirectPath");

                if (TextUtils.isEmpty(uniAppId) || TextUtils.isEmpty(filePath)) {
                    Log.i("------", "❌ 参数不合法，appId - " + uniAppId + ", filePath - " + filePath);
                    result.success(false);
                } else {

                    DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                            .setCapsule(!capsuleButtonHidden)
                            .setUniMPFromRecents(false)
                            .setEnableBackground(false)
                            .build();
                    // The launch continues asynchronously: SDK init, then wgt release, then
                    // openUniMP. The reply says only that it has started.
                    DCUniMPSDK.getInstance().initialize(activity, config, new UniMPInitCallback(this, uniAppId, openMap, routePath));
                    result.success(true);
                }
                break;
            case "release":
                // appId is required and is answered false when empty. A missing filePath is only
                // logged, and the SDK copy is still removed.
                Map releasePackageMap = (Map) call.arguments;
                if (releasePackageMap == null) {
                    Log.i("------", "❌ 参数不合法");
                    result.success(false);
                } else {

                    String appId = (String) releasePackageMap.get("appId");
                    String filepath = (String) releasePackageMap.get("filePath");

                    if (TextUtils.isEmpty(appId)) {
                        Log.i("------", "❌ 参数不合法，appId为空或为空串");
                        result.success(false);
                        break;
                    } else if (TextUtils.isEmpty(filepath)) {
                        Log.i("------", "❌ 参数不合法，filePath为空或为空串");
                    } else {
                        Log.i("------", " filePath -- " + filepath);
                        // This deletion's result is not sent back; only the SDK directory deletion
                        // below decides the reply.
                        deleteRecursively(filepath);
                    }



                    // 获取云端应用文件路径(小程序)
                    final String path = DCUniMPSDK.getInstance().getAppBasePath(activity);
                    // An empty base path is answered true, since there is nothing to delete.
                    if (TextUtils.isEmpty(path)) {
                        Log.i("------", "❌ 资源文件不存在");
                        result.success(true);
                    } else {
                        Log.i("------", " path -- " + path);

                        // The app directory is the base path with appId appended directly. The
                        // reply is true if it was removed or never existed.
                        result.success(deleteRecursively(path + appId));
                    }
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
