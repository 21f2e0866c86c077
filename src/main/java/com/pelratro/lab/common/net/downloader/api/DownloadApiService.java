/*
 * Retrofit service interface, turned into a working client by EshineHttpClient.createApiService.
 * getServerVer builds a GET request relative to the base URL, with two query parameters. The two
 * download methods instead take a full address through @Url and send the old package MD5 as a
 * header.
 */
package com.pelratro.lab.common.net.downloader.api;

import com.pelratro.lab.common.net.HttpResult;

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
 * 描述：app信息. 下载Apk Service
 */
public interface DownloadApiService {
    @GET("appVersionJsonCtrl/getVersion")
    Observable<HttpResult<UpdateAppInfoVo>> getServerVer(@Query("appName") String appName, @Query("currentCode") String currentCode);

    @GET
    @Headers({"Accept:application/vnd.android.package-archive,android-patch"})
    @Streaming
    Observable<ResponseBody> downloadPatch(@Header("oldApkMd5") String oldApkMd5, @Url String url);

    @POST
    @Streaming
    Observable<ResponseBody> downloadApk(@Header("oldApkMd5") String oldApkMd5, @Url String url);
}
