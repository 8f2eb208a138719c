/*
 * Lets Dart open a URL in whichever Android app handles it: the method channel answers openURL by
 * starting a VIEW intent from the current activity. The channel is registered when an activity
 * attaches, using the engine binding stored in onAttachedToEngine, so that method must run first.
 * The activity reference is cleared on detach and set again on reattach.
 */
package com.elneria.pk_flutter_base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * UrlLauncherPlugin
 */
public class UrlLauncherPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private FlutterPluginBinding flutterPluginBinding;
    private Activity activity;
    private MethodChannel.Result result;
    private MethodChannel methodChannel;

    /**
     * Starts an ACTION_VIEW intent for the parsed URL, and the system picks an app by the URL's
     * scheme. It needs an attached activity. When no app matches, it throws
     * ActivityNotFoundException, which onMethodCall turns into an error reply.
     */
    public void openUrl(String url){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // Uri.parse does not validate, so a malformed string still becomes an intent and fails
        // only if no app accepts it.
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        if (methodChannel != null) methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The argument is the bare URL string. Other method names get notImplemented. An empty URL
        // answers false, and a URL no app can open answers an error.
        if(call.method.equals("openURL")){
            String url = (String) call.arguments;
            if (!TextUtils.isEmpty(url)) {
                try {
                    openUrl(url);
                    result.success(true);
                } catch (ActivityNotFoundException e) {
                    result.error("no_activity", e.getMessage(), null);
                }
            } else {
                result.success(false);
            }
        }else{
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // The channel name is the package name. A new channel is created and registered on each
        // attach and on each reattach.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.elneria.pk_flutter_base");
        methodChannel.setMethodCallHandler(this);
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
