/*
 * Helpers for the app update flow: read the installed version, find and install a downloaded APK,
 * hash the installed APK file, and format byte counts for display. Lookups go through
 * PackageManager. Failures are logged and turned into a fallback value (-1, "", or null) instead
 * of being thrown.
 */
package com.wellavia.apkandpatch.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.List;

/**
 * Apk工具类
 */
public class ApkUtils {

    private static final String TAG = ApkUtils.class.getSimpleName();

    /**
     * 当前本地版本Code
     */
    public static int getVerCode(Context context) {
        // Stays -1 if the package cannot be found.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 获取当前本地版本名称
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 检查下载的APK是否存在
     */
    public static File checkApkIsDownload(String apkPath) {
        File apkFile = new File(apkPath);
        // Returns null for a missing file, so callers test for null instead of checking that the
        // file exists.
        return apkFile.exists() ? apkFile : null;
    }

    /**
     * 安装APK
     */
    public static void installAPK(Context context, String apkPath) {
        try {
            File file = checkApkIsDownload(apkPath);
            if (file != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the context passed in may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "安装出错：" + e.getMessage());
        }
    }

    /**
     * 获取当前APP安装包的MD5值
     *
     * @return 如果返回""说明获取出现异常
     */
    public static String getInstalledAPKMD5(Context context) {
        String installedAPKMD5 = "";
        try {
            PackageInfo packageInfo = getInstalledApkPackageInfo(context);
            // The package info only serves as an existence check before the APK at sourceDir is
            // hashed.
            if (packageInfo != null) {
                String oldAPKSource = getSourceApkPath(context);
                installedAPKMD5 = MD5Utils.getMD5(oldAPKSource);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return installedAPKMD5;
    }

    /**
     * 获取当前应用已安装的包信息
     */
    public static PackageInfo getInstalledApkPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package for the one matching this app's name, returning null if
        // none matches.
        List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);

        for (PackageInfo packageInfo : apps) {
            String thisName = packageInfo.packageName;
            if (thisName.equals(context.getPackageName())) {
                return packageInfo;
            }
        }
        return null;
    }

    /**
     * 源apk目录
     */
    public static String getSourceApkPath(Context context) {
        // Stays null if the package lookup fails.
        String sourceDir = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    pm.getApplicationInfo(context.getPackageName(), 0);

            sourceDir = applicationInfo.sourceDir;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sourceDir;
    }

    /**
     * 将byte 转为 xxMB/KB
     */
    public static String byte2kb(long file) {
        BigDecimal filesize = new BigDecimal(file);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        // Divides to two decimals, rounding up. For example, 1,572,864 bytes gives 1.5, so
        // "1.5MB"; 524,288 bytes gives 0.5, which is not above 1, so it falls through to
        // "512.0KB". Exactly 1 MB gives 1.0 and becomes "1024.0KB".
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue > 1) {
            return (returnValue + "MB");
        }
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
        return (returnValue + "KB");
    }
}
