/*
 * Logs each request's method and URL before passing it down the chain, then logs the response code
 * with the URL. If proceed throws, only the first line is logged.
 */
package com.pelratro.lab.common.net.interceptor;

import com.pelratro.lab.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录请求和响应码的拦截器
 */
public class EshineHttpInterceptor implements Interceptor {
    private static final String TAG = EshineHttpInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.d(TAG, request.method() + " " + request.url());
        Response response = chain.proceed(request);
        Logger.d(TAG, response.code() + " " + request.url());
        return response;
    }
}
