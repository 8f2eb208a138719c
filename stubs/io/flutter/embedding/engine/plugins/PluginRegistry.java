package io.flutter.embedding.engine.plugins;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter engine's plugin registry: it attaches each added plugin to the engine,
 * and every activity-aware one to the activity. As the engine does, it detaches them from an
 * activity that goes away or is recreated for a configuration change, and from the engine.
 */
public class PluginRegistry {
    private final FlutterEngine flutterEngine;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private boolean changingConfigurations;

    public PluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    /**
     * Unlike Flutter's registry, this adds a plugin class twice and never attaches a plugin added
     * after attachToActivity; Flutter skips a repeated class and attaches a late ActivityAware
     * plugin at once.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(flutterEngine));
    }

    /**
     * After a detach for a configuration change, the plugins are reattached instead.
     */
    public ActivityPluginBinding attachToActivity(Activity activity) {
        ActivityPluginBinding binding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware && changingConfigurations) {
                ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(binding);
            } else if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(binding);
            }
        }
        changingConfigurations = false;
        return binding;
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }

    public void detachFromActivityForConfigChanges() {
        for (FlutterPlugin plugin : plugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            }
        }
        changingConfigurations = true;
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(flutterEngine));
        }
        plugins.clear();
    }
}
