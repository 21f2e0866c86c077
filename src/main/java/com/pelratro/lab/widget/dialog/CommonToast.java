/*
 * Shows a short toast from any thread by posting it to the main looper, with the application
 * instance as context. Even main-thread callers see it only after the current work.
 */
package com.pelratro.lab.widget.dialog;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelratro.lab.common.app.App;

/**
 * 通用Toast,任何线程调用都在主线程显示
 */
public class CommonToast {

    public static void showToast(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
