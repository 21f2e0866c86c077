package com.pelratro.lab.common.net.upload;

/**
 * 上传进度监听
 */
public interface UploadProgressListener {
}
