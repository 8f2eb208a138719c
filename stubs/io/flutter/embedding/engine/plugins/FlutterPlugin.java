package io.flutter.embedding.engine.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine's plugin type and the binding a plugin gets when it is added.
 */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final FlutterEngine flutterEngine;

        public FlutterPluginBinding(FlutterEngine flutterEngine) {
            this.flutterEngine = flutterEngine;
        }

        public BinaryMessenger getBinaryMessenger() {
            return flutterEngine.getDartExecutor();
        }

        public FlutterEngine getFlutterEngine() {
            return flutterEngine;
        }
    }
}
