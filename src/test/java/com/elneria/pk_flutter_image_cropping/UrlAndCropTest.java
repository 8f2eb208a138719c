/*
 * Drives two plugins through their method channels: openURL on the base channel and cropImage on
 * the cropping channel. openURL is checked by the VIEW intent it starts, by false for an empty
 * string, and by the no_activity error once nothing resolves a start. cropImage is checked by the
 * uCrop intent and options it starts, then by feeding results back through receiveResult. Its
 * reply stays open until that result and then carries the output path, an empty string for a
 * cancel or an empty source, or crop_error.
 */
package com.elneria.pk_flutter_image_cropping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elneria.skipping.AppTestBase;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UrlAndCropTest extends AppTestBase {
    private static final String BASE = "com.elneria.pk_flutter_base";
    private static final String CROP = "com.elneria.pk_flutter_image_cropping";

    /**
     * Ratios are passed as Doubles and may be null, which the plugin turns into 1:1.
     */
    private Reply crop(String sourcePath, Double ratioX, Double ratioY) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("source_path", sourcePath);
        arguments.put("ratio_x", ratioX);
        arguments.put("ratio_y", ratioY);
        return call(CROP, "cropImage", arguments);
    }

    @Test
    public void openUrlStartsAViewIntentAndAnswersTrueOrAnErrorWhenNoAppOpensIt() {
        Reply reply = call(BASE, "openURL", "https://example.com/help?x=1");
        assertEquals(true, reply.value);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/help?x=1"), intent.getData());

        Reply empty = call(BASE, "openURL", "");
        assertEquals(false, empty.value);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With activity checking on, a start that no activity resolves throws, and the plugin
        // answers that case with the no_activity error code.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("no_activity", call(BASE, "openURL", "nosuchscheme:x").errorCode);
    }

    @Test
    public void cropOpensUCropAndAnswersTheCroppedFilesPath() {
        Reply reply = crop("/sdcard/photo.jpg", 16.0, 9.0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The start uses uCrop's request code, so the result sent back later reaches the plugin's
        // crop handling.
        assertEquals(UCrop.REQUEST_CROP, started.requestCode);
        Intent intent = started.intent;
        assertEquals("com.yalantis.ucrop.UCropActivity", intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File("/sdcard/photo.jpg")), intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(16f, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(9f, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // Options asserted: compression quality 90, bottom controls hidden, free-style crop on and
        // crop grid off.
        assertEquals(90, intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 0));
        assertTrue(intent.getBooleanExtra(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, false));
        assertTrue(intent.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));
        assertFalse(intent.getBooleanExtra(UCrop.Options.EXTRA_SHOW_CROP_GRID, true));
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File outputFile = new File(output.getPath());
        assertEquals(activity.getCacheDir(), outputFile.getParentFile());
        // The output is a numbered jpg in the activity's cache directory, matching the asserted
        // name pattern.
        assertTrue(outputFile.getName().matches("elneria_crop\\d+\\.jpg"));
        // Nothing is answered until uCrop's result comes back.
        assertFalse(reply.answered);

        // A RESULT_OK carrying the output URI makes the plugin answer with that file's path.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        assertEquals(outputFile.getPath(), reply.value);
    }

    @Test
    public void cropResultBranches() {
        Reply cancelled = crop("/sdcard/photo.jpg", null, null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // null ratios became 1 and 1.
        assertEquals(1f, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        // A cancel with no data answers an empty string rather than an error.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals("", cancelled.value);

        Reply failed = crop("/sdcard/photo.jpg", 1.0, 1.0);
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_ERROR with a Throwable under EXTRA_ERROR answers the crop_error code.
        shadowOf(activity).receiveResult(intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("cannot decode")));
        assertEquals("crop_error", failed.errorCode);

        // An empty source path answers an empty string at once and starts no crop screen.
        Reply empty = crop("", 1.0, 1.0);
        assertEquals("", empty.value);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void uriUtilsGivesTheFilePathOfAFileUri() {
        // A file URI gives its path with the scheme removed; a null URI gives null.
        assertEquals("/data/cache/elneria_crop1.jpg", UriUtils.getPath(activity, Uri.parse("file:///data/cache/elneria_crop1.jpg")));
        assertNull(UriUtils.getPath(activity, null));
    }
}
