/*
 * Image helpers: one resolves a picture URI to a file path, the other shrinks a picture by a
 * power-of-two factor before writing it as JPEG into the app's image cache folder.
 */
package com.pelratro.lab.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 拍照图片存放的目录
     */
    public static final String CAMERAPATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";

    /**
     * The longest side, in pixels, that a sampled decode may keep.
     */
    private static final int MAX_SIZE = 800;

    /**
     * file: 或媒体库 content: URI 对应的文件路径,其他返回null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Queries only the data column; a null cursor or an empty result gives null.
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    // Closed even when the path is returned from inside the try.
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 按比例缩小图片并以JPEG写入图片缓存目录
     */
    public static File comp(String path, String fileName) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles until the longest side fits: 3000x2000 tries 3000, then 1500, then 750, ending
        // with sampleSize 4. An unreadable file leaves no size above the limit, so sampleSize
        // stays 1 and the null check below reports it.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + path);
        }
        File file = new File(AppPathUtils.getInstance().getAppImgCache(), fileName);
        // An existing file of the same name is overwritten, and the stream is closed even if
        // compress fails; JPEG quality is 80.
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file;
    }
}
