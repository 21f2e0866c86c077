/*
 * Checks the server for a newer app version and drives the upgrade flow. getServerVer sends the
 * installed version name to the update service, and either callback passes the result to
 * readVersionInfo. That method stores the update info and file size, compares versions segment by
 * segment and, when the server's is higher, builds the local apk path and a download URL and opens
 * the update dialog. Confirming installs an apk already at that path if its length matches the
 * reported size; otherwise it starts DownloadService. mInfoVo, appLength and downFilePath are
 * shared state written by readVersionInfo, so it must run before the dialog and file checks.
 */
package com.pelratro.lab.common.net.downloader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelratro.lab.common.Injection;
import com.pelratro.lab.common.app.AppConstants;
import com.pelratro.lab.common.net.HttpResult;
import com.pelratro.lab.common.net.downloader.api.DownloadApiService;
import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.pelratro.lab.common.net.http.EshineHttpClient;
import com.pelratro.lab.common.net.http.HttpCallBack;
import com.pelratro.lab.common.net.http.LoadingHttpCallback;
import com.pelratro.lab.utils.Logger;
import com.pelratro.lab.utils.SizeConverter;
import com.pelratro.lab.widget.dialog.CommonAlertDialog;
import com.pelratro.lab.widget.dialog.CommonToast;

import java.io.File;

/**
 * apk升级相关管理
 * 1.获取当前客户版本号
 * 2.从服务器获取apk最新版本信息
 * 3.执行下载
 *
 */
public class DownloadApk {
    /**
     * Used for package lookups, dialogs, and starting the download service and the install
     * activity.
     */
    private Context mContext;
    private String TAG = getClass().getSimpleName();
    //文件下载到本地存储的目录
    String sdcard = Environment.getExternalStorageDirectory() + "/";
    //apk下载到本地存储的位置全路径名称
    String downFilePath = "";
    ProgressDialog progressDialog = null;


    OnShowDownloadDialog mShowDownloadDialog;//显示下载进度框用


    public interface OnShowDownloadDialog{
        void showDownloadDialog(String path, UpdateAppInfoVo mInfoVo);
    }

    //存放升级相关的数据对象
    private UpdateAppInfoVo mInfoVo;
    private String appName = "";//我们存储的apk的名称编码
    /**
     * Full apk size reported by the server; a cached file counts as complete only when its length
     * equals this exactly.
     */
    long appLength;//apk的长度
    private boolean isShow = false;//是否在下载，true下载中，false没有下载

    Integer downType = 1;//用于显示是下载增量包，还是全量包的标准

    //用于更新通知栏所用
    private Notification downloadNofity;
    private NotificationManager notifyManager;
    private TextView progressText;
    private ProgressBar progressBar;
    private Dialog progressDialog2;
    public boolean isShowNotification = false;//针对通知栏显示进度用的内容


    private EshineHttpClient mHttpClient;
    private DownloadApiService mUpdateService;

    /**
     * Gets the shared HTTP client from Injection and builds the Retrofit proxy for the update API
     * from it.
     */
    public DownloadApk(Context context) {
        mContext = context;
        mHttpClient = Injection.provideHttpClient();
        mUpdateService = mHttpClient.createApiService(DownloadApiService.class);
    }


    /**
     * 从服务器获取最新的版本信息
     * @param isShowNewest 是否点击查看最新版本，是为true
     */
    public void getServerVer(final boolean isShowNewest) {
        final String verName = getVerName(mContext);
        // Reset before every request; the same value is sent as a query parameter and later
        // becomes part of the local file name and download URL.
        appName = "";
        Logger.e(TAG, "appName" + appName);

        HttpCallBack httpCallBack;
        // A click to view the newest version uses the context-bound LoadingHttpCallback; the other
        // branch uses a plain HttpCallBack, and both behave the same on success and failure.
        if(isShowNewest) {
            httpCallBack = new LoadingHttpCallback<HttpResult<UpdateAppInfoVo>>(mContext) {
                @Override
                public void onSucceed(HttpResult<UpdateAppInfoVo> data) {
                    // data.result may be null, which readVersionInfo handles as "no new version".
                    readVersionInfo(data.result, isShowNewest);
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    CommonToast.showToast("请求失败！");
                }
            };
        } else {
            httpCallBack = new HttpCallBack<HttpResult<UpdateAppInfoVo>>() {
                @Override
                public void onSucceed(HttpResult<UpdateAppInfoVo> data) {
                    readVersionInfo(data.result, isShowNewest);
                }

                @Override
                public void onFailed(Throwable e) {
                    super.onFailed(e);
                    CommonToast.showToast("请求失败！");
                }
            };
        }
        // The request carries the app name and the installed version name; the chosen callback
        // receives the response.
        mHttpClient.execute(mUpdateService.getServerVer(appName, verName),
                httpCallBack);
    }


    /**
     * 得到版本号
     *
     * @param context
     * @return
     */
    public int getVerCode(Context context) {
        // Stays -1 when the package lookup throws NameNotFoundException.
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(TAG, e.getMessage());
        }
        return verCode;

    }

    /**
     * 得到版本名称
     *
     * @param context
     * @return
     */
    public String getVerName(Context context) {
        // Stays empty when the package lookup throws, so callers always get a non-null string.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            ).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 获取从后台返回的版本信息的json对象
     *
     * @param mInfoVo
     */
    public void readVersionInfo(UpdateAppInfoVo mInfoVo,boolean isShowNewest) {
        if (mInfoVo != null) {
            // The dot is escaped because split takes a regular expression, and an unescaped "."
            // would match every character.
            String[] verCode = getVerName(mContext).split("\\.");
                // Stored before the comparison so showNoticeDialog and the confirm handler can
                // read the same info and size later.
                this.mInfoVo=mInfoVo;
                appLength = mInfoVo.getFileSize();
                // The server's version string is trimmed before splitting, and each segment is
                // trimmed again before parsing.
                String[] newVerName = mInfoVo.getVersionCode().trim().split("\\.");
                // 逐段比较版本号，缺少的段按0算
                int newer = 0;
                // The loop stops at the first unequal segment, and a missing segment counts as 0.
                // Example: installed "1.2" against new "1.10.0" gives 1 vs 1, then 10 vs 2, so
                // newer becomes 1. "1.2" against "1.2.0" compares equal. A segment that is not a
                // number makes parseInt throw NumberFormatException.
                for (int i = 0; newer == 0 && i < Math.max(verCode.length, newVerName.length); i++) {
                    newer = Integer.compare(i < newVerName.length ? Integer.parseInt(newVerName[i].trim()) : 0,
                            i < verCode.length ? Integer.parseInt(verCode[i].trim()) : 0);
                }
                if (newer > 0) {
                    // For server version "2.1.0" this becomes sdcard + appName + ".2.1.0.apk"; the
                    // same path is later checked for an existing download.
                    downFilePath = sdcard+appName+"."+mInfoVo.getVersionCode()+".apk";

                    String verName = getVerName(mContext);
                    // The server-side endpoint gets the app name and the installed version name,
                    // so it can choose a patch or a full apk.
                    String patchOrApkUrl =  AppConstants.URL_INDEX + "appVersionJsonCtrl/downNewAppOrPatch?appName=" +appName+ "&currentCode=" +verName;

                    //显示更新框
                    showNoticeDialog(mInfoVo.getVersionCode(),null,patchOrApkUrl);

                } else if (isShowNewest) {
                    String verMsg = "当前版本：" + mInfoVo.getVersionCode() + ",已经是最新版本。";
                    showIsNewestDialog(verMsg);
                }
        } else {
            // A null result is likewise reported only on a user-requested check.
            if (isShowNewest) {
                CommonToast.showToast("暂无新版本");
            }
        }
    }

    private void showIsNewestDialog(String message) {
        new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton("我知道了", null)
                                         .show();
    }


    /**
     * 显示升级的对话框
     */
    private String PatchOrApK;
    String title;
    private void showNoticeDialog(String versionCode, String des, final String filePath) {

        String contents;

        // A null or zero patch size means a full apk download; any other value means a patch, and
        // the title shows the patch size instead of appLength.
        Long size = mInfoVo.getPatchSize();
        if (size == null || size == 0L) {
            PatchOrApK = "APK";
            // SizeConverter.BTrim turns the byte count into display text for the title.
            String totalSize = SizeConverter.BTrim.convert(appLength);
            title = "v"+versionCode+"版本更新 "+" 大小"+totalSize;
        } else {
            PatchOrApK = "PATCH";
            String patchSize = SizeConverter.BTrim.convert(size);
            title = "v"+versionCode+"版本更新 "+" 大小"+patchSize;
        }

        // The des argument is not used; the change log comes from mInfoVo.
        contents = "更新日志" + "\n" + mInfoVo.getVersionDesc();

        CommonAlertDialog dialog = new CommonAlertDialog.Builder(mContext).setMessage(contents)
                                                                           .setTitle(title)
                                                                           .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                                               public void onClick(DialogInterface dialog,
                                                                                                   int whichButton) {

                                                                                   File file = checkApkIsDownLoad();
                                                                                   //判断，如果确定已经获取了已经下载好的file文件，那么执行安装操作
                                                                                   if (file != null && checkIsUseFullApp()) {
                                                                                       installAPK();
                                                                                   } else {
                                                                                       // DownloadService reads these extras under its own
                                                                                       // key constants: the URL built in readVersionInfo,
                                                                                       // the parcelable info, and "APK" or "PATCH".
                                                                                       Intent intent = new Intent(mContext, DownloadService.class);
                                                                                       intent.putExtra(DownloadService.DOWNLOAD_APK_URL, filePath);
                                                                                       intent.putExtra(DownloadService.UPDATE_APP_INFOVO, mInfoVo);
                                                                                       intent.putExtra(DownloadService.UPDATE_APP_TYPE, PatchOrApK);
                                                                                       mContext.startService(intent);
                                                                                   }

                                                                               }
                                                                           }).setNegativeButton("取消"
                ,
                                                                                   new DialogInterface.OnClickListener() {
                                                                                       public void onClick(DialogInterface dialog,
                                                                                                           int whichButton) {
                                                                                           dialog.dismiss();
                                                                                       }
                                                                                   })
                                                                           .create();

        dialog.show();
    }

    public void setOnShowDownloadDialog(OnShowDownloadDialog onShowDownloadDialog) {
        this.mShowDownloadDialog = onShowDownloadDialog;
    }

    /****
     * 检查对应的下载的app的名字的apk文件是否已经存在
     * @return
     */
    private File checkApkIsDownLoad() {
        // Returns null rather than a missing File, so callers can use a single null check.
        File apkfile = new File(downFilePath);
        if (!apkfile.exists()) {
            apkfile = null;
        }
        return apkfile;
    }

    /****
     * 检测已存在的apk是否可用
     * @return
     */
    private boolean checkIsUseFullApp() {
        // Any exception while checking the file is logged and treated as "not usable", so the
        // caller downloads again.
        boolean flag = false;
        try {
            File apkfile = new File(downFilePath);
            if (apkfile.exists()) {
                Logger.e(TAG, "apkfile.lenght()=" + apkfile.length());
                if (apkfile.length() == appLength) {
                    flag = true;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG,e.getMessage(),e);
        }
        return flag;
    }

    /**
     * 安装程序
     */
    private void installAPK() {
        try {
            File apkFile = checkApkIsDownLoad();
            if (apkFile != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Required because mContext may not be an Activity, and starting an activity from
                // a non-Activity context needs a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                                      "application/vnd.android.package-archive");
                mContext.startActivity(intent);

            }
        } catch (Exception e) {
            Logger.e(TAG,e.getMessage(),e);
        }
    }


}
