/*
 * Static helpers for installed packages and downloaded APK files. They query PackageManager for an
 * installed package's info, whether it is present and where its APK lives. They also launch the
 * system installer for a file path and check a downloaded file's existence and byte length. The
 * methods are independent and share only the log tag; a missing package or file comes back as null
 * or false, and the try blocks log exceptions instead of rethrowing them.
 */
package com.pelratro.lab.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * APK相关功能
 */

public class ApkUtils {

    /**
     * Log tag used by getSourceApkPath and checkIsUseFullApp.
     */
    static String TAG = ApkUtils.class.getSimpleName();

    /**
     * 获取已安装应用的PackageInfo（含签名信息），未安装时返回null
     */
    public static PackageInfo getInstalledApkPackageInfo(
            Context context, String packageName) {
        PackageManager pckMan = context.getPackageManager();
        // Fetches every installed package with GET_SIGNATURES so the matched entry carries
        // signature data; cost grows with the number of installed packages.
        List<PackageInfo> packageInfo = pckMan
                .getInstalledPackages(PackageManager.GET_SIGNATURES);
        PackageInfo info = null;
        for (PackageInfo pi : packageInfo) {
            String thisName = pi.packageName;
            // The first match wins; a null packageName never equals a real name, so the method
            // returns null.
            if (thisName.equals(packageName)) {
                info = pi;
                break;
            }
        }
        return info;
    }

    /**
     * 判断某个应用是否已安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        boolean isExist = false;
        try {
            // getPackageInfo throws for an unknown package, so reaching the next line proves it is
            // installed; the returned info and its activity list are discarded.
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isExist = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }


    /**
     * 获取源Apk文件路径
     */
    public static String getSourceApkPath(Context context, String packageName) {
        // Null or empty names return null without querying PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Flags 0 request only basic ApplicationInfo, which already holds sourceDir, the base
            // APK path.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            Logger.e(TAG, appInfo.sourceDir);
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        return null;
    }

    public static void installApk(Context mContext, String filename) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + filename),
                    "application/vnd.android.package-archive");
            mContext.startActivity(intent);
        } catch (Exception e) {
            Logger.e(ApkUtils.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * 检测下载的文件是否是完整文件
     */
    public static boolean checkIsUseFullApp(String downFilePath, long downFileLenth) {
        boolean isTrue = false;
        try {
            File apkfile = new File(downFilePath);
            if (apkfile.exists()) {
                Logger.e(TAG, "apkfile.lenght()=" + apkfile.length());
                // Requires exact byte equality: an expected 1048576 against an actual 1048575
                // gives false, as does a missing file.
                if (apkfile.length() == downFileLenth) {
                    isTrue = true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        return isTrue;
    }

    /**
     * 检测Apk文件是否被下载了
     */
    public static File checkApkIsDownLoad(String downFilePath) {
        File apkfile = new File(downFilePath);
        // Returns the File only when it exists, so callers treat null as not downloaded.
        if (!apkfile.exists()) {
            apkfile = null;
        }
        return apkfile;

    }


}
