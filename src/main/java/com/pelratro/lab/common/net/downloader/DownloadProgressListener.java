/*
 * Callbacks for byte progress and for the response's Content-Type header.
 */
package com.pelratro.lab.common.net.downloader;

public interface DownloadProgressListener {
    public  void update(long bytesRead,long contentLength,boolean done);

    public void getHeader(String header);
}
