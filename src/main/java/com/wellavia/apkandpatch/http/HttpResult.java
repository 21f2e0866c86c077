package com.wellavia.apkandpatch.http;

/**
 * 后台http请求数据公用包装实体
 */

public class HttpResult<T> {

    /**
     * 服务器返回数据对应集合、对象
     */
    public T result;

    /**
     * 服务器返回的dialog消息；
     */
    public String msg;

    /**
     * 响应是否成功
     */
    public boolean success;
    /**
     * 服务器错误码
     */
    public Integer code;
}
