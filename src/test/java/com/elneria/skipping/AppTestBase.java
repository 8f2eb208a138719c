package com.elneria.skipping;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts MainActivity as the app does and plays the Dart side on its channels.
 */
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    protected List<Object> listen(String channel) {
        final List<Object> events = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().listen(channel, null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String message, Object details) { events.add(code); }
            public void endOfStream() { }
        });
        return events;
    }

    /** Runs the main looper's tasks for up to the given time, or until done says so. */
    protected static void idle(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** What the Dart side got back; answered stays false while no reply came. */
    public static class Reply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;
        public String errorCode;

        public void success(Object result) { answered = true; value = result; }
        public void error(String code, String message, Object details) { answered = true; errorCode = code; }
        public void notImplemented() { answered = true; notImplemented = true; }
    }
}
