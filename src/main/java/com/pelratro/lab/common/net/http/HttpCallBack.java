/*
 * Callback that EshineHttpClient.execute drives from a Subscriber. Only onSucceed is required; the
 * default onFailed logs under TAG.
 */
package com.pelratro.lab.common.net.http;

import com.pelratro.lab.utils.Logger;

/**
 * 描述：网路请求返回的数据处理类
 */

public abstract class HttpCallBack<T> {

    private String TAG;

    public HttpCallBack(){

    }

    public HttpCallBack(String tag){

        TAG = tag;
    }

    public void onStart(){

    }

    public abstract void onSucceed(T data);

    public void onFailed(Throwable e){
        if (e instanceof Exception){
            // Exceptions are logged together with the exception; other Throwables, such as Errors,
            // are logged by message and their stack is printed.
            Logger.e(TAG, e.getMessage(), (Exception)e);
        } else {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
    public void onCompleted(){

    }
}
