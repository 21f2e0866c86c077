/*
 * Wraps each response body so that reading it reports progress to the listener, and passes the
 * Content-Type header to the listener first.
 */
package com.pelratro.lab.common.net.downloader;

import com.pelratro.lab.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 一个进度拦截器
 */

public class DownloadProgressInterceptor implements Interceptor {
    private DownloadProgressListener listener;
    public  DownloadProgressInterceptor(DownloadProgressListener listener){
        this.listener=listener;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        Logger.e("downloadprogressintercetor: ",originalResponse.headers().get("Content-Type"));

        String headers= originalResponse.headers().get("Content-Type");
        // headers().get returns null when the header is absent, so the listener may get null.
        listener.getHeader(headers);

        // Replacing the body means progress is reported as the caller reads the stream, not when
        // the response arrives.
        return originalResponse.newBuilder().body(new DownloadProgressResponseBody(originalResponse.body(),listener)).build();

    }
}
