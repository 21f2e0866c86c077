/*
 * Upload client built on EshineHttpClient; the constructor passes only baseUrl to the parent.
 */
package com.pelratro.lab.common.net.http;

import com.pelratro.lab.common.net.upload.UploadProgressListener;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * 描述：上传文件的客户端
 */

public class UpLoadHttpClient extends EshineHttpClient{

    private UploadProgressListener mUploadProgressListener;

    private static OkHttpClient.Builder mOkHttpClientBuilder;

    private Retrofit.Builder mRetrofitBuilder;

    public UpLoadHttpClient(String baseUrl, UploadProgressListener uploadProgressListener){
        super(baseUrl);
    }

    /**
     * Delegates to the parent, so this client uses the same shared builder, cache, interceptor and
     * cookie jar.
     */
    @Override
    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return super.getOkHttpClientBuilder();
    }

}
