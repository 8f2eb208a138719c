/*
 * Gives every test a fresh MainActivity and lets the test act for the Flutter side and for WeChat.
 * call and listen go through that activity's engine and Dart executor. Reply and the returned
 * event list record what plugins send back, which may come during the call or only after a later
 * activity result. A WeChat request or response is turned into the intent its SDK builds and used
 * to open WXEntryActivity.
 */
package com.elneria.skipping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.elneria.pk_flutter_ui.dialog.utils.DialogConfig;
import com.elneria.skipping.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts MainActivity as the app does and plays the Dart side on its channels.
 */
public abstract class AppTestBase {
    /**
     * A new activity is built before each test, so no activity or engine instance carries from one
     * test to the next.
     */
    protected MainActivity activity;

    @Before
    public void startApp() {
        // setup drives the activity through create, start and resume, so the engine and its
        // plugins are attached before the test body runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The plugin's dialogs outlive a test in a static list: each test closes its own. */
    @After
    public void closeDialogs() {
        DialogConfig.dismissAll();
    }

    protected Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The Reply is passed as the result and returned even if no answer has come yet. Tests
        // check answered before they read value.
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    protected List<Object> listen(String channel) {
        final List<Object> events = new ArrayList<>();
        // Events are added in arrival order. An error adds only its code string, and the end of
        // the stream adds nothing.
        activity.getFlutterEngine().getDartExecutor().listen(channel, null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String message, Object details) { events.add(code); }
            public void endOfStream() { }
        });
        return events;
    }

    /** WeChat opens its callback screen with a request or response, as the WeChat SDK sends it. */
    protected Activity openWeChatScreen(Object message) {
        return Robolectric.buildActivity(WXEntryActivity.class, weChatIntent(message)).setup().get();
    }

    protected Intent weChatIntent(Object message) {
        Bundle bundle = new Bundle();
        // Requests and responses each write themselves into the bundle. Anything that is not a
        // BaseReq is cast to BaseResp.
        if (message instanceof BaseReq) {
            ((BaseReq) message).toBundle(bundle);
        } else {
            ((BaseResp) message).toBundle(bundle);
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.launchMode = 0;
        // The SDK's send starts the callback activity from MainActivity. The intent it built is
        // then taken back from Robolectric's started-activity record instead of being built by
        // hand.
        MMessageActV2.send(activity, args);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The token extra is added before the intent is used to open the callback screen.
        return intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** Runs the main looper's tasks for up to the given time, or until done says so. */
    protected static void idle(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The loop runs at least once, even with a zero time. Each round runs the queued
        // main-looper tasks, then sleeps 20ms so work posted from other threads can arrive. For
        // example, 500ms allows about 25 rounds.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** An activity that keeps what it is asked to start, to tell it from the activity before it. */
    public static class RecordingActivity extends Activity {
        public final List<Intent> started = new ArrayList<>();

        @Override
        public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
            // Activity's startActivity calls pass through this overload, so plain starts are
            // recorded too. super still runs, so Robolectric records the start as well.
            started.add(intent);
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /** What the Dart side got back; answered stays false while no reply came. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;

        public void success(Object result) { answered = true; value = result; }
        /**
         * An error keeps only its code; the message and details are dropped.
         */
        public void error(String code, String message, Object details) { answered = true; errorCode = code; }
        public void notImplemented() { answered = true; notImplemented = true; }
    }
}
