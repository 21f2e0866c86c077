/*
 * Builds a Retrofit instance over a shared OkHttp builder and runs requests made from its services
 * as RxJava Observables. The constructor takes the builder from getOkHttpClientBuilder, applies
 * setCustomConverter and then the addCustomConverter hook, and only then builds Retrofit. As a
 * result, services from createApiService parse with Gson and return Observables. execute adapts an
 * HttpCallBack into a Subscriber. toSubscribe then runs the request on the io scheduler and
 * delivers results on the Android main thread. The OkHttp builder is static, so every instance,
 * subclasses included, configures the same one.
 */
package com.pelratro.lab.common.net.http;

import com.pelratro.lab.common.app.App;
import com.pelratro.lab.common.net.cookie.PersistentCookieJar;
import com.pelratro.lab.common.net.cookie.cache.SetCookieCache;
import com.pelratro.lab.common.net.cookie.persistence.SharedPrefsCookiePersistor;
import com.pelratro.lab.common.net.interceptor.EshineHttpInterceptor;
import com.pelratro.lab.utils.AppPathUtils;
import com.pelratro.lab.utils.Logger;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：请求数据的客户端
 */

public class EshineHttpClient {
    private static final String TAG = EshineHttpClient.class.getSimpleName();

    private Retrofit mRetrofit;
    private Retrofit.Builder mRetrofitBuilder;

    private volatile static EshineHttpClient sInstance;


    /**
     * Static, so all instances share it; it stays null until the first getOkHttpClientBuilder
     * call.
     */
    private static OkHttpClient.Builder mOkHttpClientBuilder;
    /**
     * 超时的时间
     */
    private static final int DEFAULT_TIMEOUT = 20;
    /**
     * 最大缓存的大小
     */
    private static final int MAX_CACHE_SIZE = 1024 * 1024 *10;

    /**
     * The overridable getOkHttpClientBuilder runs here, before any subclass constructor body. An
     * override therefore sees the subclass's own fields still unset.
     */
    public EshineHttpClient(String baseUrl){
        mRetrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl)
                .client(getOkHttpClientBuilder().build());
        // 设置可变的转换内容
        setCustomConverter(mRetrofitBuilder);
        // 添加可变的转换内容
        addCustomConverter(mRetrofitBuilder);
        // Building last makes sure converters and adapters from both hooks are included.
        // addCustomConverter is empty here, and a subclass can override it to add more.
        mRetrofit = mRetrofitBuilder.build();
    }


    /**
     * 设置特别的Convert 及 Call
     * @param builder
     */
    public void setCustomConverter(Retrofit.Builder builder) {
        builder.addConverterFactory(GsonConverterFactory.create())
                // 兼容Rxjava
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    }

    /**
     * 添加特别的Convert 及 Call
     * @param builder
     */
    public void addCustomConverter(Retrofit.Builder builder) {

    }


    public Retrofit getRetrofit(){
        return mRetrofit;
    }

    public void setRetrofit(Retrofit retrofit){
        mRetrofit = retrofit;
    }

    /**
     * The builder is created lazily on first use, with its cache and interceptor, which every
     * client then shares. Every call sets a fresh cookie jar on the shared builder, so the last
     * call wins.
     */
    public OkHttpClient.Builder getOkHttpClientBuilder(){
        if (mOkHttpClientBuilder == null) {
            // Connect timeout is DEFAULT_TIMEOUT in seconds, i.e. 20 s.
            mOkHttpClientBuilder =  new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS) ;
            // 缓存目录
            File httpCacheFileDir = new File(AppPathUtils.getInstance().getHttpCacheDir());
            // 配置缓存
            Cache cache = new Cache(httpCacheFileDir, MAX_CACHE_SIZE);
            // MAX_CACHE_SIZE is 1024 * 1024 * 10 = 10,485,760 bytes, the limit on responses kept
            // in the app's HTTP cache directory.
            mOkHttpClientBuilder.cache(cache);

            // 设置拦截器
            EshineHttpInterceptor interceptor = new EshineHttpInterceptor();
            mOkHttpClientBuilder.addInterceptor(interceptor);
        }
        // cookie持久化
        mOkHttpClientBuilder.cookieJar( new PersistentCookieJar(new SetCookieCache(),
                new SharedPrefsCookiePersistor(App.getInstance())));

        return mOkHttpClientBuilder;
    }

    public <T> T createApiService(Class<T> apiService){

        // The service is bound to the current mRetrofit, so a later setRetrofit leaves services
        // already created unchanged.
        return mRetrofit.create(apiService);
    }


    /**
     * 请求网络的服务接口
     * @param requestService 网络请求服务
     * @param callBack  回调
     * @param <T>
     * @return
     */
    public <T> Subscription execute(Observable<T> requestService, final HttpCallBack<T> callBack){

        // RxJava runs onStart synchronously inside subscribe, on the thread that calls execute,
        // before the io scheduler takes over. The other callbacks reach the main thread through
        // toSubscribe.
        Subscriber<T> subscriber = new Subscriber<T>() {
            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onCompleted() {
                callBack.onCompleted();
            }

            // RxJava sends no onCompleted after an error, so onFailed is the callback's only end
            // signal when a request fails.
            @Override
            public void onError(Throwable e) {
                String separator = "\n\t\t\t\t***************\n" +
                        "\t\t\t\t* 请求数据失败 *\n" +
                        "\t\t\t\t***************\n";
                // Tags the log with the Observable's runtime class name, not the service interface
                // name.
                Logger.e(requestService.getClass().getSimpleName() , separator + e.getMessage());
                callBack.onFailed(e);
            }

            @Override
            public void onNext(T data) {
                // Called once for each item emitted.
                callBack.onSucceed(data);

            }
        };

        return execute(requestService, subscriber);
    }


    /**
     * 请求网络的服务接口
     * @param requestService 请求的网络服务
     * @param callback  回调接口
     * @param <T>
     * @return
     */
    public <T> Subscription execute(Observable<T> requestService, Subscriber<T> callback){

        return toSubscribe(requestService, callback);
    }

    /**
     * 订阅请求的服务
     * @param observable
     * @param subscriber
     * @param <T>
     * @return
     */
    private <T> Subscription toSubscribe(Observable<T> observable, Subscriber<T> subscriber){
        // unsubscribeOn moves unsubscription, and with it cancelling the call, onto io. Errors
        // reach AutoLoginPerform before observeOn, so whatever it returns is also delivered on the
        // main thread.
        return observable.subscribeOn(Schedulers.io())
                .onErrorResumeNext(new AutoLoginPerform<T>(observable))
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
