/*
 * Started service that hands an update request to the DialogActivity of an external library and
 * then stops. Callers put the download URL and the parcelable update info under the key constants
 * defined here. onStartCommand forwards these, plus the apk download directory from AppPathUtils,
 * and ends that start at once.
 */
package com.pelratro.lab.common.net.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.pelratro.lab.utils.AppPathUtils;
import com.wellavia.apkandpatch.DialogActivity;

/**
 * 更新下载的服务
 * 下载升级包
 * @see #DOWNLOAD_APK_URL
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    private static final String DOWNLOAD_NOTIFY = "download_notify";

    public static final String DOWNLOAD_APK_URL = "download_apk_url";//存储下载的地址，要求为全路径的名字
    public static final String UPDATE_APP_INFOVO = "upateAppInfo";//包含更新信息的实体类
    public static final String UPDATE_APP_TYPE = "UpadteAppType";
    public static final String DOWNLOAD_DELETE = "com.wellavia.delete.receiver";//定义删除任务的action

    private boolean isCannel = false;


    /**
     * 交给更新对话框DialogActivity下载
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateAppInfoVo info = intent.getParcelableExtra(UPDATE_APP_INFOVO);
        // A Service has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the dialog.
        startActivity(new Intent(this, DialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(DialogActivity.UPDATEDEC, info)
                .putExtra(DialogActivity.DOWNLOADURL, intent.getStringExtra(DOWNLOAD_APK_URL))
                .putExtra(DialogActivity.SDCARD, AppPathUtils.getInstance().getAPKDownloadDir()));
        // Stops only when startId is the latest start, so a newer pending request is not cut off.
        stopSelf(startId);
        // The system does not restart the service after killing it; a lost request is simply
        // dropped.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
