/*
 * Checks that a plain launch of MainActivity puts HomeFragment in the content area and loads the
 * account entry page under APP_URL, with the web view's first child, the splash, still visible. It
 * also checks that a back press is handed to the web view when the view has history.
 */
package com.pelratro.lab.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.pelratro.lab.R;
import com.pelratro.lab.common.app.AssetsConstants;
import com.pelratro.lab.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsLoginPageUnderSplashAndBackGoesBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeFragment);
        WebView webView = (WebView) activity.findViewById(R.id.cwv_home);
        assertEquals(AssetsConstants.APP_URL + "h5/account/entry", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getChildAt(0).getVisibility());

        // Two entries, entry then home, give the web view a page to return to, so back calls
        // goBack once instead of finishing.
        shadowOf(webView).pushEntryToHistory(AssetsConstants.APP_URL + "h5/account/entry");
        shadowOf(webView).pushEntryToHistory(AssetsConstants.APP_URL + "h5/account/home");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
