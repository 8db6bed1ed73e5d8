/*
 * Keeps one shared OSS client built from STS credentials and uploads local files with it
 * asynchronously. setEndpoint must run before init, since init reads the static endpoint when it
 * builds the client, and init before upload; calling init again replaces the client. Each outcome,
 * including the no-client case, is posted to the main looper and handed to the single registered
 * listener along with the url the caller passed.
 */
package com.raltazo.intell.auriclibrary.common.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.raltazo.intell.auriclibrary.RaltazoLibrary;

/**
 * Uploads files to object storage with STS credentials. The endpoint is an app setting; results go
 * to the one IUploadResult on the main thread, with the url given to upload.
 */
public class RaltazoAliyunOSSManager {
    private static final RaltazoAliyunOSSManager instance = new RaltazoAliyunOSSManager();
    /**
     * Static and read only inside init, so changing it does not affect a client already built.
     */
    private static String endpoint;
    private OSS oss;
    /**
     * Only one listener is held: a second setmIUploadResult replaces the first, and a result
     * delivered while it is null is dropped.
     */
    private IUploadResult mIUploadResult;

    private RaltazoAliyunOSSManager() {
    }

    public static RaltazoAliyunOSSManager getInstance() {
        return instance;
    }

    /**
     * Used by the clients made by later init calls.
     */
    public static void setEndpoint(String endpoint) {
        RaltazoAliyunOSSManager.endpoint = endpoint;
    }

    public void init(String accessKeyId, String accessKeySecret, String securityToken) {
        oss = new OSSClient(RaltazoLibrary.getLibrary().getContext(), endpoint,
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken));
    }

    public void setmIUploadResult(IUploadResult listener) {
        mIUploadResult = listener;
    }

    /**
     * Before init the upload fails at once.
     */
    public void upload(String bucket, String objectKey, String localFilePath, final String url) {
        if (oss == null) {
            deliver(false, url);
            return;
        }
        // The url is not part of the request; it is captured only so it can be echoed back and the
        // listener can tell which upload finished.
        oss.asyncPutObject(new PutObjectRequest(bucket, objectKey, localFilePath),
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        deliver(true, url);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                                          ServiceException serviceException) {
                        deliver(false, url);
                    }
                });
    }

    /**
     * Even the no-client path posts, so the listener is never called inside upload itself, always
     * on a later main-thread turn.
     */
    private void deliver(final boolean isSuccess, final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mIUploadResult != null) {
                    mIUploadResult.onResult(isSuccess, url);
                }
            }
        });
    }

    public interface IUploadResult {
        void onResult(boolean isSuccess, String url);
    }
}
