package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's share SDK (a share and sign-in service that no registry serves). It asks
 * the platform's app with an intent and keeps the request until that app answers: WeChat through
 * its callback screen and the WeChat handler, the others through onActivityResult. A sign-in keeps
 * the fields of the app's answer until deleteOauth forgets them. No answer, no callback.
 */
public class UMShareAPI {
    /** Request code of the intents that ask an app other than WeChat. */
    public static final int REQUEST_CODE = 10103;
    public static final String ACTION_AUTH = "com.umeng.socialize.action.AUTH";
    /** Extra of an app's answer that makes it an error with that message. */
    public static final String EXTRA_ERROR = "error";

    private static UMShareAPI instance;

    private final Context context;
    private final UMWXHandler wxHandler = new UMWXHandler(this);
    private final Map<SHARE_MEDIA, Map<String, String>> signIns = new HashMap<>();
    private Pending pending;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UMShareAPI(app);
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        if (media == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(media.getPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The media argument is ignored: every platform gets the WeChat handler, where Umeng's returns
     * each platform's own handler.
     */
    public UMWXHandler getHandler(SHARE_MEDIA media) {
        return wxHandler;
    }

    void share(Activity activity, final SHARE_MEDIA media, Intent intent, final UMShareListener listener) {
        ask(activity, media, intent, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, new Answer() {
            @Override
            public void ok(Map<String, String> fields) {
                listener.onResult(media);
            }

            @Override
            public void error(String message) {
                listener.onError(media, new Throwable(message));
            }

            @Override
            public void cancel() {
                listener.onCancel(media);
            }
        });
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        signIn(activity, media, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    /**
     * Answers with the fields of the platform's sign-in, and asks the app to sign in first when
     * there is none.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        Map<String, String> fields = signIns.get(media);
        if (fields == null) {
            signIn(activity, media, UMAuthListener.ACTION_GET_PROFILE, listener);
        } else {
            listener.onStart(media);
            listener.onComplete(media, UMAuthListener.ACTION_GET_PROFILE, fields);
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
        listener.onStart(media);
        signIns.remove(media);
        listener.onComplete(media, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
    }

    private void signIn(Activity activity, final SHARE_MEDIA media, final int action, final UMAuthListener listener) {
        listener.onStart(media);
        Intent intent = new Intent(ACTION_AUTH).setPackage(media.getPackageName());
        ask(activity, media, intent, ConstantsAPI.COMMAND_SENDAUTH, new Answer() {
            @Override
            public void ok(Map<String, String> fields) {
                signIns.put(media, fields);
                listener.onComplete(media, action, fields);
            }

            @Override
            public void error(String message) {
                listener.onError(media, action, new Throwable(message));
            }

            @Override
            public void cancel() {
                listener.onCancel(media, action);
            }
        });
    }

    private void ask(Activity activity, SHARE_MEDIA media, Intent intent, int wxType, Answer answer) {
        pending = new Pending(media, wxType, answer);
        if (media.isWeixin()) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * The answer of an app other than WeChat: its extras are the answer's fields, the error extra
     * makes it an error, and a result other than OK a cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pending == null || pending.media.isWeixin()) {
            return;
        }
        Answer answer = take();
        Bundle extras = data == null ? null : data.getExtras();
        Map<String, String> fields = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                fields.put(key, String.valueOf(extras.get(key)));
            }
        }
        if (fields.containsKey(EXTRA_ERROR)) {
            answer.error(fields.get(EXTRA_ERROR));
        } else if (resultCode == Activity.RESULT_OK) {
            answer.ok(fields);
        } else {
            answer.cancel();
        }
    }

    /**
     * WeChat's response to the share or sign-in that waits for it.
     */
    public void onWXResp(BaseResp resp) {
        if (pending == null || !pending.media.isWeixin() || pending.wxType != resp.getType()) {
            return;
        }
        Answer answer = take();
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Map<String, String> fields = new HashMap<>();
            fields.put("openid", resp.openId);
            if (resp instanceof SendAuth.Resp) {
                fields.put("code", ((SendAuth.Resp) resp).code);
                fields.put("state", ((SendAuth.Resp) resp).state);
            }
            answer.ok(fields);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            answer.cancel();
        } else {
            answer.error(resp.errStr);
        }
    }

    private Answer take() {
        Answer answer = pending.answer;
        pending = null;
        return answer;
    }

    private interface Answer {
        void ok(Map<String, String> fields);

        void error(String message);

        void cancel();
    }

    private static final class Pending {
        final SHARE_MEDIA media;
        final int wxType;
        final Answer answer;

        Pending(SHARE_MEDIA media, int wxType, Answer answer) {
            this.media = media;
            this.wxType = wxType;
            this.answer = answer;
        }
    }
}
