/*
 * Error-resume function passed to onErrorResumeNext in EshineHttpClient.toSubscribe. Its call
 * receives every error a request emits.
 */
package com.pelratro.lab.common.net.http;

import rx.Observable;
import rx.functions.Func1;

/**
 * 描述：请求出错时的自动重新登录处理（当前直接返回null）
 */

public class AutoLoginPerform<T> implements Func1<Throwable,Observable<? extends T>> {
    private String TAG = AutoLoginPerform.class.getSimpleName();
    Observable<T> mObservable;
    public AutoLoginPerform(Observable<T> observable){

        mObservable = observable;
    }

    @Override
    public Observable<T> call(Throwable throwable) {
        return null;
    }
}
