/*
 * Connects a Flutter method channel named "com.elneria.umshare" to the Umeng SDK for setup, log
 * switching, image and web sharing, sign-in with a profile fetch, and removal of a platform's
 * authorization. onMethodCall receives each call by name and hands it to a helper. The helper
 * turns the string platform code into a SHARE_MEDIA value through toSharePlatform, then drives
 * UMShareAPI or ShareAction with a listener that sends the reply. The activity and the channel sit
 * in static fields shared by every instance, while the log switch and the pending-share fields
 * belong to the instance that handles the calls. Shares first pass a storage permission check, and
 * one that has to wait is kept in the pending fields and later replayed or answered from
 * onRequestPermissionsResult.
 */
package com.elneria.pk_flutter_umshare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.elneria.pk_flutter_umshare.utils.PermissionHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import static com.elneria.pk_flutter_umshare.utils.CommonUtils.getString;
import static com.elneria.pk_flutter_umshare.utils.CommonUtils.logDebug;

/**
 * The engine creates one instance, which keeps the engine binding. onAttachedToActivity creates a
 * second instance, which receives the method calls, permission results and activity results.
 */
public class UmengSharePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener, ActivityAware {

    /**
     * Platform codes arrive from Dart as these strings. toSharePlatform maps each to a SHARE_MEDIA
     * value and any other string to null.
     */
    public static final String PLATFORM_SINA = "0";        //新浪微博
    public static final String PLATFORM_WEIXIN = "1";      //微信
    public static final String PLATFORM_WEIXIN_CIRCLE = "2"; //微信朋友圈
    public static final String PLATFORM_WEIXIN_FAVORITE = "3"; //微信收藏
    public static final String PLATFORM_QQ = "4";          //QQ
    public static final String PLATFORM_QZONE = "5";       //QQ空间

    /**
     * Below Android 13, both storage permissions must be held before any share is built; share()
     * checks them first. From Android 13 on they are never granted, and share() asks for none.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Tags the storage request that share makes, so onRequestPermissionsResult can pick out its
     * own answer among results meant for other listeners.
     */
    private final int REQUEST_CODE = 1010;
    /**
     * Starts false and changes only through openLog. It gates the logDebug calls of the instance
     * that handles calls, except the one for a missing web link.
     */
    private boolean logEnabled;

    /**
     * Static, so the channel from the latest activity attach replaces any earlier one for all
     * instances.
     */
    private static MethodChannel channel;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    /**
     * Non-null only while a share waits for the permission outcome. share sets it, and either that
     * share's own onGranted or answerPendingShare clears it, so a waiting share gets at most one
     * answer from this path.
     */
    private MethodChannel.Result pendingResult;
    /**
     * Type and argument of the waiting share, kept so a later grant can rebuild the same share
     * through share().
     */
    private String pendingType;
    private Object pendingObject;

    public UmengSharePlugin() {
    }

    private boolean initialized = false;

    /**
     * The argument's toString is the platform code, so a null argument throws. Only a known code
     * reaches deleteAuth, which sends the reply.
     */
    private void cancelAuth(Object object, MethodChannel.Result result) {
        if (logEnabled) {
            logDebug("----cancelAuth----" + object.toString());
        }
        String platformType = object.toString();
        if (TextUtils.isEmpty(platformType)) return;
        SHARE_MEDIA media = toSharePlatform(platformType);
        if (media != null) {
            deleteAuth(platformType, media, result);
        }
    }

    /**
     * Compares each constant against the argument, so a null code also falls through to null. For
     * example, "4" gives QQ and "6" gives null.
     */
    private SHARE_MEDIA toSharePlatform(String platformType) {
        if (PLATFORM_QQ.equals(platformType)) {
            return SHARE_MEDIA.QQ;
        } else if (PLATFORM_QZONE.equals(platformType)) {
            return SHARE_MEDIA.QZONE;
        } else if (PLATFORM_WEIXIN.equals(platformType)) {
            return SHARE_MEDIA.WEIXIN;
        } else if (PLATFORM_WEIXIN_CIRCLE.equals(platformType)) {
            return SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (PLATFORM_WEIXIN_FAVORITE.equals(platformType)) {
            return SHARE_MEDIA.WEIXIN_FAVORITE;
        } else if (PLATFORM_SINA.equals(platformType)) {
            return SHARE_MEDIA.SINA;
        }
        return null;
    }

    /**
     * Signs in and then fetches the profile. The install check for the chosen platform comes
     * first; when the app is missing, it replies with the failure map, an empty "result" plus the
     * not-installed text.
     */
    private void getUserInfo(Object object, MethodChannel.Result result) {
        if (logEnabled) {
            logDebug("----getUserInfo----" + object.toString());
        }
        String platformType = object.toString();
        if (TextUtils.isEmpty(platformType)) return;
        if (!UMShareAPI.get(activity.getApplicationContext()).isInstall(activity, toSharePlatform(platformType))) {
            Toast.makeText(activity.getApplicationContext(), "未安装应用", Toast.LENGTH_SHORT).show();
            result.success(failure("未安装应用"));
            return;
        }
        SHARE_MEDIA media = toSharePlatform(platformType);
        if (media != null) {
            // Authorize replies through getPlatformInfo, or with the failure. An empty or unknown
            // code sends no reply.
            authorize(platformType, media, result);
        }
    }

    /**
     * The cast unboxes a Boolean, so a null or non-Boolean argument throws before any reply. The
     * log line above still uses the old setting, and the new value also switches the SDK's own
     * logging.
     */
    private void handleOpenLog(Object object, MethodChannel.Result result) {
        if (logEnabled) {
            logDebug("----openLog----" + object.toString());
        }
        logEnabled = (boolean) object;
        UMConfigure.setLogEnabled(logEnabled);
        result.success(null);
    }

    private void share(String type, Object object, MethodChannel.Result result) {
        // The share runs only when the permissions are already held. Otherwise a request goes out
        // with REQUEST_CODE and the share waits: a grant replays it, a refusal answers it.
        pendingType = type;
        pendingObject = object;
        pendingResult = result;
        // From Android 13 (API level 33, TIRAMISU) an empty list is checked instead.
        String[] needed = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ? permissions : new String[0];
        PermissionHelper.checkPermissions(activity, needed, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDeniedPermanently(String... permissions) {
                // Both denial paths request the field's full array. UmengSharePlugin.this is
                // needed because the callback parameter of the same name hides the field.
                PermissionHelper.doRequestPermissions(activity, UmengSharePlugin.this.permissions, REQUEST_CODE);
            }

            @Override
            public void onGranted() {
                // Cleared before the share runs, so a later permission result neither replays nor
                // answers it. From here the share's own listener replies through the captured
                // result.
                pendingResult = null;
                // Only "img" and "web" are handled; any other type ends with no reply.
                switch (type) {
                    case "img":
                        // The argument must be a Map, or this cast throws.
                        String platformType = getString((Map) object, "platformType");
                        String imgUrl = getString((Map) object, "image");
                        String descr = getString((Map) object, "descr");
                        // A share without an image URL is dropped with no reply.
                        if (TextUtils.isEmpty(imgUrl)) {
                            if (logEnabled) logDebug("imgUrl 不能为 '空'");
                            return;
                        }
                        // Unlike getUserInfo, a missing app here replies with the bare
                        // not-installed text, not a map.
                        if (!UMShareAPI.get(activity).isInstall(activity, toSharePlatform(platformType))) {
                            Toast.makeText(activity.getApplicationContext(), "未安装应用", Toast.LENGTH_SHORT).show();
                            result.success("未安装应用");
                            return;
                        }

                        // One URL serves as both the image and its thumbnail.
                        UMImage image = new UMImage(activity, imgUrl);
                        UMImage thumb = new UMImage(activity, imgUrl);
                        image.setThumb(thumb);

                        new ShareAction(activity)
                                .setPlatform(toSharePlatform(platformType))
                                .withText(!TextUtils.isEmpty(descr) ? descr : "")
                                .withMedia(image).setCallback(
                                new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // Success replies with the platform code. Errors and a
                                        // cancel are also sent through success, as the message
                                        // text, so the Dart side tells them apart by value.
                                        result.success(platformType);
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        // A throwable with no message makes the reply null; the
                                        // web listener below does the same.
                                        result.success(throwable.getMessage());
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        result.success("用户取消");
                                    }
                                }
                        ).share();
                        break;
                    case "web":
                        String webPlatformType = getString((Map) object, "platformType");
                        String iconUrl = getString((Map) object, "image");
                        String webUrl = getString((Map) object, "urlString");
                        String desc = getString((Map) object, "descr");
                        String title = getString((Map) object, "title");
                        // A missing link likewise ends with no reply, and this log line runs even
                        // when logging is off.
                        if (TextUtils.isEmpty(webUrl)) {
                            logDebug("webUrl 不能为 '空'");
                            return;
                        }
                        if (!UMShareAPI.get(activity).isInstall(activity, toSharePlatform(webPlatformType))) {
                            Toast.makeText(activity.getApplicationContext(), "未安装应用", Toast.LENGTH_SHORT).show();
                            result.success("未安装应用");
                            return;
                        }

                        UMWeb web = new UMWeb(webUrl);
                        // Title and description default to empty strings, and a thumbnail is set
                        // only when an image URL is given.
                        web.setTitle(TextUtils.isEmpty(title) ? "" : title);
                        web.setDescription(!TextUtils.isEmpty(desc) ? desc : "");
                        if (!TextUtils.isEmpty(iconUrl)) {
                            web.setThumb(new UMImage(activity, iconUrl));
                        }
                        new ShareAction(activity)
                                .withMedia(web)
                                .setPlatform(toSharePlatform(webPlatformType))
                                .setCallback(new UMShareListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // As for images: the code on success, the error text on
                                        // failure or cancel.
                                        result.success(webPlatformType);
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                        result.success(throwable.getMessage());
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA share_media) {
                                        result.success("用户取消");
                                    }
                                })
                                .share();
                        break;
                }
            }

            @Override
            public void onShowRationale(String... permissions) {
                PermissionHelper.doRequestPermissions(activity, UmengSharePlugin.this.permissions, REQUEST_CODE);
            }
        });
    }

    /**
     * A share still waiting for the storage permissions is answered as refused.
     */
    private void answerPendingShare() {
        // Replies once with the refusal text and clears the field, so a second refusal for the
        // same share cannot reply again.
        if (pendingResult != null) {
            pendingResult.success("权限被拒绝");
            pendingResult = null;
        }
    }

    /**
     * Image and web shares differ only by the type string that share() switches on.
     */
    private void shareImage(Object object, MethodChannel.Result result) {
        if (logEnabled) logDebug("----shareImage----" + object.toString());
        share("img", object, result);
    }

    private void shareWeb(Object object, MethodChannel.Result result) {
        if (logEnabled) {
            logDebug("----shareWeb----" + object.toString());
        }
        share("web", object, result);
    }

    /**
     * Builds the settings prompt from R.layout.dialog_layout, which must hold views with the ids
     * tv_no, tv_ok and tv_cancel; otherwise findViewById returns null and the setup throws.
     */
    private void showPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The custom layout is set only after show(), so it replaces the content the dialog
        // installs when first shown.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_layout);
        TextView tvNo = window.findViewById(R.id.tv_no);
        tvNo.setText("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。");
        LinearLayout tvOk = window.findViewById(R.id.tv_ok);
        //同意
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the app settings and leaves the dialog open; only the cancel button closes
                // it.
                PermissionHelper.openAppSettings(activity);
            }
        });

        //拒绝
        LinearLayout tvCancel = window.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * 解绑
     */
    public void deleteAuth(final String type, SHARE_MEDIA media, final MethodChannel.Result result) {
        // Both completion and error reply with a map whose "result" is an empty map. An error adds
        // its message under "error", not under "errorMessage" as the sign-in answers do. A cancel
        // sends no reply.
        UMShareAPI.get(activity).deleteOauth(activity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                Map<String, Object> mResultMap = new HashMap<>();
                mResultMap.put("result", new HashMap<>());
                result.success(mResultMap);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                Map<String, Object> mResultMap = new HashMap<>();
                mResultMap.put("result", new HashMap<>());
                mResultMap.put("error", t.getMessage());
                result.success(mResultMap);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }


    /**
     * 获取账号资料
     */
    public void getPlatformInfo(final String type, SHARE_MEDIA media, final MethodChannel.Result result) {
        //获取账号资料
        UMShareAPI.get(activity).getPlatformInfo(activity, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

                if (logEnabled) logDebug("------ onComplete:" + data.toString());
                Map<String, Object> mRaw = new HashMap<>();
                // Non-empty data becomes a profile map whose keys are always present, empty when
                // the SDK gave nothing, and thirdPartyUid is added only for WeChat. For example,
                // WEIXIN data with openid "o1" and name "A" gives thirdPartyUid "o1",
                // thirdPartyName "A" and empty strings for the rest, with "type" set to the
                // requested code.
                if (data.size() > 0) {
                    //保存信息
                    Map<String, Object> resultMap = new HashMap<>();
                    if (platform == SHARE_MEDIA.WEIXIN) {
                        resultMap.put("thirdPartyUid", !TextUtils.isEmpty(data.get("openid")) ? "" + data.get("openid") : "");
                    }
                    resultMap.put("thirdPartUnionId", !TextUtils.isEmpty(data.get("unionid")) ? "" + data.get("unionid") : "");
                    resultMap.put("accessToken", !TextUtils.isEmpty(data.get("access_token")) ? "" + data.get("access_token") : "");
                    resultMap.put("thirdPartyName", !TextUtils.isEmpty(data.get("name")) ? "" + data.get("name") : "");
                    resultMap.put("iconurl", !TextUtils.isEmpty(data.get("iconurl")) ? "" + data.get("iconurl") : "");
                    resultMap.put("type", !TextUtils.isEmpty(type) ? type : "");
                    mRaw.put("result", resultMap);
                    mRaw.put("errorMessage", "");
                } else {
                    // Empty data answers in the same shape as failure(): an empty "result" and the
                    // failed-fetch text.
                    mRaw.put("result", "");
                    mRaw.put("errorMessage", "获取失败");
                }
                result.success(mRaw);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // Unlike failure(), an error still returns the profile map with every field empty,
                // so "type" is kept, and the error text goes in errorMessage.
                Map<String, Object> resultMap = new HashMap<>();
                Map<String, Object> mRaw = new HashMap<>();
                if (platform == SHARE_MEDIA.WEIXIN) {
                    resultMap.put("thirdPartyUid", "");
                }
                resultMap.put("thirdPartUnionId", "");
                resultMap.put("accessToken", "");
                resultMap.put("thirdPartyName", "");
                resultMap.put("iconurl", "");
                resultMap.put("type", !TextUtils.isEmpty(type) ? type : "");
                mRaw.put("result", resultMap);
                mRaw.put("errorMessage", t.getMessage());
                result.success(mRaw);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                // A cancel answers in the same shape as an error, with the cancel text as
                // errorMessage.
                Map<String, Object> resultMap = new HashMap<>();
                Map<String, Object> mRaw = new HashMap<>();
                if (platform == SHARE_MEDIA.WEIXIN) {
                    resultMap.put("thirdPartyUid", "");
                }
                resultMap.put("thirdPartUnionId", "");
                resultMap.put("accessToken", "");
                resultMap.put("thirdPartyName", "");
                resultMap.put("iconurl", "");
                resultMap.put("type", !TextUtils.isEmpty(type) ? type : "");
                mRaw.put("result", resultMap);
                mRaw.put("errorMessage", "用户取消");
                result.success(mRaw);
            }
        });
    }

    public void init(Context context, String key) {
        // This uses the same channel name, "Umeng", as preInit. onMethodCall sends the reply.
        UMConfigure.init(context, key, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    /**
     * Starts the SDK's OAuth verification. onStart does nothing, and each other outcome leads to
     * one reply, either directly or through getPlatformInfo.
     */
    public void authorize(final String type, SHARE_MEDIA media, final MethodChannel.Result result) {
        UMShareAPI.get(activity).doOauthVerify(activity, media, new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                result.success(failure("用户取消"));
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Authorization only gates the profile fetch, which sends the reply. An error or a
                // cancel replies with its failure.
                getPlatformInfo(type, platform, result);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                // A throwable with no message leaves errorMessage null.
                result.success(failure(t.getMessage()));
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        });
    }

    /**
     * A failed sign-in's answer, as the empty profile gives it: an empty "result" and the message.
     */
    private static Map<String, Object> failure(String errorMessage) {
        Map<String, Object> mRaw = new HashMap<>();
        mRaw.put("result", "");
        mRaw.put("errorMessage", errorMessage);
        return mRaw;
    }

    public void preInit(Context context, String key) {
        UMConfigure.preInit(context, key, "Umeng");
    }

    /**
     * Every result is forwarded whatever its code, because the SDK's sign-in and share screens
     * return through the activity. Returning false lets other listeners see it too.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (logEnabled) logDebug("---requestCode: " + requestCode + " ---resultCode: " + resultCode);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Needs onAttachedToEngine to have run first, since the channel is built from the stored
        // engine binding.
        activity = binding.getActivity();
        channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "com.elneria.umshare");
        channel.setMethodCallHandler(this);
        // The handler set just above is replaced at once by a new instance, which also gets the
        // permission and activity results. Its logEnabled and pending fields are separate from
        // this instance's, while activity and channel are shared as statics.
        final UmengSharePlugin delegate = new UmengSharePlugin();
        channel.setMethodCallHandler(delegate);
        binding.addRequestPermissionsResultListener(delegate);
        binding.addActivityResultListener(delegate);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only stored here. No channel exists until an activity attaches, so calls made before
        // then go unhandled.
        this.flutterPluginBinding = binding;
    }

    @Override
    public void onDetachedFromActivity() {
        // The engine binding stays for the next activity; the static activity is released.
        activity = null;

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is removed; the static channel reference stays.
        if (channel != null) channel.setMethodCallHandler(null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is treated as a full detach, and the reattach below builds a new
        // channel and a new handler instance.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // With no activity the call returns with no reply at all, so the future on the Dart side
        // stays open.
        if (activity == null) return;
        if (activity.getApplicationContext() == null) return;
        switch (call.method) {
            case "init":
                // A non-String argument throws on this cast. An empty key gets no reply.
                String appKeyInit = (String) call.arguments;
                if (TextUtils.isEmpty(appKeyInit)) {
                    Log.i("------", "appKeyInit 参数为null 或 空串 ");
                    return;
                }
                Log.i("------", "appKeyInit " + appKeyInit);
                init(activity.getApplicationContext(), appKeyInit);
                result.success(null);
                break;
            case "preInit":
                // Same rules as init: a non-String argument throws, and an empty key sends no
                // reply.
                String appKeyPreInit = (String) call.arguments;
                if (TextUtils.isEmpty(appKeyPreInit)) {
                    Log.i("------", "appKeyPreInit 参数为null 或 空串 ");
                    return;
                }
                Log.i("------", "appKeyPreInit " + appKeyPreInit);
                preInit(activity.getApplicationContext(), appKeyPreInit);
                result.success(null);
                break;
            case "openLog":
                handleOpenLog(call.arguments, result);
                break;
            case "shareWeb":
                shareWeb(call.arguments, result);
                break;
            case "shareImage":
                shareImage(call.arguments, result);
                break;
            case "getUserInfo":
                getUserInfo(call.arguments, result);
                break;
            case "cancelAuth":
                cancelAuth(call.arguments, result);
                break;
            default:
                // Unknown method names are reported as not implemented.
                result.notImplemented();
                break;
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests made by share() are handled. Returning false passes every result on to
        // other listeners.
        if (requestCode == REQUEST_CODE) {
            // Checks the field's array rather than the arrays passed into this result.
            PermissionHelper.checkPermissionsWithRationale(activity, this.permissions,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onDeniedPermanently(String... permissions) {
                            // Still denied after the request, so the dialog sends the user to
                            // settings. Granting there does nothing further.
                            showPermissionDialog();
                            answerPendingShare();
                        }

                        @Override
                        public void onGranted() {
                            // A grant replays the waiting share through share(), so the permission
                            // check runs again and its onGranted builds and sends the share. With
                            // no share waiting, nothing happens.
                            if (pendingResult != null) share(pendingType, pendingObject, pendingResult);
                        }

                        @Override
                        public void onShowRationale(String... permissions) {
                            // A refusal that can still be asked again also answers the waiting
                            // share as refused, but without the settings dialog.
                            answerPendingShare();
                        }
                    });
        }
        return false;
    }
}
