/*
 * Adds six plugins to the engine's plugin registry in one fixed order. Each plugin is attached to
 * the engine as it is added, so all their channels exist once registerWith returns. MainActivity
 * calls it for every engine it configures.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine, as the Flutter tool generates it for an app.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.elneria.pk_flutter_alioss.OssUploadPlugin());
        flutterEngine.getPlugins().add(new com.elneria.pk_flutter_ui.FlutterUiPlugin());
        flutterEngine.getPlugins().add(new com.elneria.pk_flutter_base.UrlLauncherPlugin());
        flutterEngine.getPlugins().add(new com.elneria.pk_flutter_image_cropping.ImageCroppingPlugin());
        flutterEngine.getPlugins().add(new com.elneria.pk_flutter_umshare.UmengSharePlugin());
        flutterEngine.getPlugins().add(new com.elneria.pk_flutter_uniapp.UniAppPlugin());
    }
}
