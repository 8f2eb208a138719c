package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Flutter engine's messenger (the engine is a host program that no registry
 * serves). It carries a method call from the Dart side to the handler set on that channel and the
 * reply back, and subscribes a Dart-side sink to an event channel. Values pass as Java objects, as
 * the standard codec gives them.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodCallHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /**
     * The Dart side calls a method. A channel with no handler answers the error no_handler; an
     * exception in the handler answers an error, as the engine does.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            // Flutter instead sends an empty reply, which Dart raises as MissingPluginException.
            reply.error("no_handler", "No handler on channel " + channel, null);
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            // Flutter sends e.getMessage() with the stack trace as details.
            reply.error("error", e.toString(), null);
        }
    }

    /**
     * The Dart side listens to an event channel. Returns false when nothing handles that channel.
     */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, sink);
        return true;
    }
}
