/*
 * Builds folder paths under external storage's APP_FOLDER, one subfolder per purpose; each getter
 * rebuilds its File.
 */
package com.pelratro.lab.utils;

import android.os.Environment;

import com.pelratro.lab.common.app.AssetsConstants;

import java.io.File;

/**
 * 应用文件夹路径,位于外部存储的APP_FOLDER下,用到时创建
 */
public class AppPathUtils {

    private static final AppPathUtils sInstance = new AppPathUtils();

    public static AppPathUtils getInstance() {
        return sInstance;
    }

    public String getHttpCacheDir() {
        return getDir("HTTP_CACHE");
    }

    public String getAPKDownloadDir() {
        return getDir("APK");
    }

    public String getAppImgCache() {
        return getDir("IMAGE");
    }

    private String getDir(String name) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), AssetsConstants.APP_FOLDER), name);
        // Runs on every call and creates missing parents too; the path is returned whether or not
        // creation succeeded.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
