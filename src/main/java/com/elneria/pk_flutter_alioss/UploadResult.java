/*
 * Carries a finished upload from the SDK callback to the Handler. Only fileUrl is read there, as
 * the URL reported to Dart.
 */
package com.elneria.pk_flutter_alioss;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public class UploadResult {

    PutObjectRequest request;
    PutObjectResult result;
    String requestId;
    /**
     * The public URL built from the base address and the object key; the storage service does not
     * return it.
     */
    String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public PutObjectRequest getRequest() {
        return request;
    }

    public PutObjectResult getResult() {
        return result;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setRequest(PutObjectRequest request) {
        this.request = request;
    }

    public void setResult(PutObjectResult result) {
        this.result = result;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
