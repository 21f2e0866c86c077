/*
 * Exercises HomeFragment inside MainActivity: the splash over its web view, back handling, and the
 * JavaScript bridge registered as jsInterface. Each test launches through start and calls bridge
 * methods directly. It then reads the javascript: URL the fragment loads in reply through lastUrl,
 * or plays the app it started for a result through answer. Upload tests point the TestSupport mock
 * server at chosen replies, and waitFor polls for work that finishes on other threads.
 */
package com.pelratro.lab.ui.home;

import static com.pelratro.lab.TestSupport.json;
import static com.pelratro.lab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.pelratro.lab.R;
import com.pelratro.lab.common.app.AppConstants;
import com.pelratro.lab.ui.MainActivity;
import com.pelratro.lab.utils.BitmapUtils;
import com.pelratro.lab.widget.webview.CommonWebView;

import com.pelratro.lab.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private CommonWebView webView;
    private HomeFragment.JsInterface js;
    private MockWebServer server;

    @Rule
    public final TestSupport backend = new TestSupport();

    /**
     * Launches a new MainActivity, with a null intent for a plain start, and replaces activity,
     * webView and js, so later checks in a test concern the newest launch.
     */
    private void start(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        webView = (CommonWebView) activity.findViewById(R.id.cwv_home);
        js = (HomeFragment.JsInterface) shadowOf(webView).getJavascriptInterface("jsInterface");
    }

    private String lastUrl() {
        // Drains queued main-looper work first, so loads queued by bridge calls or callbacks have
        // happened before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Plays the app that the fragment started for a result; returns what it was started with. */
    private Intent answer(int resultCode, Intent data) {
        // Takes the pending intent off the queue, so the next call answers the next app started,
        // then delivers the result to the activity for that intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /**
     * Writes a 1200 by 900 JPEG at quality 90, creating parent folders first so paths the fragment
     * chose for camera or crop output can be filled.
     */
    private static void writeImage(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * uploadHeader shows a popup with a visible foreground view behind it. Clicking the option
     * with this id and idling lets the choice run, and the foreground is returned so callers can
     * check it was hidden.
     */
    private View choosePhotoBy(int id) {
        js.uploadHeader();
        shadowOf(Looper.getMainLooper()).idle();
        View foreground = activity.findViewById(R.id.foreground);
        assertEquals(View.VISIBLE, foreground.getVisibility());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return foreground;
    }

    @Test
    public void loginPageLoadsUnderSplashThatGoesAtFullProgressOrAfterFirstPage() throws Exception {
        start(null);
        View splash = webView.getChildAt(0);
        assertEquals(AppConstants.URL_LOGIN, lastUrl());
        assertEquals(View.VISIBLE, splash.getVisibility());
        // At progress 100 the splash is hidden at once.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, splash.getVisibility());

        // On a fresh launch, a finished page leaves the splash up at first and it goes later, so
        // waitFor polls for the delayed hide.
        start(null);
        View nextSplash = webView.getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConstants.URL_LOGIN);
        assertEquals(View.VISIBLE, nextSplash.getVisibility());
        waitFor(() -> nextSplash.getVisibility() == View.GONE);
    }

    @Test
    public void loadErrorToastsAndKeepsSplash() throws Exception {
        start(null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", AppConstants.URL_LOGIN);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConstants.URL_LOGIN);
        // Waits 1.5 seconds and drains the main looper, so delayed work posted in that time is
        // done before checking that the splash stayed visible.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.check_inernet_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, webView.getChildAt(0).getVisibility());
    }

    @Test
    public void backGoesBackInHistoryButNotToLoginPage() {
        start(null);
        ShadowWebView history = shadowOf(webView);
        // With history login, home, page, going back from page lands on home, so back calls goBack
        // once.
        history.pushEntryToHistory(AppConstants.URL_LOGIN);
        history.pushEntryToHistory(AppConstants.URL_HOME);
        history.pushEntryToHistory(AppConstants.URL_INDEX + "h5/page");
        activity.onBackPressed();
        assertEquals(1, history.getGoBackInvocations());

        start(null);
        // Here the entry before page is the login page, so back does not return to it and finishes
        // the activity instead.
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_HOME);
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_LOGIN);
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_INDEX + "h5/page");
        activity.onBackPressed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanResultGoesToPage() {
        start(null);
        js.scanQRCode();
        // The scanner's result extra M-42 is handed to the page as goSuppliesInfo('M-42').
        Intent scan = answer(Activity.RESULT_OK, new Intent().putExtra("result", "M-42"));
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("javascript:goSuppliesInfo('M-42')", lastUrl());
    }

    @Test
    public void showHtmlFromBridgeThreadShowsDialog() throws Exception {
        start(null);
        // Calls showHtml off the main thread, as calls from a page's script arrive; join and then
        // idle let the queued dialog appear.
        Thread bridge = new Thread(() -> js.showHtml("<b>hi</b>"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("HTML", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The message shows the markup as plain text, not rendered.
        assertEquals("<b>hi</b>", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void savedLoginInfoIsLoadedAfterRestart() {
        start(null);
        // Nothing is saved yet, so no account script is loaded and the login page stays the last
        // URL.
        js.loadHistoryLoginInfo();
        assertEquals(AppConstants.URL_LOGIN, lastUrl());
        // lastUrl drains the main looper so the save finishes; the web view history must then have
        // been cleared.
        js.saveLoginInfo("u1", "pw");
        lastUrl();
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        start(null);
        js.loadHistoryLoginInfo();
        // The saved pair survives into a new launch and is passed to loadHistoryAccount, each
        // value in quotes.
        assertEquals("javascript:loadHistoryAccount( 'u1','pw')", lastUrl());
        js.clearHistory();
        lastUrl();
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        // After clearHistory, a further loadHistoryLoginInfo loads nothing, so this other page
        // stays the last URL.
        webView.loadUrl("http://other.example/");
        js.loadHistoryLoginInfo();
        assertEquals("http://other.example/", lastUrl());
    }

    @Test
    public void viewRecreatedWithoutSavedStateKeepsPageAndHistory() {
        start(null);
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_LOGIN);
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_HOME);
        // onPageStarted reports URL_HOME as the current page before the fragment's view is torn
        // down.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, AppConstants.URL_HOME, null);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detach and attach rebuild the fragment's view with no saved state bundle; the new web
        // view must reopen URL_HOME and keep the login entry first in its back list.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        webView = (CommonWebView) activity.findViewById(R.id.cwv_home);
        assertEquals(AppConstants.URL_HOME, lastUrl());
        assertEquals(AppConstants.URL_LOGIN, webView.copyBackForwardList().getItemAtIndex(0).getUrl());
    }

    @Test
    public void albumPhotoIsCroppedCompressedAndUploaded() throws Exception {
        // Only the upload path gets a JSON reply with id 7 and its network path; every other path
        // gets null and fails.
        server = backend.start(request -> request.getPath().equals("/picServerCtrl/uploadPicture")
                ? json("{\"success\":true,\"result\":{\"id\":\"7\",\"netWorkPath\":\"http://pics/7.jpeg\"}}") : null);
        start(null);
        View foreground = choosePhotoBy(R.id.tv_photo);
        // Choosing the album hides the foreground again.
        assertEquals(View.GONE, foreground.getVisibility());
        File photo = new File(app.getCacheDir(), "album.jpg");
        writeImage(photo.getPath());
        // The album is picked through ACTION_GET_CONTENT and answered with the written photo's
        // file URI.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))).getAction());
        // peek leaves the crop intent queued for the answer call below.
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo.getPath(), crop.getData().getPath());
        // No cropper runs here, so the output file named in the crop intent is written before
        // answering.
        writeImage(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        answer(Activity.RESULT_OK, new Intent());

        waitFor(() -> lastUrl().startsWith("javascript:callback"));
        // id and netWorkPath from the reply are passed to the page's callback in that order.
        assertEquals("javascript:callback('7','http://pics/7.jpeg')", lastUrl());
        RecordedRequest upload;
        // Other requests may reach the server before the upload, so they are skipped.
        do {
            upload = server.takeRequest();
        } while (!upload.getPath().endsWith("uploadPicture"));
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = upload.getBody().readUtf8();
        // The photo goes as the multipart part pictureFile, with a file name starting IMG_, next
        // to a versionName field.
        assertTrue(body.contains("name=\"pictureFile\"; filename=\"IMG_"));
        assertTrue(body.contains("name=\"versionName\""));
    }

    @Test
    public void cameraShotGoesToCropAndFailedOrRefusedUploadToasts() throws Exception {
        // Round 0 runs before this test starts any mock server, and round 1 runs against one that
        // answers 500; both must end in the upload-failed toast.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                server = backend.start(request -> new MockResponse().setResponseCode(500));
                // Clears the first round's toast so it cannot satisfy the second round's wait.
                ShadowToast.reset();
            }
            start(null);
            choosePhotoBy(R.id.tv_camera);
            Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
            Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // The camera is told to write straight into BitmapUtils.CAMERAPATH.
            assertEquals(BitmapUtils.CAMERAPATH, new File(shot.getPath()).getParent());
            // The camera returns no data intent, so the crop must use the output file the fragment
            // chose, as the next check shows.
            answer(Activity.RESULT_OK, null);
            Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
            assertEquals(shot.getPath(), crop.getData().getPath());
            writeImage(crop.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
            answer(Activity.RESULT_OK, new Intent());
            waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void shareVersionAndDownloadOpenTheirIntents() {
        start(null);
        js.share2friendsByMessage();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(app.getString(R.string.share_text), sms.getStringExtra("sms_body"));

        js.share2friendsByOthers();
        // The share goes through a chooser whose EXTRA_INTENT holds the ACTION_SEND intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_website)));

        assertEquals("1.0.1", js.getAppVersion());
        js.downloadApp("http://localhost/app.apk");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/app.apk", view.getDataString());
    }

    @Test
    public void thirdPartLoginPassesPartnerTokenOrOpensAuthPageWhenPartnerMissing() {
        // Makes starting an activity fail when no installed activity matches, so the partner app
        // can be absent.
        shadowOf(app).checkActivities(true);
        start(null);
        js.thirdPartLogin();
        // With the partner app absent, the fragment loads the fallback URL instead.
        assertEquals(AppConstants.JUMP_TO_QINPINGWO, lastUrl());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.eshine.android.jobstudent", "com.eshine.android.jobstudent.webview.ctrl.AuthorizationActivity_"));
        js.thirdPartLogin();
        // Once the partner activity exists it is started for a result; result code 200 with token
        // t1 is then passed to the page's login function.
        assertEquals("com.eshine.android.jobstudent", answer(200, new Intent().putExtra("token", "t1")).getComponent().getPackageName());
        assertEquals("javascript:QPGUserLogin('t1')", lastUrl());
    }

    @Test
    public void deepLinkLogsInWithTokenAndStaysOnHomePage() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.app_scheme) + "://login")).putExtra("token", "t9"));
        assertEquals(AppConstants.URL_LOGIN, lastUrl());
        // The token from the deep link is passed only once the login page finishes loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AppConstants.URL_LOGIN);
        assertEquals("javascript:QPGUserLogin('t9')", lastUrl());

        // With login before home in the history, back finishes rather than returning to the login
        // page.
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_LOGIN);
        shadowOf(webView).pushEntryToHistory(AppConstants.URL_HOME);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
