package com.elneria.skipping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithEveryPluginAnsweringOnItsChannel() {
        String[] channels = {"com.elneria.alioss/method", "com.elneria.ui", "com.elneria.pk_flutter_base",
                "com.elneria.pk_flutter_image_cropping", "com.elneria.umshare", "com.elneria.uni-app"};
        for (String channel : channels) {
            Reply reply = call(channel, "noSuchMethod", null);
            assertTrue(channel, reply.notImplemented);
        }
    }

    @Test
    public void eachFileProviderServesTheAppsFilesThroughTheContentResolver() throws Exception {
        File inFiles = new File(activity.getFilesDir(), "shared/note.txt");
        inFiles.getParentFile().mkdirs();
        Files.write(inFiles.toPath(), "in files".getBytes(StandardCharsets.UTF_8));
        File inCache = new File(activity.getCacheDir(), "crop.jpg");
        Files.write(inCache.toPath(), "in cache".getBytes(StandardCharsets.UTF_8));
        String[] authorities = {"com.elneria.skipping.provider", "com.elneria.skipping.pkpickerprovider"};
        for (String authority : authorities) {
            for (File file : new File[]{inFiles, inCache}) {
                Uri uri = FileProvider.getUriForFile(activity, authority, file);
                assertEquals(authority, uri.getAuthority());
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    assertTrue(Arrays.equals(Files.readAllBytes(file.toPath()), in.readAllBytes()));
                }
            }
        }
    }
}
