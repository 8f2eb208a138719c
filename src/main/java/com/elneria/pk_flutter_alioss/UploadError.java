package com.elneria.pk_flutter_alioss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * Holds one failed upload so that it can travel in a Handler message. When the plugin builds it,
 * either exception may be null, but not both.
 */
public class UploadError {

    PutObjectRequest request;
    ClientException clientException;
    ServiceException serviceException;

    public ClientException getClientException() {
        return clientException;
    }

    public PutObjectRequest getRequest() {
        return request;
    }

    public ServiceException getServiceException() {
        return serviceException;
    }

    public void setClientException(ClientException clientException) {
        this.clientException = clientException;
    }

    public void setRequest(PutObjectRequest request) {
        this.request = request;
    }

    public void setServiceException(ServiceException serviceException) {
        this.serviceException = serviceException;
    }
}
