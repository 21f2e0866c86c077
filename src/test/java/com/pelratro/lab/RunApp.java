package com.pelratro.lab;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelratro.lab.ui.MainActivity;
import com.wellavia.apkandpatch.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, with the launcher intent or, given -Dlink and -Dtoken,
 * the deep link; prints the URL the web view loads and the update dialog's text when the backend
 * that APP_URL names offers a newer version. Not a test: run it as README says.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // token is used only together with link.
        if (System.getProperty("link") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("link")))
                    .putExtra("token", System.getProperty("token"));
        }
        // setup runs create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.cwv_home);
        System.out.println("web view loads: " + shadowOf(webView).getLastLoadedUrl());
        // Waits up to 50 rounds of 100 ms, about 5 s, for another activity to start. Each round
        // drains the main looper, where network replies are posted.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The first activity started is taken as the update offer.
        Intent offer = shadowOf(activity).getNextStartedActivity();
        if (offer == null) {
            System.out.println("no update offered");
            return;
        }
        // Built from the same intent, so its extras fill tv_update_msg.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, offer).setup().get();
        TextView message = (TextView) dialog.findViewById(com.wellavia.apkandpatch.R.id.tv_update_msg);
        System.out.println("update dialog: " + message.getText());
    }
}
