/*
 * Drives the uni-app plugin's channel with a real .wgt archive built in a temporary folder, and
 * checks what lands on disk and which mini-program launch intent is started. openUniApp unpacks
 * the archive into the SDK's folder for the app id and then starts the mini-program. release
 * deletes a download path and that unpacked folder. The last test detaches the plugin and attaches
 * it to a RecordingActivity, to check that it launches from the activity it is attached to at the
 * time of the call.
 */
package com.elneria.pk_flutter_uniapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elneria.skipping.AppTestBase;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniAppPluginTest extends AppTestBase {
    private static final String UNI = "com.elneria.uni-app";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds the .wgt as a zip with a home page and one nested page, so unpacking must create the
     * pages/detail folders to succeed.
     */
    private File wgt() throws Exception {
        File wgt = temp.newFile("app.wgt");
        // try-with-resources closes the zip before the path is returned, so the archive is
        // complete when the plugin reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>home</p>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pages/detail/detail.html"));
            zip.write("<p>detail</p>".getBytes(StandardCharsets.UTF_8));
        }
        return wgt;
    }

    /**
     * Every open request asks to start on the detail page with one launch argument, so the launch
     * intent can be checked against these values.
     */
    private Map<String, Object> open(String appId, String filePath) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("appId", appId);
        arguments.put("filePath", filePath);
        arguments.put("capsuleButtonHidden", false);
        arguments.put("redirectPath", "pages/detail/detail");
        arguments.put("launchArguments", Collections.singletonMap("user", "ann"));
        return arguments;
    }

    private File appFolder(String appId) {
        // The app folder is the SDK's base path string with the app id appended directly; no
        // separator is added here.
        return new File(DCUniMPSDK.getInstance().getAppBasePath(activity) + appId);
    }

    @Test
    public void openUnpacksTheWgtAndStartsTheMiniProgramWithItsPageAndArguments() throws Exception {
        // The answer must be the boolean true, not just any success value.
        assertEquals(true, call(UNI, "openUniApp", open("__UNI__A1", wgt().getPath())).value);
        // The nested page is read back from the app folder, which shows the whole archive was
        // unpacked there.
        assertEquals("<p>detail</p>", new String(Files.readAllBytes(
                new File(appFolder("__UNI__A1"), "pages/detail/detail.html").toPath()), StandardCharsets.UTF_8));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("__UNI__A1", started.getStringExtra(DCUniMPSDK.EXTRA_APP_ID));
        assertEquals("pages/detail/detail", started.getStringExtra(DCUniMPSDK.EXTRA_REDIRECT_PATH));
        // Launch arguments travel as a JSON string in the extra, so they are parsed to read the
        // user key.
        assertEquals("ann", new JSONObject(started.getStringExtra(DCUniMPSDK.EXTRA_ARGUMENTS)).getString("user"));
    }

    @Test
    public void anEmptyAppIdOrPathStartsNothingAndAnswersFalse() throws Exception {
        String wgt = wgt().getPath();
        // Either empty field on its own is refused with false. No launch follows and no app folder
        // is created.
        assertEquals(false, call(UNI, "openUniApp", open("", wgt)).value);
        assertEquals(false, call(UNI, "openUniApp", open("__UNI__A1", "")).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(appFolder("__UNI__A1").exists());
    }

    @Test
    public void releaseDeletesTheGivenPathAndTheUnpackedAppWithItsNestedFolders() throws Exception {
        call(UNI, "openUniApp", open("__UNI__A1", wgt().getPath()));
        // Builds downloads/nested/deeper with files at two depths, so release has to delete the
        // folder recursively.
        File downloads = temp.newFolder("downloads", "nested", "deeper");
        Files.write(new File(downloads, "a.wgt").toPath(), new byte[]{1});
        Files.write(new File(downloads.getParentFile(), "b.wgt").toPath(), new byte[]{2});
        Map<String, Object> release = new HashMap<>();
        release.put("appId", "__UNI__A1");
        release.put("filePath", new File(temp.getRoot(), "downloads").getPath());
        // release gets the top downloads folder, not a file, and also removes the app folder
        // unpacked above.
        assertEquals(true, call(UNI, "release", release).value);
        assertFalse(new File(temp.getRoot(), "downloads").exists());
        assertFalse(appFolder("__UNI__A1").exists());

        // An empty app id, or no arguments at all, is refused with false.
        release.put("appId", "");
        assertEquals(false, call(UNI, "release", release).value);
        assertEquals(false, call(UNI, "release", null).value);
    }

    @Test
    public void afterAConfigChangeTheMiniProgramOpensFromTheRecreatedActivity() throws Exception {
        PluginRegistry plugins = activity.getFlutterEngine().getPlugins();
        // Mimics a configuration change: the engine's plugins let go of the old activity and are
        // attached to a new one.
        plugins.detachFromActivityForConfigChanges();
        RecordingActivity recreated = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        plugins.attachToActivity(recreated);
        call(UNI, "openUniApp", open("__UNI__A1", wgt().getPath()));
        // The recreated activity recorded the launch, so the plugin started it from the new
        // activity and not from the one it was first bound to.
        assertEquals("__UNI__A1", recreated.started.get(0).getStringExtra(DCUniMPSDK.EXTRA_APP_ID));
    }
}
