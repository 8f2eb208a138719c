package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Stand-in for the Flutter engine (a host program that no registry serves): its messenger, on which
 * the Dart side talks to the plugins, and its plugin registry. It runs no Dart code.
 */
public class FlutterEngine {
    /**
     * In Flutter this is a DartExecutor, which implements the BinaryMessenger interface.
     */
    private final BinaryMessenger dartExecutor = new BinaryMessenger();
    private final PluginRegistry plugins = new PluginRegistry(this);

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }
}
