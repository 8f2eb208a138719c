/*
 * Runs the app's main screen under Robolectric and checks three paths. Every plugin's method
 * channel must answer. Both file-provider authorities must turn app files into content URIs that
 * read back the same bytes. The engine's plugins must move with whichever activity is attached.
 * Channels are driven through call from AppTestBase, and its Reply carries notImplemented,
 * answered and value; the last test is bound to the order of its detach and attach steps.
 */
package com.elneria.skipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithEveryPluginAnsweringOnItsChannel() {
        // A method name no plugin defines must come back as not implemented on each of these
        // channels; the channel is the assertion message, so a failure names the plugin whose
        // channel did not answer that way.
        String[] channels = {"com.elneria.alioss/method", "com.elneria.ui", "com.elneria.pk_flutter_base",
                "com.elneria.pk_flutter_image_cropping", "com.elneria.umshare", "com.elneria.uni-app"};
        for (String channel : channels) {
            Reply reply = call(channel, "noSuchMethod", null);
            assertTrue(channel, reply.notImplemented);
        }
    }

    @Test
    public void eachFileProviderServesTheAppsFilesThroughTheContentResolver() throws Exception {
        // One file sits in a subfolder of the files folder and one in the cache folder, so each
        // authority's path configuration must cover both roots.
        File inFiles = new File(activity.getFilesDir(), "shared/note.txt");
        inFiles.getParentFile().mkdirs();
        Files.write(inFiles.toPath(), "in files".getBytes(StandardCharsets.UTF_8));
        File inCache = new File(activity.getCacheDir(), "crop.jpg");
        Files.write(inCache.toPath(), "in cache".getBytes(StandardCharsets.UTF_8));
        String[] authorities = {"com.elneria.skipping.provider", "com.elneria.skipping.pkpickerprovider"};
        for (String authority : authorities) {
            for (File file : new File[]{inFiles, inCache}) {
                // getUriForFile throws IllegalArgumentException when no configured path of that
                // authority contains the file, so an uncovered root fails here before any read.
                Uri uri = FileProvider.getUriForFile(activity, authority, file);
                assertEquals(authority, uri.getAuthority());
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    // Byte-for-byte: what the resolver streams must equal what was written, for
                    // every authority and file pair.
                    assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), in.readAllBytes()));
                }
            }
        }
    }

    @Test
    public void everyPluginServesTheNextActivityAndLeavesAnEngineThatNeverHadOne() {
        // A throwaway engine gets every generated plugin and loses them again without ever having
        // an activity; a plugin that assumes one on removal makes the test throw here.
        FlutterEngine unused = new FlutterEngine();
        GeneratedPluginRegistrant.registerWith(unused);
        unused.getPlugins().removeAll();

        // From here the shared activity's plugins are moved by hand, so each call below runs
        // against the activity attached last, not the test's own activity.
        PluginRegistry plugins = activity.getFlutterEngine().getPlugins();
        plugins.detachFromActivity();
        RecordingActivity next = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        plugins.attachToActivity(next);
        assertEquals(true, call("com.elneria.alioss/method", "uploadFile", Collections.emptyMap()).value);
        assertTrue(call("com.elneria.ui", "showLoading", null).answered);
        assertTrue(call("com.elneria.umshare", "openLog", false).answered);
        assertEquals(false, call("com.elneria.uni-app", "release", null).value);
        call("com.elneria.pk_flutter_image_cropping", "cropImage", Collections.singletonMap("source_path", "/sdcard/a.jpg"));
        // Of the calls above, next must have recorded exactly one started activity.
        assertEquals(1, next.started.size());

        // A configuration-change detach followed by a fresh attach must rebind too; the check
        // below unwraps the loading dialog's ContextWrapper to show it was built on recreated.
        plugins.detachFromActivityForConfigChanges();
        RecordingActivity recreated = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        plugins.attachToActivity(recreated);
        call("com.elneria.ui", "showLoading", null);
        assertEquals(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        call("com.elneria.pk_flutter_base", "openURL", "https://example.com");
        // The package SHARE_MEDIA gives QQ is installed just before getUserInfo; openURL and
        // getUserInfo together must leave two starts on recreated.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        call("com.elneria.umshare", "getUserInfo", "4");
        assertEquals(2, recreated.started.size());
    }
}
