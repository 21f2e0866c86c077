package com.pelratro.lab.common.base;

/**
 * 包含WebView的页面,提供WebView的返回操作
 */

public interface IHasWebView {

    //返回上一页面
    void goBack();

    //是否可以返回上一页面
    boolean canGoBack();
}
