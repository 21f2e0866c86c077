/*
 * Static accessors for assets and app resources. Resource lookups go through the App singleton, so
 * the application instance must exist first. getFromAssets reads a text asset into one string. The
 * string getters return "" or null on error, while color, drawable and dimension lookups let
 * exceptions propagate.
 */
package com.pelratro.lab.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.pelratro.lab.common.app.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResourceUtils {

    private final static String TAG = ResourceUtils.class.getSimpleName();

    public static String getFromAssets(Context context, String fileName) {
        // Returns "" when the asset cannot be opened; lines are joined without separators, so
        // "a\nb" reads as "ab".
        String result = "";
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            Log.e("error!", e.getMessage(), e);
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader; the second close is a
                // no-op.
                if (bufReader != null) {
                    bufReader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                Logger.d(TAG, e.getMessage());
            }
        }
        return result;
    }

    public static Resources getResource() {
        // Relies on App.getInstance() being set before any resource lookup.
        return App.getInstance().getResources();
    }

    /*
     * 获得格式化后的string，出错时返回空字符串
     */
    public static String getString(int id, final Object... formatArgs) {
        String ret = "";
        try {
            // Arguments fill the resource's format specifiers: "%1$d items" with 3 gives "3
            // items".
            ret = getResource().getString(id, formatArgs);
        } catch (Exception e) {
            Logger.d(TAG, e.getMessage());
        }
        return ret;
    }

    public static String[] getStringArray(int id) {
        // Stays null when the lookup fails, unlike getString's "".
        String[] ret = null;
        try {
            ret = getResource().getStringArray(id);
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return ret;
    }

    public static int getColor(int id) {
        // ContextCompat resolves the color through the application context's theme where the
        // platform supports it.
        return ContextCompat.getColor(App.getInstance(), id);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getInstance(), resId);
    }

    public static float getDimens(int resId) {
        // Returns unrounded pixels for the current density: 16dp at density 2.0 gives 32.0.
        return getResource().getDimension(resId);
    }
}
