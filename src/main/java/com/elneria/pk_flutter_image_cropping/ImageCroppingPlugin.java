/*
 * Bridges a Flutter method channel to the uCrop cropping screen. A "cropImage" call stores its
 * result and launches the cropper on the source file, with a JPEG target in the cache directory.
 * The later activity result answers that stored result with the cropped file's path, an error, or
 * an empty string. Attaching to the engine only keeps the binding. Attaching to an activity stores
 * the activity in a static field, creates the channel, and registers a fresh instance as both
 * channel handler and result listener. So onAttachedToEngine must run first, and the pending
 * result lives on that fresh instance.
 */
package com.elneria.pk_flutter_image_cropping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.UCrop;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.Date;

/**
 * ImageCroppingPlugin
 */
public class ImageCroppingPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private static MethodChannel channel;
    /**
     * Static so that the extra instance created in onAttachedToActivity sees the activity stored
     * by the instance that received the binding; detaching sets it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    private static final int REQUEST_CODE_PERMISSIONS = 1003;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    /**
     * Result of the crop call that is waiting for the cropper's activity result; only one is held,
     * and a new call overwrites it.
     */
    private MethodChannel.Result pendingResult;

    private void clearPendingResult() {
        pendingResult = null;
    }

    /**
     * Answers and clears the pending result; with nothing pending it does nothing, so a second
     * outcome for the same call is dropped.
     */
    private void finishWithError(String errorCode, String errorMessage, Throwable errorDetails) {
        if (pendingResult != null) {
            pendingResult.error(errorCode, errorMessage, errorDetails);
            clearPendingResult();
        }
    }

    private void finishWithSuccess(String path) {
        if (pendingResult != null) {
            pendingResult.success(path);
            clearPendingResult();
        }
    }

    //截取图片
    public void handleCropCall(MethodCall call, MethodChannel.Result result) {
        // Stored before the method name is checked, so even an unknown method replaces any earlier
        // pending call.
        pendingResult = result;
        if (call.method.equals("cropImage")) {
            String sourcePath = call.argument("source_path");

            // A missing or empty path answers an empty string at once, without opening the
            // cropper.
            if (sourcePath == null || TextUtils.isEmpty(sourcePath)) {
                result.success("");
                return;
            }
            Double ratioX = call.argument("ratio_x");
            Double ratioY = call.argument("ratio_y");

            // If either ratio is missing, both fall back to 1.0, a square ratio, even when the
            // other one was given.
            if (ratioX == null || ratioY == null) {
                ratioX = 1.0;
                ratioY = 1.0;
            }
            // Needs an attached activity; after onDetachedFromActivity the static field is null
            // and this line throws NullPointerException.
            File outputDir = activity.getCacheDir(); //context being the Activity pointer
            // Each crop writes a new JPEG in the activity's cache directory, named "elneria_crop"
            // plus the current time in milliseconds.
            File outputFile = new File(outputDir, "elneria_crop" + (new Date()).getTime() + ".jpg");
            Uri sourceUri = Uri.fromFile(new File(sourcePath));

            Uri targetUri = Uri.fromFile(outputFile);
            UCrop.Options options = new UCrop.Options();//可选
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//设置压缩后的图片格式
            options.setCompressionQuality(90);
            options.setHideBottomControls(true);
            options.setToolbarTitle("");//设置标题字
            options.setFreeStyleCropEnabled(true);
            options.setShowCropGrid(false);
            // Each Double reaches float through its string form, e.g. 16.0 becomes "16.0" and then
            // 16.0f.
            options.withAspectRatio(Float.parseFloat(ratioX + ""), Float.parseFloat(ratioY + ""));
            // The cropper is started for a result, so onActivityResult below receives its outcome
            // under UCrop.REQUEST_CROP.
            UCrop uCrop =
                    UCrop.of(sourceUri, targetUri)
                            .withOptions(options);//设置图片截取属性
            //启动裁剪
            activity.startActivityForResult(uCrop.getIntent(activity), UCrop.REQUEST_CROP); //REQUEST_CROP 69
        } else {
            result.notImplemented();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return false, so other listeners registered on the binding can
        // handle them.
        if (UCrop.REQUEST_CROP == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                //获得裁剪结果，标示传递裁剪后的Uri
                Uri resultUri = UCrop.getOutput(data);
                // The output Uri is turned into a file path by UriUtils.getPath, with the activity
                // as context.
                finishWithSuccess(UriUtils.getPath(activity, resultUri));
                return true;
            } else if (resultCode == UCrop.RESULT_ERROR) {
                //裁剪中的异常
                final Throwable cropError = UCrop.getError(data);
                if (cropError != null) {
                    finishWithError("crop_error", cropError.getLocalizedMessage(), cropError);
                }
                return true;
            } else if (pendingResult != null) {
                pendingResult.success("");
                clearPendingResult();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Reads pluginBinding, so onAttachedToEngine must have run before; a reattach after a
        // configuration change builds a new channel.
        channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "com.elneria.pk_flutter_image_cropping");
        channel.setMethodCallHandler(this);
        // Replaces the handler set just above with this new instance, which also gets the activity
        // and permission results, so handleCropCall and onActivityResult share its pendingResult.
        ImageCroppingPlugin imageCroppingPlugin = new ImageCroppingPlugin();
        channel.setMethodCallHandler(imageCroppingPlugin);
        binding.addRequestPermissionsResultListener(imageCroppingPlugin);
        binding.addActivityResultListener(imageCroppingPlugin);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        pluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        handleCropCall(call, result);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are never consumed; returning false leaves them to other listeners.
        return false;
    }
}
