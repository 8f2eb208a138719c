/*
 * Serves Flutter calls on the "com.elneria.ui" channel: it shows and removes a single loading
 * dialog, and it turns a list of item maps into an action sheet whose tap answers with the tapped
 * item's index. The channel and the dialog are created only when an activity attaches, from the
 * engine binding that onAttachedToEngine kept, so engine attachment must come first. A reattach
 * after a configuration change rebuilds both for the new activity.
 */
package com.elneria.pk_flutter_ui;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

import com.elneria.pk_flutter_ui.loading.DialogUtils;
import com.elneria.pk_flutter_ui.sheet.ActionSheetHelper;
import com.elneria.pk_flutter_ui.callback.ItemClickListener;
import com.elneria.pk_flutter_ui.model.ItemBeanList;
import com.elneria.pk_flutter_ui.model.PkItemBean;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FlutterUiPlugin
 */
public class FlutterUiPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    /**
     * Built once for each activity attach; showLoading and removeLoading reuse it, so repeated
     * shows act on the same dialog.
     */
    private Dialog loadingDialog;
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Activity activity;


    /**
     * Expects a List of Maps. Each map needs blank, top, fontSize as int, font, title, titleColor
     * and alpha as double, or the casts throw ClassCastException, or NullPointerException when a
     * missing value is unboxed.
     */
    void showActionSheet(Object arguments, MethodChannel.Result result) {

        List items = (List) arguments;
        // An empty list shows no sheet and answers null.
        if (items.size() > 0) {
            List<PkItemBean> itemBeans = new ArrayList<>();
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                Map item = (Map) items.get(i);
                boolean blank = (boolean) (item.get("blank"));
                boolean top = (boolean) (item.get("top"));
                int fontSize = (int) (item.get("fontSize"));
                String font = (String) (item.get("font"));
                String title = (String) (item.get("title"));
                String titleColor = (String) (item.get("titleColor"));
                double alpha = (double) (item.get("alpha"));
                // radius is optional; any value that is not an Integer, a missing one included,
                // keeps 15.
                int radius = 15;
                if (item.get("radius") instanceof Integer) {
                    radius = (int) (item.get("radius"));
                }
                // only the position after the last blank item is marked
                if (blank) {
                    // Example: blank flags false, true, false, false give index 2, so only item 2
                    // is marked below. A blank last item gives index 4, equal to the size, and
                    // nothing is marked.
                    index = i + 1;
                    blank = false;
                }
                PkItemBean itemBean = new PkItemBean();
                itemBean.setAlpha(alpha);
                itemBean.setBlank(blank);
                itemBean.setFont(font);
                itemBean.setFontSize(fontSize);
                itemBean.setTitle(title);
                itemBean.setTitleColor(titleColor);
                itemBean.setTop(top);
                itemBean.setRadius(radius);
                // position keeps the item's index in the incoming list, and the tap answer returns
                // it.
                itemBean.setPosition(i);
                itemBeans.add(itemBean);
            }
            // With no blank item, index stays 0, so the first item is marked blank.
            if (index < items.size()) {
                PkItemBean itemBean = itemBeans.get(index);
                itemBean.setBlank(true);
            }
            ItemBeanList beanList = new ItemBeanList();
            beanList.setBeans(itemBeans);

            // The result is also handed to the helper; this listener answers it only when an item
            // is tapped.
            ActionSheetHelper.showActionSheet(activity, result, beanList, new ItemClickListener() {
                @Override
                public void onItemClick(PkItemBean item, int position) {
                    // Tapping the third item answers a map like {index: 2}.
                    Map resultData = new HashMap();
                    resultData.put("index", item.getPosition());
                    result.success(resultData);
                }
            });
        } else {
            result.success(null);
        }
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "com.elneria.ui");
        channel.setMethodCallHandler(this);
        loadingDialog = DialogUtils.createLoadingDialog(activity);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        pluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromActivity() {
        // Only the activity reference is cleared; the channel and loading dialog stay as they are.
        activity = null;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // showLoading and removeLoading answer null even when no dialog exists, for example before
        // any activity has attached.
        switch (call.method) {
            case "showLoading":
                if (loadingDialog != null) {
                    DialogUtils.showDialog(loadingDialog);
                }
                result.success(null);
                break;
            case "removeLoading":
                if (loadingDialog != null) {
                    DialogUtils.dismissDialog(loadingDialog);
                }
                result.success(null);
                break;
            // showDialog shows the action sheet, not the loading dialog, and showActionSheet
            // answers the call.
            case "showDialog":
                showActionSheet(call.arguments, result);
                break;
            default:
                result.notImplemented();
                break;

        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
