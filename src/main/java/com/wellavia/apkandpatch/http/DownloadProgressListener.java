package com.wellavia.apkandpatch.http;

/**
 * 下载进度监听接口
 */

public interface DownloadProgressListener {
    /**
     * 回调下载进度
     *
     * @param currentLength  当前接受了多少字节
     * @param contentLength  总的要接受的字节
     * @param isfinished 是否接完毕
     */
    public void update(long currentLength, long contentLength, boolean isfinished);
    /*
        根据Content type判断是否是补丁还是新的apk
     */
     public void downloadContentType(String type);
}
