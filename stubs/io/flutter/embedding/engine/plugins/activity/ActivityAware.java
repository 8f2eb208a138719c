package io.flutter.embedding.engine.plugins.activity;

/**
 * Stand-in for the Flutter engine's type of a plugin that works with the activity.
 */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
