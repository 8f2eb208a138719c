/*
 * Bridges a Flutter app to object storage uploads. Dart first calls setTokenUrl to build a storage
 * client whose temporary credentials come from that URL, then calls uploadFile to send a local
 * file under an object key. The method channel is registered when an activity attaches, using the
 * engine binding stored earlier, so onAttachedToEngine must run first. Upload callbacks wrap their
 * data in UploadProgress, UploadResult or UploadError and post it to a Handler, which turns each
 * one into a map and pushes it on the event channel. uploadFile depends on ossClient, which only
 * setTokenUrl assigns, so setTokenUrl has to be called first.
 */
package com.elneria.pk_flutter_alioss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * OssUploadPlugin
 */
public class OssUploadPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Stored on engine attach and read when an activity attaches and on each uploadFile call, to
     * reach the binary messenger.
     */
    private FlutterPluginBinding flutterPluginBinding;
    /**
     * Context for the storage client; null between an activity detach and the next attach.
     */
    private Activity activity;
    private MethodChannel.Result result;
    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    /**
     * Set by the stream's onListen and cleared by onCancel. Every send checks it for null, so
     * events raised while nothing listens are dropped.
     */
    private EventChannel.EventSink eventSink;

    /**
     * Null until setTokenUrl gets a non-empty URL; replaced on each such call.
     */
    private OSS ossClient;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes are 1 for success, 2 for failure and 3 for progress. They are
            // mapped below to the Dart event "type" values 1, 2 and 0.
            switch (msg.what) {
                case 1:
                    // A success event carries only the public URL built in startUpload, not the
                    // SDK result.
                    UploadResult uploadResult = (UploadResult) msg.obj;
                    if (uploadResult != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", 1);
                        Map<String, Object> value = new HashMap<>();
                        value.put("fileUrl", uploadResult.getFileUrl());
                        map.put("value", value);
                        if (eventSink != null) eventSink.success(map);
                    }
                    break;
                case 2:
                    UploadError uploadError = (UploadError) msg.obj;
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", 2);
                    Map<String, Object> value = new HashMap<>();
                    // A service failure gives the storage's raw answer; a client-side failure (no
                    // network, a timeout, no credentials) gives the client exception's message.
                    value.put("errorMessage", uploadError.getServiceException() != null
                            ? uploadError.getServiceException().getRawMessage() : uploadError.getClientException().getMessage());
                    map.put("value", value);
                    if (eventSink != null) eventSink.success(map);
                    break;
                case 3:
                    UploadProgress uploadProgress = (UploadProgress) msg.obj;
                    if (uploadProgress != null) {
                        Map<String, Object> map1 = new HashMap<>();
                        map1.put("type", 0);
                        Map<String, Object> value1 = new HashMap<>();
                        // The sizes are byte counts held as longs; progress is a fraction from 0
                        // to 1, not a percentage.
                        value1.put("totalByteSent", uploadProgress.getCurrentSize());
                        value1.put("totalBytesExpectedToSend", uploadProgress.getTotalSize());
                        value1.put("progress", uploadProgress.getProgress());
                        map1.put("value", value1);
                        if (eventSink != null) eventSink.success(map1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public String cdnBaseUrl = "http://cdn2.example/";
    public String urlPrefixKey = "elneriaUrlPrefix";
    public String fileNameKey = "fileName";


    /**
     * Starts one asynchronous put of the file at uploadFilePath into a fixed bucket, with fileName
     * as the object key, and returns at once. Progress, success and failure each come back through
     * messageHandler, as codes 3, 1 and 2. ossClient must already have been built by setTokenUrl.
     */
    private void startUpload(String uploadFilePath,final String fileName){
        PutObjectRequest put = new PutObjectRequest("picoocheadportrait", fileName, uploadFilePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                UploadProgress progress = new UploadProgress();
                progress.setRequest(request);
                progress.setCurrentSize(currentSize);
                progress.setTotalSize(totalSize);
                // The cast to float happens before the division, so the fraction is not cut off:
                // 512 of 2048 bytes gives 0.25, where long division would give 0. A total of zero
                // gives NaN or Infinity.
                progress.setProgress((float) currentSize / totalSize);
                Message message = new Message();
                message.obj = progress;
                message.what = 3;
                messageHandler.sendMessage(message);
            }
        });
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                UploadResult uploadResult = new UploadResult();
                uploadResult.setRequest(request);
                uploadResult.setResult(result);
                // The URL is cdnBaseUrl with the object key appended as is, without encoding. A
                // key of "avatars/1.png" yields cdnBaseUrl followed by "avatars/1.png".
                uploadResult.setFileUrl(cdnBaseUrl + fileName);
                Message message = new Message();
                message.obj = uploadResult;
                message.what = 1;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either failure reaches Dart as a message with code 2.
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                // These service fields are only logged here; Dart receives just the raw message,
                // which the handler picks out.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                UploadError uploadError = new UploadError();
                uploadError.setRequest(request);
                uploadError.setClientException(clientException);
                uploadError.setServiceException(serviceException);
                Message message = new Message();
                message.obj = uploadError;
                message.what = 2;
                messageHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only stores the binding; onAttachedToActivity reads it to create the method channel.
        this.flutterPluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Stops routing Dart method calls to this plugin.
        if (methodChannel != null) methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Only uploadFile and setTokenUrl are handled; any other method name answers
        // notImplemented.
        if (call.method.equals("uploadFile")) {
            // Each uploadFile call creates the event channel again and sets a new stream handler
            // on the same channel name, replacing the earlier one. Events flow only after Dart
            // listens.
            eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(),
                    "com.elneria.alioss/event");
            eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object o, EventChannel.EventSink sink) {
                    eventSink = sink;
                }

                @Override
                public void onCancel(Object o) {
                    eventSink = null;
                }
            });
            // 启动上传
            result.success(true);
            // The call has already answered true before these arguments are checked. So Dart gets
            // true even when filePath or objectKey is missing and nothing is uploaded, and the
            // outcome arrives only as events.
            String filePath = call.argument("filePath");
            String fileName = call.argument("objectKey");
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
                startUpload(filePath, fileName);
            }
        } else if (call.method.equals("setTokenUrl")) {
            // The argument is the bare URL string, not a map.
            String url = (String) call.arguments;
            if (!TextUtils.isEmpty(url)) {
                // The SDK calls this to obtain credentials. Each call does a fresh GET to the URL
                // and expects JSON shaped as {"resp": {accessKeyId, accessKeySecret,
                // securityToken, expiration}}. Any exception, such as a network failure, an HTTP
                // error status or a missing key, is printed and returns null.
                OSSFederationCredentialProvider tokenProvider = new OSSFederationCredentialProvider() {
                    @Override
                    public OSSFederationToken getFederationToken() {
                        //实现Token获取逻辑
                        String responseBody = "";
                        try {
                            URL stsUrl = new URL(url);
                            HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                            InputStream input = conn.getInputStream();
                            responseBody = IOUtils.readStreamAsString(input, "utf-8");
                            JSONObject jsonObject = new JSONObject(responseBody);
                            JSONObject resp = jsonObject.getJSONObject("resp");
                            String ak = resp.getString("accessKeyId");
                            String sk = resp.getString("accessKeySecret");
                            String token = resp.getString("securityToken");
                            String expiration = resp.getString("expiration");
                            return new OSSFederationToken(ak, sk, token, expiration);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                };

                // The timeouts are in milliseconds: 16 * 1000 is 16 seconds to connect and 15 *
                // 1000 is 15 seconds on the socket.
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(16 * 1000); // 连接超时
                conf.setSocketTimeout(15 * 1000); // socket超时
                conf.setMaxConcurrentRequest(5); // 最大并发请求数
                conf.setMaxErrorRetry(3); // 失败后最大重试次数
                OSSLog.enableLog();
                // Builds a new client on every call with a non-empty URL, replacing the earlier
                // one and using the currently attached activity as context.
                ossClient = new OSSClient(activity, "oss-cn-beijing.aliyuncs.com", tokenProvider, conf);
            }
            // Answers true whether or not the URL was empty, so an empty URL quietly keeps the
            // previous client.
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Registered here rather than on engine attach. It is created anew with this plugin as
        // handler on each attach and on each reattach after a configuration change.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.elneria.alioss/method");
        methodChannel.setMethodCallHandler(this);
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Only clears the activity; the method channel stays registered.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
