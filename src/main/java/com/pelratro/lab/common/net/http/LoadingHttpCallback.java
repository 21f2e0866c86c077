/*
 * HttpCallBack that shows a LoadingDialog while a request runs. The dialog is created in the
 * constructor and shown in onStart. It is closed by onCompleted on success, or by onFailed on
 * error, because RxJava sends no onCompleted after an error.
 */
package com.pelratro.lab.common.net.http;

import android.content.Context;

import com.pelratro.lab.utils.Logger;
import com.pelratro.lab.widget.dialog.CommonToast;
import com.pelratro.lab.widget.dialog.LoadingDialog;

/**
 * 描述：网络请求返回类
 */

public abstract class LoadingHttpCallback<T> extends HttpCallBack<T> {

    private Context mContext;
    private LoadingDialog mLoadingDialog;

    public LoadingHttpCallback(Context context){

        super(context.getClass().getSimpleName());
        mContext = context;
        mLoadingDialog = new LoadingDialog(context);
    }


    public LoadingHttpCallback(Context context,String  loadingTip){
        this(context);
        mLoadingDialog.setLoadingTip(loadingTip);
    }

    @Override
    public void onStart() {
        mLoadingDialog.show();
    }

    @Override
    public void onCompleted() {
        if (mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onFailed(Throwable e) {
        if (mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        Logger.e(mContext.getClass().getSimpleName(), e.getMessage());
        e.printStackTrace();
        CommonToast.showToast("获取网络数据失败");
    }

    /**
     * Lets a caller close the dialog early, for example from onSucceed, before onCompleted
     * arrives.
     */
    public void dismissLoadingDialog(){

        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }
}
