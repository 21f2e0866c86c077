/*
 * Dialog-style window showing a title, logo and progress text, 80% of the screen wide and as tall
 * as its content. During init it registers with the shared ProgressNotification, so a close
 * broadcast reaches delete(), which finishes the window; the close button finishes it too.
 */
package com.wellavia.apkandpatch;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavia.apkandpatch.receiver.ProgressBroadCast;
import com.wellavia.apkandpatch.server.ProgressNotification;

/**
 * 进度
 */

public class ProgressActivity extends Activity implements View.OnClickListener, ProgressBroadCast.ChangeNotifcationState {
    TextView mTvTitle;
    TextView mTvProgress;
    ImageView mIvLogo;
    Button mBtnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        init();
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
        Log.e(ProgressActivity.class.getSimpleName(), "it is activity ");
        // Throws a RuntimeException unless the receiver is already registered, so DownloadService
        // must have been created before this activity opens.
        ProgressNotification.getInstance().setChangeNotifyState(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen gives an 864 px wide window.
        getWindow().setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close) {
            finish();
        }
    }

    /**
     * 关闭服务后finish这个弹框
     *
     * @param isStop
     */
    @Override
    public void delete(boolean isStop) {
        // isStop is ignored; every close notification finishes the window.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
