/*
 * A base listener with empty methods for page start, progress, finish and error, so a subclass
 * overrides only what it needs; CommonWebView calls it.
 */
package com.pelratro.lab.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * WebView加载过程的监听,按需重写
 */
public class OnUrlLoadingListener {

    public void onLoadStart(WebView view, String url, Bitmap favicon) {
    }

    public void onLoadProgress(WebView view, int progress) {
    }

    public void onLoadFinished(WebView view, String url) {
    }

    public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
