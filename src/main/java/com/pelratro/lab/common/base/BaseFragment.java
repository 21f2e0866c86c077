/*
 * Base fragment that logs each lifecycle callback under a tag built from the concrete subclass
 * name. It keeps the host as both an Activity and a Context from attach until destroy, and sends
 * toasts through a shared helper that subclasses may override.
 */
package com.pelratro.lab.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelratro.lab.utils.Logger;
import com.pelratro.lab.widget.dialog.CommonToast;

/**
 * Fragment 基类
 */

public class BaseFragment extends Fragment {
    
    /**
     * Log tags take the form state_of_ plus the simple class name, for example
     * state_of_MyFragment, so each subclass can be filtered on its own.
     */
    private static final String STATE = "state_of";
    
    protected Activity mActivity;
    protected Context mContext;
    
    //绑定Activity和Fragment
    @Override
    public void onAttach(Context context) {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onAttach()");
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onStart()");
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onDestroy()");
        // Clearing these drops the hold on the host; subclasses must not use them after this
        // point.
        mActivity = null;
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onPause()");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onCreateView()");
        // The framework default returns null, so subclasses override this to inflate their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        Logger.v(STATE + "_" + getClass().getSimpleName(), "onDestroyView()");
        super.onDestroyView();
    }

    /**
     * 显示自定义的toast,若子类需要重写其样式,则重写本方法即可
     *
     * @param msg 提示消息
     */
    public void showToast(String msg) {
        CommonToast.showToast(msg);
    }
}
