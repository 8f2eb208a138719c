package io.dcloud.common.DHInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the uni-app engine: hands a message to whatever registered for messages.
 */
public class FeatureMessageDispatcher {
    private static final List<MessageListener> listeners = new ArrayList<>();

    public interface MessageListener {
        void onReceiver(Object message);
    }

    public static void registerListener(MessageListener listener) {
        listeners.add(listener);
    }

    public static void unregisterListener(MessageListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchMessage(Object message) {
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onReceiver(message);
        }
    }
}
