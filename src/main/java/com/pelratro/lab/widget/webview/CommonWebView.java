/*
 * A WebView that enables JavaScript and keeps link navigation inside itself. It can forward page
 * loading events to one listener and can lay a full-size child view over the page, shown or hidden
 * on demand.
 */
package com.pelratro.lab.widget.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 通用WebView:开启JavaScript,链接在本控件内打开,可在页面上覆盖一个前景View
 */
public class CommonWebView extends WebView {

    private View mForeView;

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Having any WebViewClient makes clicked links load in this view rather than leaving the
        // app.
        setWebViewClient(new WebViewClient());
    }

    public void setLoadingListener(final OnUrlLoadingListener listener) {
        // Replaces both the client and the chrome client, so only the latest listener receives
        // events. Links still load in place because shouldOverrideUrlLoading is not overridden.
        // listener must not be null.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onLoadStart(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onLoadFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onLoadError(view, errorCode, description, failingUrl);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onLoadProgress(view, newProgress);
            }
        });
    }

    public void setForeViewContent(View view) {
        // Only one fore view at a time: the previous one is removed before the new one is added.
        if (mForeView != null) {
            removeView(mForeView);
        }
        mForeView = view;
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showForeViewContent(boolean show) {
        // Does nothing until a fore view has been set.
        if (mForeView != null) {
            mForeView.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
