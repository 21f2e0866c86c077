/*
 * A dialog whose content is built in code: a centred horizontal row with a spinner followed by a
 * tip text, empty until setLoadingTip sets it.
 */
package com.pelratro.lab.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

    private TextView mTvTip;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        mTvTip = new TextView(context);
        layout.addView(mTvTip);
        setContentView(layout);
    }

    public void setLoadingTip(String tip) {
        // Can be called before or after the dialog is shown.
        mTvTip.setText(tip);
    }
}
