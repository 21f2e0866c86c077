/*
 * Retrofit interface returning RxJava Observables: two streaming downloads from full URLs supplied
 * at call time, each sending an oldApkMd5 header, and a version query on a path relative to the
 * base URL.
 */
package com.wellavia.apkandpatch.http;

import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Http网络文件下载接口
 */

public interface DownloadApi {
    @POST()
    @Streaming/*大文件需要加入这个判断，防止下载过程中写入到内存中*/
    Observable<ResponseBody> downloadApk( @Header("oldApkMd5") String oldApkMd5,@Url String mUrl);


    @GET()
    @Streaming/*大文件需要加入这个判断，防止下载过程中写入到内存中*/
    @Headers("Accept:application/vnd.android.package-archive,android-patch")
    Observable<ResponseBody> downloadPatch( @Header("oldApkMd5") String oldApkMd5,@Url String mUrl);
    /**
     * The result comes back wrapped in HttpResult.
     */
    @GET("appVersionJsonCtrl/getVersion")
    Observable<HttpResult<UpdateAppInfoVo>> getServerVer(@Query("appName") String appName, @Query("currentCode") String currentCode);

}
