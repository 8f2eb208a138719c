package io.flutter.plugin.common;

import android.content.Intent;

/**
 * Stand-in for the Flutter engine's listener types, through which a plugin gets the activity's
 * results.
 */
public interface PluginRegistry {
    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
