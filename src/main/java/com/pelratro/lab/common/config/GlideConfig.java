/*
 * Glide module that tunes image loading. It decodes with full ARGB_8888 colour, caps the in-memory
 * cache at 10 MB, and stores up to 100 MB of images in a folder under the external cache
 * directory.
 */
package com.pelratro.lab.common.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.pelratro.lab.common.app.AssetsConstants;

import java.io.File;

/**
 * Glide缓存机制配置类
 */

public class GlideConfig implements GlideModule {

    //磁盘缓存为100M
    private static final int MAX_CACHE_SIZE = 100 * 1024 * 1024;
    //内存缓存为10M
    private static final int MAX_MEMORY_SIZE = 10 * 1024 * 1024;
    private static final DecodeFormat decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    /**
     * The folder comes from AssetsConstants.APP_FOLDER; with a folder of lab, the path is
     * lab/IMAGE_CACHE.
     */
    public static final String IMAGE_CACHE_DIR = AssetsConstants.APP_FOLDER + File.separator + "IMAGE_CACHE";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(decodeFormat);
        builder.setMemoryCache(new LruResourceCache(MAX_MEMORY_SIZE));
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, IMAGE_CACHE_DIR, MAX_CACHE_SIZE));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
