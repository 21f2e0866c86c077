/*
 * Loads the native ApkPatchLibrary once and exposes its patch entry point.
 */
package com.wellavia.apkandpatch.utils;

/**
 * so动态库
 */
public class PatchUtils {
    static {
        System.loadLibrary("ApkPatchLibrary");
    }

    public static native int patch(String oldApkPath, String newApkPath, String patchPath);
}
