/*
 * Drives the app's update flow under Robolectric against a MockWebServer whose replies come from
 * the function given to backend.start. The flow runs from MainActivity's version check, to
 * DialogActivity's offer, to a download that ends in an installer intent. offer builds the dialog
 * and keeps its controller in shown so a test can destroy it. download clicks OK, then waits for
 * the install intent and for OkHttp's threads to end. Tests then read what the app sent through
 * server and what it saved in folder, whose final package is always stAndroid.apk.
 */
package com.wellavia.apkandpatch;

import static com.pelratro.lab.TestSupport.json;
import static com.pelratro.lab.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelratro.lab.common.app.AppConstants;
import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.pelratro.lab.ui.MainActivity;
import com.pelratro.lab.utils.AppPathUtils;
import com.wellavia.apkandpatch.server.DownloadService;
import com.wellavia.apkandpatch.utils.ApkUtils;

import com.pelratro.lab.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download directory, where the tests check stAndroid.apk, stAndroid.patch and
     * download.tmp.
     */
    private final File folder = new File(AppPathUtils.getInstance().getAPKDownloadDir());
    /**
     * 200,000 bytes, filled with Random seed 7 in download and in the patch test, so a run always
     * produces the same package and patch.
     */
    private final byte[] newApk = new byte[200_000];
    /**
     * The running mock server, or null when a test wants the app's request to find nothing
     * listening.
     */
    private MockWebServer server;
    /**
     * Controller of the dialog most recently built by offer; destroy() on it ends that dialog's
     * lifecycle before the next one starts.
     */
    private ActivityController<DialogActivity> shown;

    @Rule
    public final TestSupport backend = new TestSupport();

    /**
     * The download tests choose between the full-package and patch paths by this Content-Type
     * alone.
     */
    private static MockResponse body(String contentType, byte[] bytes) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(bytes));
    }

    private DialogActivity offer(String folderPath) {
        // Parsed from JSON, as a server answer would be; versionDesc is the text the dialog must
        // show.
        UpdateAppInfoVo info = new Gson().fromJson("{\"versionCode\":\"1.0.2\",\"versionDesc\":\"修复若干问题\"}",
                UpdateAppInfoVo.class);
        Intent intent = new Intent(app, DialogActivity.class)
                .putExtra(DialogActivity.UPDATEDEC, info)
                .putExtra(DialogActivity.DOWNLOADURL, AppConstants.URL_DONWLOAD_APK)
                .putExtra(DialogActivity.SDCARD, folderPath);
        // setup() runs create, start and resume, so the views exist and clicks reach their
        // listeners.
        shown = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        return shown.get();
    }

    /** Clicks OK in the update dialog and waits for the installer intent that the download ends in. */
    private Intent download(Function<RecordedRequest, MockResponse> answers) throws Exception {
        new Random(7).nextBytes(newApk);
        server = backend.start(answers);
        DialogActivity dialog = offer(folder.getPath());
        dialog.findViewById(R.id.btn_ok).performClick();
        // Right after the click the progress bar is shown and the button row hidden, before any
        // bytes arrive.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_progress).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layoutp_button).getVisibility());
        // The download runs off the main thread, so the test polls until the installer intent
        // appears.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Both full and merged packages end in the same file, which the intent's data points at.
        assertEquals(new File(folder, "stAndroid.apk").getPath(), install.getData().getPath());
        assertTrue(dialog.isFinishing());
        // Waits until OkHttp's connection threads are gone, so the download's network work has
        // finished before the caller reads requests or files.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
        return install;
    }

    @Test
    public void startOffersNewerVersionInUpdateDialog() throws Exception {
        // Every request gets version 1.0.2, which is newer than the app's 1.0.1 in the query
        // checked below.
        server = backend.start(request -> json("{\"success\":true,\"result\":{\"versionCode\":\"1.0.2\",\"versionDesc\":\"新功能\"}}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent offer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("新功能", offer.<UpdateAppInfoVo>getParcelableExtra("UPDATE_DEC").getVersionDesc());
        assertEquals(AppConstants.URL_DONWLOAD_APK, offer.getStringExtra("DOWNLOAD_URL"));
        // The folder handed to the dialog must already exist as a directory.
        assertTrue(new File(offer.getStringExtra("SDCARD_DOWNLOAD")).isDirectory());
        assertEquals("/appVersionJsonCtrl/getVersion?appName=lab_test&currentCode=1.0.1", server.takeRequest().getPath());
    }

    @Test
    public void noUpdateDialogWhenNothingNewerOrRequestFails() throws Exception {
        // A null result means nothing newer, so no dialog should follow.
        server = backend.start(request -> json("{\"success\":true,\"result\":null}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 5 s for the first check to arrive before shutting down, so that activity
        // gets the null answer and not a connection failure.
        server.takeRequest(5, TimeUnit.SECONDS);
        server.shutdown();
        server = null;
        // This activity's version check meets no server, which covers the failing-request case.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the background request time to fail, then runs queued main-thread tasks, so any
        // dialog start would be recorded before the asserts.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(shadowOf(offline).peekNextStartedActivity());
    }

    @Test
    public void updateDialogShowsChangelogAndClosesOrRefusesEmptyFolder() {
        DialogActivity dialog = offer(folder.getPath());
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.tv_update_msg)).getText().toString());
        // Both the cancel button and the close icon must finish the dialog.
        dialog.findViewById(R.id.btn_cannel).performClick();
        assertTrue(dialog.isFinishing());
        DialogActivity closed = offer(folder.getPath());
        closed.findViewById(R.id.btn_update_close).performClick();
        assertTrue(closed.isFinishing());

        // A path of one blank is treated as empty: a toast, then the dialog finishes.
        DialogActivity noFolder = offer(" ");
        noFolder.findViewById(R.id.btn_ok).performClick();
        assertEquals("安装路径为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(noFolder.isFinishing());
        shown.destroy();
        // Destroying the dialog must leave no service connection bound.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        // Binding the service with an intent that has no download path gives the service's own
        // empty-path toast.
        Robolectric.buildService(DownloadService.class, new Intent()).create().bind();
        assertEquals("下载路径为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRefusedOrBrokenDownloadToastsAndClearsNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three failures: no server at all, HTTP 500, and a connection dropped in the middle of
        // the body.
        for (MockResponse reply : new MockResponse[]{null, new MockResponse().setResponseCode(500),
                body("application/vnd.android.package-archive", newApk).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)}) {
            server = reply == null ? null : backend.start(request -> reply);
            ShadowToast.reset();
            offer(folder.getPath()).findViewById(R.id.btn_ok).performClick();
            // Each case must end in the same toast, with no notification left and no partial
            // download.tmp.
            waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, shadowOf(manager).getAllNotifications().size());
            assertFalse(new File(folder, "download.tmp").exists());
            // Destroys the dialog so the next case starts with a fresh one.
            shown.destroy();
        }
    }

    @Test
    public void fullPackageIsDownloadedWithInstalledMd5AndInstalled() throws Exception {
        download(request -> body("application/vnd.android.package-archive", newApk));
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // The GET carries the installed APK's MD5 as a 32-character hex header, which lets the
        // server choose a patch.
        assertEquals(ApkUtils.getInstalledAPKMD5(app), request.getHeader("oldApkMd5"));
        assertEquals(32, request.getHeader("oldApkMd5").length());
        // A full package is saved byte for byte.
        assertArrayEquals(newApk, Files.readAllBytes(new File(folder, "stAndroid.apk").toPath()));
    }

    @Test
    public void patchIsMergedWithInstalledPackageAndInstalled() throws Exception {
        File newFile = File.createTempFile("new", ".apk");
        File patch = File.createTempFile("update", ".patch");
        new Random(7).nextBytes(newApk);
        Files.write(newFile.toPath(), newApk);
        // Needs bsdiff on the PATH: it builds a patch from the installed source APK to newApk and
        // must exit with 0.
        assertEquals(0, new ProcessBuilder("bsdiff", ApkUtils.getSourceApkPath(app), newFile.getPath(), patch.getPath())
                .start().waitFor());
        byte[] patchBytes = Files.readAllBytes(patch.toPath());
        // The app must merge this patch with its installed package to rebuild newApk exactly.
        download(request -> body("application/android-patch", patchBytes));
        assertArrayEquals(newApk, Files.readAllBytes(new File(folder, "stAndroid.apk").toPath()));
        // The patch file is removed once merged.
        assertFalse(new File(folder, "stAndroid.patch").exists());
    }

    @Test
    public void patchThatDoesNotMergeFallsBackToFullPackage() throws Exception {
        // The GET gets bytes that are no patch, so merging fails; the app must then POST for the
        // full package, which this answer supplies.
        download(request -> request.getMethod().equals("POST")
                ? body("application/vnd.android.package-archive", newApk)
                : body("application/android-patch", "not a patch".getBytes()));
        // The failure toast still shows even though the fallback ends in an install.
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        // Skips the GET, so the next request read is the fallback.
        server.takeRequest();
        assertEquals("POST", server.takeRequest().getMethod());
        assertArrayEquals(newApk, Files.readAllBytes(new File(folder, "stAndroid.apk").toPath()));
    }

    @Test
    public void tappingNotificationStopsDownloadAndClosesProgressActivity() throws Exception {
        // 1024 bytes a second makes the 200,000-byte body take about 195 s, keeping the download
        // and its notification alive while the test acts.
        server = backend.start(request -> body("application/vnd.android.package-archive", newApk)
                .throttleBody(1024, 1, TimeUnit.SECONDS));
        offer(folder.getPath()).findViewById(R.id.btn_ok).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();

        // Sending the notification's PendingIntent does what a tap would do.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        waitFor(progress::isFinishing);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // A stopped download must not go on to start the installer.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }
}
