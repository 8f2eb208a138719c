/*
 * Turns a Uri back into a file path; only file-scheme URIs give one.
 */
package com.elneria.pk_flutter_image_cropping;

import android.content.Context;
import android.net.Uri;

public class UriUtils {

    /**
     * The path of a file URI, such as the crop's output; null for no URI or another scheme.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }
}
