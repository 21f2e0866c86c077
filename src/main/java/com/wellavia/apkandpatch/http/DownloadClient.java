/*
 * Runs patch or full package downloads over one OkHttp client whose interceptor reports progress
 * and a header value back to the caller's listener. Each request is queued asynchronously, and the
 * most recent call is kept so it can be cancelled.
 */
package com.wellavia.apkandpatch.http;

import com.pelratro.lab.common.net.downloader.DownloadProgressInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 下载补丁或完整安装包,进度和Content-Type回调给DownloadProgressListener
 */
public class DownloadClient {

    private final OkHttpClient mClient;
    private Call mCall;

    public DownloadClient(final DownloadProgressListener listener) {
        // Connect timeout is 25 seconds. The interceptor's listener is adapted to this package's
        // one: progress passes straight through, and getHeader maps to downloadContentType.
        mClient = new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new DownloadProgressInterceptor(
                        new com.pelratro.lab.common.net.downloader.DownloadProgressListener() {
                            @Override
                            public void update(long bytesRead, long contentLength, boolean done) {
                                listener.update(bytesRead, contentLength, done);
                            }

                            @Override
                            public void getHeader(String header) {
                                listener.downloadContentType(header);
                            }
                        }))
                .build();
    }

    /**
     * GET:服务器根据已安装包的MD5返回补丁或完整安装包
     */
    public void downloadPatchorAPk(String url, String md5, Callback callback) {
        // The installed package's MD5 goes in the oldApkMd5 header.
        enqueue(new Request.Builder().url(url).header("oldApkMd5", md5).build(), callback);
    }

    /**
     * POST:下载完整安装包
     */
    public void downloadApk(String url, Callback callback) {
        // An empty body with no media type makes this a POST.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])).build(), callback);
    }

    private void enqueue(Request request, Callback callback) {
        // Only the latest call is remembered, so CannelCall reaches only that one.
        mCall = mClient.newCall(request);
        mCall.enqueue(callback);
    }

    public void CannelCall() {
        if (mCall != null) {
            mCall.cancel();
        }
    }
}
