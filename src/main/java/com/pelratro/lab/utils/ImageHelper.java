/*
 * Glide wrappers that load images into ImageViews from URLs or file paths, with optional fixed
 * size, placeholder, circular avatar transform and completion callbacks, plus disk-cache size and
 * clearing. loadImage and the first loadAvatar build on getImage, which fixes centre-crop,
 * cross-fade and source disk caching; the other loaders build their own requests with different
 * options. The callback variant of loadAvatar makes two requests: a bitmap fetch whose completion
 * starts the circular load into the view and then fires the callback.
 */
package com.pelratro.lab.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelratro.lab.R;
import com.pelratro.lab.common.config.GlideCircleTransform;
import com.pelratro.lab.common.config.GlideConfig;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片加载帮助类
 */

public class ImageHelper {

    /**
     * Receives the decoded bitmap from the callback variant of loadAvatar.
     */
    public interface ImageHelperCallBack {
        void onCompleted(Bitmap bitmap);
    }

    /**
     * 普通加载图片
     *
     * @param context     上下文
     * @param imgUrl      图片地址
     * @param imageHolder 显示图片的控件
     */
    public static void loadImage(Context context, String imgUrl, ImageView imageHolder) {

        getImage(context, imgUrl).into(imageHolder);
    }


    /**
     * 从文件加载图片，宽高都不为0时按宽高缩放
     */
    public static void loadImageFromFile(Context context, String imgPath, ImageView imageHolder, int width, int height) {
        DrawableRequestBuilder builder = Glide.with(context).load(new File(imgPath));
        // Both sizes must be nonzero: 200×0 takes the else branch and loads with no override.
        if (width != 0 && height != 0) {
            builder.override(width, height).centerCrop().into(imageHolder);
        } else {
            // The file variant centre-crops in both branches.
            builder.centerCrop().into(imageHolder);
        }
    }

    /**
     * The placeholder resource shows until the URI loads, then the image is centre-cropped.
     */
    public static void LoadImageFromUriByRes(Context context, String uri, ImageView imageHolder, int placeHolder) {
        Glide.with(context)
                .load(uri)
                .placeholder(placeHolder)
                .centerCrop()
                .into(imageHolder);
    }

    /**
     * 从URL加载图片，宽高都不为0时按宽高缩放
     */
    public static void loadImageFromUri(Context context, String uri, ImageView imageHolder, int width, int height) {
        DrawableRequestBuilder builder = Glide.with(context)
                .load(uri);
        if (width != 0 && height != 0) {
            builder.override(width, height).centerCrop().into(imageHolder);
        } else {
            // Unlike the file variant, the unsized branch sets no centreCrop, so scaling follows
            // Glide's defaults for the view.
            builder.into(imageHolder);
        }

    }

    /**
     * 加载头像图片
     */
    public static void loadAvatar(final Context context, String avatarUrl, final ImageView imageHolder) {
        // Adds the launcher icon as placeholder and applies GlideCircleTransform on top of
        // getImage's settings.
        getImage(context, avatarUrl).
                placeholder(R.mipmap.ic_launcher)
                .bitmapTransform(new GlideCircleTransform(context))
                .into(imageHolder);

    }

    /**
     * 加载头像图片，加载完成后回调
     */
    public static void loadAvatar(final Context context, final String avatarUrl, final ImageView imageHolder, final ImageHelperCallBack callBack) {
        // The bitmap goes into a SimpleTarget, not the view, so the view only changes when
        // onResourceReady starts the second load.
        Glide.with(context)
                .load(avatarUrl)
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                          @Override
                          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                              // Loads the same URL into the view through the circular overload,
                              // then hands over the fetched bitmap; callBack must be non-null
                              // because it is called without a check.
                              loadAvatar(context, avatarUrl, imageHolder);//刷新
                              callBack.onCompleted(resource);
                          }

                      }
                );
    }

    /**
     * 获得配置
     */
    private static DrawableRequestBuilder getImage(Context context, String imgUrl) {
        // DiskCacheStrategy.SOURCE stores the original downloaded data rather than transformed
        // results, so requests at different sizes reuse one cached download.
        return Glide.with(context)
                .load(imgUrl)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);

    }

    /**
     * 获取图片缓存大小
     * @throws FileNotFoundException 缓存目录不存在时
     */
    public static long getCacheSize(Context context) throws FileNotFoundException {
        // Measures the folder named by GlideConfig.IMAGE_CACHE_DIR under the external cache
        // directory and throws when it does not exist.
        File cacheFile = new File(context.getExternalCacheDir(), GlideConfig.IMAGE_CACHE_DIR);
        if (!cacheFile.exists()) {
            throw new FileNotFoundException("该缓存文件路径不存在");
        }
        long size = 0;
        File[] files = cacheFile.listFiles();
        // Sums only the direct children: files of 100 and 250 bytes give 350.
        for (File file:files){
            size += file.length();
        }
        return size;
    }

    /**
     * 清空图片缓存，需要在子线程中执行
     */
    public static void clearCache(Context context){
        // Glide rejects disk-cache clearing on the main thread, hence the background-thread
        // requirement.
        Glide.get(context).clearDiskCache();
    }


    /**
     * 加载文件图片 带回调
     */
    public static void loadImageFromFileWithListener(Context context, String avatarUrl, final ImageView imageHolder, int placeHolder, int errorHolder, RequestListener requestListener) {

        // The listener sees success or failure of the request; errorHolder replaces the
        // placeholder on failure.
        Glide.with(context).load(avatarUrl).placeholder(placeHolder).error(errorHolder).centerCrop().listener(requestListener).into(imageHolder);
    }


}
