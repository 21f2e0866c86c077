/*
 * Application subclass that stores itself in a static field during onCreate so other code can
 * reach it through getInstance. It also shows a toast when memory runs low and can end the whole
 * process.
 */
package com.pelratro.lab.common.app;

import android.app.Application;

import com.pelratro.lab.utils.ActivityUtils;
import com.pelratro.lab.widget.dialog.CommonToast;

/**
 * 应用程序入口类
 */

public class App extends Application {
    
    private static App sInstance;
    
    //将静态的应用程序实例公开出去
    public synchronized static App getInstance() {
        if (sInstance == null) {
            // Calling this before onCreate has run throws instead of returning null.
            throw new NullPointerException("Application实例为空,"
                    + "请于Applocation的onCreate()方法中将其实例化");
        }
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
    
    /**
     * 退出应用
     */
    public void exitApp() {
        //移除所有Activity,结束进程
        ActivityUtils.removeAllActivity();
        // Open activities are removed first, then the process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 手机内存不足时
     */
    @Override
    public void onLowMemory() {
        CommonToast.showToast("手机内存不足");
        super.onLowMemory();
    }
}
