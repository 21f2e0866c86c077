/*
 * Background service whose work starts on bind: onBind shows the notification, reads the URL and
 * directory, computes the installed APK's MD5 and asks DownloadClient for a patch or full APK,
 * using itself as the OkHttp Callback and the progress listener. onResponse streams the body into
 * download.tmp and records PATCH or APK from the Content-Type. On completion the temp file is
 * renamed; a full APK is installed directly, while a patch is merged with the installed APK on an
 * IO thread, then installed, or followed by a full download if the merge fails. A close broadcast
 * cancels the call, removes the notification and stops the service.
 */
package com.wellavia.apkandpatch.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.wellavia.apkandpatch.R;
import com.wellavia.apkandpatch.http.DownloadClient;
import com.wellavia.apkandpatch.http.DownloadProgressListener;
import com.wellavia.apkandpatch.receiver.ProgressBroadCast;
import com.wellavia.apkandpatch.utils.ApkUtils;
import com.wellavia.apkandpatch.utils.PatchUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 后台服务更新下载
 */

public class DownloadService extends Service implements ProgressBroadCast.ChangeNotifcationState, Callback, DownloadProgressListener {
    /**
     * 下载地址
     */
    public final static String DOWNLOAD_URL = "DOWNLOAD_URL";
    /**
     * This key differs from DialogActivity's own SDCARD key, so the activity re-keys the value
     * when binding.
     */
    public final static String SDCARD = "sdcard";
    /*
        初始化
     */
    private Context mContext;
    private static final String TAG = "OKHTTP";
    /**
     * Result codes produced by mergerPatch or the merge task and dispatched in mergerResult; 2
     * means the merge threw.
     */
    private static final int WHAT_SUCCESS = 0;
    private static final int WHAT_FAIL = 1;
    private static final int WHAT_FAIL_UNKNOWN = 2;
    private String MD5;
    /**
     * Starts at 0; update treats any value other than PATCH as a full APK.
     */
    private int type;
    private static final int PATCH = 1001;
    private static final int APK = 1002;
    private DownloadClient mDownloadClient;
    /**
     * Set by the bound DialogActivity through the binder; receives the percent, total and received
     * byte counts.
     */
    private NotifyUpdate mUpdate;
    /*
        下载详情
     */
    private String url;
    // 安装下载的路径
    private String sdcard = null;
    /**
     * Copy of the requested URL, used again for the full-APK download after a failed merge.
     */
    private String newUrl = null;
    /******服务器下载路径****/
    private String downloadPath = "";
    /******合成后文件位置****/
    private String newApkPath = "";
    /******文件临时存放地址****/
    private String tmpPath = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        Log.e(DownloadService.class.getSimpleName(), "it is service ");
        mDownloadClient = new DownloadClient(this);
        // RegisterReceiver must run first, because setChangeNotifyState throws when no receiver
        // exists.
        ProgressNotification.getInstance().RegisterReceiver(this).setChangeNotifyState(this);
    }

    public void setUpdate(NotifyUpdate mUpdate) {
        this.mUpdate = mUpdate;
    }

    public interface NotifyUpdate {
        /**
         * @param progress 当前进度
         * @param total    总数
         * @param precent  已完成进度
         */
        public void update(int progress, long total, long precent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        // Only applies when the service is started with startService; binding alone does not call
        // this method.
        return START_REDELIVER_INTENT;
    }

    private void startDownload() {
        ProgressNotification.getInstance().setNotification(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the list also detaches any ProgressActivity that registered.
        ProgressNotification.getInstance().unRegisterReceiver(this);
        super.onDestroy();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The notification is shown before the arguments are checked.
        startDownload();
        url = intent.getStringExtra(DOWNLOAD_URL);
        newUrl = url;
        sdcard = intent.getStringExtra(DownloadService.SDCARD);
        tmpPath = sdcard + File.separator + "download.tmp";
        Log.e(TAG, "onBind: url==>" + sdcard);
        // With no directory, no binder is returned, so the client never gets the service.
        if (sdcard == null) {
            Toast.makeText(this, "下载路径为空", Toast.LENGTH_SHORT).show();
            stopSelf();
            return null;
        }
        File file = new File(sdcard);
        if (!file.exists()) {
            file.mkdirs();
        }
        MD5 = ApkUtils.getInstalledAPKMD5(this);

        Log.e(TAG, "md5" + MD5);
        // This service is passed in as the callback, so the response arrives in onResponse or
        // onFailure.
        mDownloadClient.downloadPatchorAPk(url, MD5, this);
        return new DownloadBinder();
    }

    /**
     * 服务结束给安装结束监听
     *
     * @param isStop
     */
    @Override
    public void delete(boolean isStop) {
        // isStop is ignored; the in-flight call is cancelled before the service stops.
        mDownloadClient.CannelCall();
        ProgressNotification.getInstance().canncelNotification(this);
        stopSelf();
    }

    /**
     * 下载流类型
     *
     * @param type 判断是补丁还是新apk
     */
    @Override
    public void downloadContentType(String type) {

    }

    @Override
    public void update(long currentLength, long contentLength, boolean isfinished) {
        int progress;
        // On completion the listener gets 100, the temp file is renamed by type, and then the code
        // either merges a patch or installs the APK and stops.
        if (isfinished) {
            progress = 100;
            mUpdate.update(progress, contentLength, currentLength);
            setFileAndName(type);
            if (type == PATCH) {
                ApkUpdatePatchTask();
            } else {
                ApkUtils.installAPK(mContext, downloadPath);
                mDownloadClient.CannelCall();
                stopSelf();
            }
        } else {
            // Integer percent; for example, 350000 of 1400000 bytes gives 35000000 / 1400000 = 25.
            progress = (int) (currentLength * 100 / contentLength);
            mUpdate.update(progress, contentLength, currentLength);
        }
        // The notification is refreshed on every call; at 100, changeProgress removes it instead.
        ProgressNotification.getInstance().changeProgress(progress, ApkUtils.byte2kb(currentLength) + "/" + ApkUtils.byte2kb(contentLength));
    }

    /**
     * 下载失败的回调
     *
     * @param call
     * @param e
     */
    @Override
    public void onFailure(Call call, IOException e) {
        // The toast is posted to the main looper because this callback can run on an OkHttp
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_LONG).show();
            }
        });
        if (!call.isCanceled())
            call.cancel();
        // Only the notification is removed; the service itself keeps running.
        ProgressNotification.getInstance().canncelNotification(this);
    }

    /**
     * 设置文件名
     */
    private void setFileAndName(int type) {
        // A patch is saved as stAndroid.patch and merged into stAndroid.apk; a full download is
        // saved directly as stAndroid.apk.
        switch (type) {
            case PATCH:
                downloadPath = new File(sdcard, "stAndroid.patch").getAbsolutePath();
                newApkPath = new File(sdcard, "stAndroid.apk").getAbsolutePath();
                break;
            case APK:
                downloadPath = new File(sdcard, "stAndroid.apk").getAbsolutePath();
                break;
            default:
                break;
        }
        File file = new File(tmpPath);
        // Moves the finished temp file to the path chosen above.
        file.renameTo(new File(downloadPath));

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx response is closed and handled as a failure.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        // A Content-Type containing "patch" selects PATCH, and any other non-blank value selects
        // APK; a missing or blank header leaves the previous type.
        String type = response.headers().get("Content-Type");
        if (type != null && !type.trim().equals("")) {
            if (type.contains("patch")) {
                this.type = PATCH;
            } else {
                this.type = APK;
            }
        }
        InputStream in = null;
        FileOutputStream out = null;
        File file = new File(tmpPath);
        in = response.body().byteStream();
        try {
            // Any earlier temp file is removed so the download starts from empty.
            if (file != null && file.exists()) {
                file.delete();
            }
            Log.e(TAG, "file.mkdir " + file.exists());
            out = new FileOutputStream(file);
            int len = 0;
            //创建存储空间
            byte[] buffer = new byte[1024];
            //只要不等于－１就一直读
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            // A cancelled call, such as one cancelled by delete, deletes the partial file without
            // reporting a failure.
            if (!call.isCanceled())
                onFailure(call, e);
        } finally {
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        }

    }

    /**
     * 全局异步任务合并补丁
     */
    public void ApkUpdatePatchTask() {
        Log.e(TAG, "ApkUpdatePatchTask: ");
        // The merge runs on the IO scheduler and its result is delivered on the main thread, where
        // the toasts and install run; an exception during the merge becomes code 2
        // (WHAT_FAIL_UNKNOWN).
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int result = 0;
                try {
                    result = mergerPatch();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 2;
                }
                Log.e(TAG, "call: ");
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        Log.e(TAG, "onNext: ");
                        mergerResult(integer);
                    }
                });
    }

    /**
     * 合并补丁
     *
     * @return
     * @throws Exception
     */
    private Integer mergerPatch() throws Exception {
        // Returns 1 (WHAT_FAIL) if the installed package info, its source path, the download path
        // or the patch file is missing, or if PatchUtils.patch returns nonzero; it returns 0 only
        // when the patch call returns 0.
        int result = 1;
        PackageInfo sourcePkgInfo = ApkUtils.getInstalledApkPackageInfo(mContext);
        String sourceApkPath = ApkUtils.getSourceApkPath(mContext);
        if (sourcePkgInfo != null && sourceApkPath != null) {
            if (downloadPath != null && !downloadPath.trim().equals("")) {
                final File downloadFile = new File(downloadPath);
                if (downloadFile.isFile()) {
                    // 补丁包存在
                    if (PatchUtils.patch(sourceApkPath, newApkPath, downloadPath) == 0) {
                        return 0;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 根据合成补丁结果
     */
    private void mergerResult(int result) {
        switch (result) {
            case WHAT_FAIL:

                Toast.makeText(mContext, mContext.getString(R.string.download_fail), Toast.LENGTH_LONG)
                        .show();
                // Falls back to a full APK download from the same URL, using this service as the
                // callback again.
                mDownloadClient.downloadApk(newUrl, this);
                break;

            case WHAT_SUCCESS:
                // The patch file is deleted after a successful merge; the merged APK is installed
                // only if it exists as a file.
                final File patchFile = new File(downloadPath);
                if (patchFile.exists()) {
                    patchFile.delete();
                }
                // 确保文件存在
                final File newApkFile = new File(newApkPath);
                if (newApkFile.isFile()) {
                    ApkUtils.installAPK(this, newApkPath);
                }
                mDownloadClient.CannelCall();
                stopSelf();
                break;

            // After an unknown failure the code shows a toast only; the service stays alive.
            case WHAT_FAIL_UNKNOWN:
                Toast.makeText(mContext, mContext.getString(R.string.download_fail_unknown),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }


    /**
     * 绑定服务是启动下载
     */
    public class DownloadBinder extends Binder {
        /**
         * Gives in-process clients direct access to the service so they can call setUpdate.
         */
        public DownloadService getService() {
            return DownloadService.this;
        }
    }
}
