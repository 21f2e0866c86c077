/*
 * Builds a separate Retrofit client for patch and apk downloads whose responses pass through a
 * progress interceptor. The constructor installs the interceptor on an OkHttp client with
 * connection retry and a 25-second connect timeout, then attaches the RxJava call adapter.
 * downloadPatch runs the request on the IO scheduler, lets the caller's action consume the body
 * there, and delivers results to the subscriber on the Android main thread. The resulting
 * subscription is kept so stopDownload can cancel an active download.
 */
package com.pelratro.lab.common.net.downloader;

import android.util.Log;

import com.pelratro.lab.common.net.downloader.api.DownloadApiService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 手动管理的一个下载的retrofit对象
 */
public class DownloadHttpClient {
    private static  final String TAG="DownloadAPI";//日志显示标记
    private boolean flag=true;
    public Retrofit retrofit;
    private static final int DEFAULT_TIMEOUT = 25;
    private Integer downType=1;

    public DownloadHttpClient(String baseUlr, DownloadProgressListener listener){
        //构造一个interceper对象
        DownloadProgressInterceptor interceptor=new DownloadProgressInterceptor(listener);

        //手动创建一个OkHttpClient并且设置超时时间
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        httpClientBuilder.addInterceptor(interceptor);
        OkHttpClient httpClient= httpClientBuilder.retryOnConnectionFailure(true).connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).build();
        // No converter factory is added, so the service methods rely on Retrofit's built-in
        // handling of raw ResponseBody.
        retrofit=new Retrofit.Builder().baseUrl(baseUlr).client(httpClient).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

    }
    /**
     * Holds only the latest download; a second downloadPatch call replaces it without cancelling
     * the first.
     */
    private Subscription mSubscription;

    public void downloadPatch(String url,String Md5,Subscriber subscriber,Action1<ResponseBody> nextdownload){
        Log.d(TAG, "downloadAPK: "+url);
        // The service method takes the MD5 before the URL.
        mSubscription=retrofit.create(DownloadApiService.class)
                .downloadPatch(Md5,url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .doOnNext(nextdownload)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    public void stopDownload(){
        // This is a no-op before any download starts or after the subscription has already ended.
        if(mSubscription != null && !mSubscription.isUnsubscribed()){
            mSubscription.unsubscribe();
        }
    }
}
