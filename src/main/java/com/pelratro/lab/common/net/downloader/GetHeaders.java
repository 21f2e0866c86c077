/*
 * Callback that receives a header value as a single string.
 */
package com.pelratro.lab.common.net.downloader;

/**
 * 从拦截器中提取头文件中的信息，用来存储接受下来的文件的类型信息，用来确保接受下来的流是一个什么，这样保证后面的解析是正确的。
 */

public interface GetHeaders {
    public void getheaders(String headers);
}
