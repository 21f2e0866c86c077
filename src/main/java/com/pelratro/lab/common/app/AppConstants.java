/*
 * Builds the app's server URLs by appending fixed paths to the base address loaded from the
 * properties file. It also holds the cookie settings and the update endpoints.
 */
package com.pelratro.lab.common.app;

/**
 * 应用程序URL常量类,包含应用中所有URL(接口)
 */
public class AppConstants {
    /**
     * Every URL here is fixed when this class initializes, so each one reflects APP_URL as
     * AssetsConstants loaded it at that moment.
     */
    public static final String URL_INDEX = AssetsConstants.APP_URL;
    public static final String URL_HOME = AssetsConstants.APP_URL + "h5/account/home";//首页URL
    public static final String URL_LOGIN = AssetsConstants.APP_URL + "h5/account/entry";//登录页Url
    public static final String QPG_URL = AssetsConstants.APP_URL + "h5/account/jump2qingpinwoAuth";//固定授权登录
    
    public static final String APP_NAME = "";
    public static final String COOKIE_KEY = "qingpinwo_user_1";
    public static final String COOKIE_PATH = "/";
    public static final String COOKIE_DOMAIN = "www.cookie-host.example";
    public static final String URL_DOWNLOAD_TOTAL_APP = "";
    /**
     * A format template: callers fill the %s with a material id, for example through
     * String.format.
     */
    public static final String URL_QRCODE_CALLBACK = URL_INDEX + "h5/storehouseCtrl/suppliesInfo?materialId=%s";

    //App自动更新接口
    public static final String URL_GET_UPDATE_MSG = URL_INDEX + "appVersionJsonCtrl/getVersion?appName=lab_test&currentCode=1.0.1";
    //apk下载地址
    public static final String URL_DONWLOAD_APK = URL_INDEX + "appVersionJsonCtrl/downNewAppOrPatch?appName=lab_test&currentCode=1.0.1";
    //跳转到授权登录
    public static final String JUMP_TO_QINPINGWO = URL_INDEX + "h5/account/appJump2qingpinwoAuth";
}
