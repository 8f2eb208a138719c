/*
 * Carries one progress report of an upload from the SDK callback to the Handler: the request, the
 * bytes sent so far, the total bytes and their ratio.
 */
package com.elneria.pk_flutter_alioss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

public class UploadProgress {

    PutObjectRequest request;
    long currentSize;
    long totalSize;
    /**
     * A fraction from 0 to 1 set by the caller; it is not derived from the two sizes here.
     */
    float progress;

    public long getCurrentSize() {
        return currentSize;
    }

    public float getProgress() {
        return progress;
    }

    public PutObjectRequest getRequest() {
        return request;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRequest(PutObjectRequest request) {
        this.request = request;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

}
