/*
 * Shows an update prompt in a square window, fills it with the update description from the
 * launching intent, and on confirm hides the buttons, shows the progress row and binds to
 * DownloadService with the download URL and storage directory. Once bound, it registers itself as
 * the service's NotifyUpdate listener, so download progress reaches update(), which thins the
 * callbacks and posts speed, byte counts and percent to the UI thread. Cancel and close finish the
 * activity, and onDestroy unbinds only if a connection was made.
 */
package com.wellavia.apkandpatch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.wellavia.apkandpatch.server.DownloadService;
import com.wellavia.apkandpatch.utils.ApkUtils;

/**
 * Dialog activity界面
 */

public class DialogActivity extends Activity implements View.OnClickListener, DownloadService.NotifyUpdate {
    private static final String TAG = DialogActivity.class.getSimpleName();
    private TextView mTvContent;
    private Button mBtnCannel;
    private Button mBtnOk;
    private ImageView mIvClose;
    /**
     * Parcelable read from the UPDATEDEC extra; only its version description is displayed.
     */
    private UpdateAppInfoVo info;
    private TextView mTvSpeed;
    private TextView mTvProgress;
    ProgressBar mPbProgress;
    private Button mBtnClose;
    private RelativeLayout mLayoutButton;
    private RelativeLayout mLayoutProgress;
    /**
     * Intent extra keys the launcher must supply: UPDATEDEC carries the update info, while
     * DOWNLOADURL and SDCARD carry strings that are forwarded to the service.
     */
    public final static String UPDATEDEC = "UPDATE_DEC";
    public final static String DOWNLOADURL = "DOWNLOAD_URL";
    public final static String SDCARD = "SDCARD_DOWNLOAD";

    /**
     * Speed-sampling state: time and byte count at the previous sample, plus a counter of skipped
     * callbacks.
     */
    private long befortime = 0;
    private float beforBytes = 0;
    /**
     * Number of progress callbacks skipped between two displayed samples.
     */
    private static int DOWNLOADTIMER = 5;
    private int timer = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because init looks up views by id.
        setContentView(R.layout.activity_dialog);
        init();
        // Runs after init because it writes into mTvContent; the UPDATEDEC extra has to be
        // present.
        initGetDonwloadDetail();
    }

    private void init() {
        mTvContent = (TextView) findViewById(R.id.tv_update_msg);
        // Lets a long description scroll inside the fixed-size window.
        mTvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mBtnCannel = (Button) findViewById(R.id.btn_cannel);
        mBtnCannel.setOnClickListener(this);
        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);
        mIvClose = (ImageView) findViewById(R.id.btn_update_close);
        mIvClose.setOnClickListener(this);
        mTvSpeed = (TextView) findViewById(R.id.tv_speed);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mPbProgress = (ProgressBar) findViewById(R.id.pg_progress);
        mBtnClose = (Button) findViewById(R.id.btn_cannel);
        mBtnClose.setOnClickListener(this);
        mLayoutButton = (RelativeLayout) findViewById(R.id.layoutp_button);
        mLayoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, so the screen is always landscape while this prompt is
        // shown.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 接收传来的值
     */
    private void initGetDonwloadDetail() {
        info = getIntent().getParcelableExtra(UPDATEDEC);
        mTvContent.setText(info.getVersionDesc());
    }


    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The shorter screen side sets both dimensions; for example, on a 1920x1080 screen, 1080 *
        // 0.75 gives an 810x810 window.
        if (dm.widthPixels > dm.heightPixels) {
            getWindow().setLayout((int) (dm.heightPixels * 0.75), (int) (dm.heightPixels * 0.75));
        } else {
            getWindow().setLayout((int) (dm.widthPixels * 0.75), (int) (dm.widthPixels * 0.75));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cannel) {
            finish();
        } else if (id == R.id.btn_ok) {
            // Swaps the button row for the progress row before the download starts.
            mLayoutProgress.setVisibility(View.VISIBLE);
            mLayoutButton.setVisibility(View.GONE);
            startDownloadService();
        } else if (id == R.id.btn_update_close) {
            finish();
        }
    }

    private DownloadConnection connection;

    private void startDownloadService() {
        Intent intent = new Intent(DialogActivity.this, DownloadService.class);
        intent.putExtra(DOWNLOADURL, getIntent().getStringExtra(DOWNLOADURL));
        // If the storage directory is missing or blank, the activity shows a toast and finishes
        // without binding, so connection stays null.
        if (getIntent().getStringExtra(SDCARD)==null||getIntent().getStringExtra(SDCARD).trim().equals("")){
            Toast.makeText(this,"安装路径为空！",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Re-keyed, because the service reads the directory under its own SDCARD key, which
        // differs from this class's key.
        intent.putExtra(DownloadService.SDCARD,getIntent().getStringExtra(SDCARD));
        connection = new DownloadConnection();
        // BIND_AUTO_CREATE creates the service if needed; the service begins downloading inside
        // its onBind.
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when a bind was attempted, since unbinding a connection that was never
        // bound throws.
        if (connection != null)
            unbindService(connection);
    }

    private class DownloadConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, final IBinder iBinder) {
            // The cast holds because the service runs in this process and returns its
            // DownloadBinder.
            DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) iBinder;
            binder.getService().setUpdate(DialogActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Can be called off the UI thread, so all view changes are posted through runOnUiThread.
     */
    @Override
    public void update(final int progress, final long total, final long precent) {
        if (progress == 100) {
            Log.e(TAG, "update: it must finish this Activity");
            finish();
        }
        // The first call only records a start time; nothing is displayed yet.
        if (befortime == 0) {
            befortime = System.currentTimeMillis();
        } else {
            // After the first call, five callbacks are skipped and the next one computes, so one
            // call in six refreshes the views.
            if (timer < DOWNLOADTIMER) {
                timer++;
                return;
            } else {
                timer = 0;
            }
            // Speed is the bytes since the last sample divided by the elapsed seconds; for
            // example, 600000 bytes over 2.0 s gives 300000 bytes per second, which is formatted
            // by byte2kb with a "/s" suffix.
            float time = (System.currentTimeMillis() - befortime) / 1000.0f;
            befortime = System.currentTimeMillis();
            final String speed = ApkUtils.byte2kb((long) ((precent - beforBytes) / time)) + "/s";
            beforBytes = precent;
            final String progressStr = ApkUtils.byte2kb(precent) + "/" + ApkUtils.byte2kb(total);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTvSpeed.setText(speed);
                    mTvProgress.setText(progressStr);
                    mPbProgress.setProgress(progress);
                }
            });

        }


    }
}
