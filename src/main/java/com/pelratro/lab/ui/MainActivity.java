/*
 * Hosts the home fragment in the content area and registers itself with ActivityUtils for its
 * lifetime. Back presses step through the fragment's web history before leaving.
 */
package com.pelratro.lab.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.pelratro.lab.common.base.IHasWebView;
import com.pelratro.lab.ui.home.HomeFragment;
import com.pelratro.lab.utils.ActivityUtils;

/**
 * 启动页,显示HomeFragment
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HomeFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Only a fragment that offers web history and reports it can go back consumes the press.
        if (fragment instanceof IHasWebView && ((IHasWebView) fragment).canGoBack()) {
            ((IHasWebView) fragment).goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityUtils.removeActivity(this);
        super.onDestroy();
    }
}
