/*
 * Robolectric tests of the update flow against the mock backend. A getServerVer(false) check that
 * offers a newer version either hands off to the download service and update dialog or installs an
 * already downloaded package. A getServerVer(true) check reports up to date, nothing new, or
 * failure. Patch download reports progress and content type and can be stopped. Each test starts
 * the backend with its own answers and waits on the main looper for results.
 */
package com.pelratro.lab.common.net.downloader;

import static com.pelratro.lab.TestSupport.json;
import static com.pelratro.lab.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelratro.lab.common.app.AppConstants;
import com.pelratro.lab.common.app.AssetsConstants;
import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.pelratro.lab.widget.dialog.CommonAlertDialog;
import com.pelratro.lab.widget.dialog.LoadingDialog;
import com.wellavia.apkandpatch.DialogActivity;

import com.pelratro.lab.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class DownloadApkTest {

    /**
     * Offers 1.0.2 with a 2048-byte file, one version above the 1.0.1 that the assertions treat as
     * installed.
     */
    private static final String NEWER = "{\"success\":true,\"result\":{\"versionCode\":\"1.0.2\",\"fileSize\":2048,"
            + "\"patchSize\":0,\"versionDesc\":\"修复\"}}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A bare activity passed to DownloadApk as its host.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private MockWebServer server;

    @Rule
    public final TestSupport backend = new TestSupport();

    /**
     * Remembers the latest dialog, starts a check with getServerVer(false), waits until a
     * different dialog appears and returns it as the notice.
     */
    private CommonAlertDialog askForNotice() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        new DownloadApk(activity).getServerVer(false);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return (CommonAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionNoticeHandsOnToUpdateDialogOrInstallsEarlierDownload() throws Exception {
        server = backend.start(request -> json(NEWER));
        CommonAlertDialog notice = askForNotice();
        // 2048 bytes shows as 2KB in the title.
        assertEquals("v1.0.2版本更新  大小2KB", shadowOf(notice).getTitle().toString());
        assertEquals("更新日志\n修复", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted so that the service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // Runs the service with the recorded intent; the test expects it to start DialogActivity.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("修复", dialog.<UpdateAppInfoVo>getParcelableExtra(DialogActivity.UPDATEDEC).getVersionDesc());
        // The download URL carries the installed code 1.0.1 as currentCode.
        assertEquals(AppConstants.URL_INDEX + "appVersionJsonCtrl/downNewAppOrPatch?appName=&currentCode=1.0.1", dialog.getStringExtra(DialogActivity.DOWNLOADURL));

        // A 2048-byte file named after the offered version, in the external storage root. With it
        // present, the test expects the next confirmation to open that file instead of downloading
        // again.
        File earlier = new File(Environment.getExternalStorageDirectory(), ".1.0.2.apk");
        Files.write(earlier.toPath(), new byte[2048]);
        askForNotice().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(earlier.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
    }

    /**
     * Starts the backend with one fixed reply and runs a check with getServerVer(true), which
     * shows a LoadingDialog at once. It then waits until that dialog is gone and exactly one
     * request has been served.
     */
    private void ask(MockResponse reply) throws Exception {
        server = backend.start(request -> reply);
        new DownloadApk(activity).getServerVer(true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing() && server.getRequestCount() == 1);
        // Shuts the server so the next ask can bind the same port.
        server.shutdown();
    }

    @Test
    public void askingForNewestAnswersUpToDateNothingNewOrFailure() throws Exception {
        // A version equal to the installed one gives the up-to-date alert.
        ask(json("{\"success\":true,\"result\":{\"versionCode\":\"1.0.1\",\"fileSize\":2048}}"));
        assertEquals("当前版本：1.0.1,已经是最新版本。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null result gives the no-new-version toast.
        ask(json("{\"success\":true,\"result\":null}"));
        assertEquals("暂无新版本", ShadowToast.getTextOfLatestToast());
        // A 500 shows two toasts: the data-fetch failure first, then the request failure as the
        // latest.
        ask(new MockResponse().setResponseCode(500));
        assertTrue(ShadowToast.showedToast("获取网络数据失败"));
        assertEquals("请求失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadPatchReportsProgressAndContentTypeUntilStopped() throws Exception {
        // The oldApkMd5 header picks the reply. "slow" sends 30000 bytes at 100 per second, so the
        // download is still running when stopped. Any other value sends them at once with a patch
        // content type.
        server = backend.start(request -> request.getHeader("oldApkMd5").equals("slow")
                ? new MockResponse().setBody(new Buffer().write(new byte[30000])).throttleBody(100, 1, TimeUnit.SECONDS)
                : new MockResponse().setHeader("Content-Type", "application/android-patch").setBody(new Buffer().write(new byte[30000])));
        // Thread-safe holders, because the listener runs on network threads while the test thread
        // reads.
        List<long[]> updates = new CopyOnWriteArrayList<>();
        AtomicReference<String> type = new AtomicReference<>();
        DownloadHttpClient client = new DownloadHttpClient(AssetsConstants.APP_URL, new DownloadProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                updates.add(new long[]{bytesRead, contentLength, done ? 1 : 0});
            }

            @Override
            public void getHeader(String header) {
                type.set(header);
            }
        });
        TestSubscriber<ResponseBody> done = new TestSubscriber<>();
        // Reading the whole body drives the progress source to end of stream, which produces the
        // final done update.
        client.downloadPatch(AppConstants.URL_DONWLOAD_APK, "md5", done, body -> {
            try {
                body.bytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        waitFor(() -> done.getCompletions() == 1);
        assertEquals("application/android-patch", type.get());
        // The last update holds bytes read, content length and the done flag.
        assertArrayEquals(new long[]{30000, 30000, 1}, updates.get(updates.size() - 1));
        // The first recorded request, from the first download.
        assertEquals("md5", server.takeRequest().getHeader("oldApkMd5"));

        TestSubscriber<ResponseBody> stopped = new TestSubscriber<>();
        client.downloadPatch(AppConstants.URL_DONWLOAD_APK, "slow", stopped, body -> { });
        // Stopping unsubscribes at once. After 300 ms, long before the throttled body could
        // finish, no body has been delivered.
        client.stopDownload();
        assertTrue(stopped.isUnsubscribed());
        Thread.sleep(300);
        assertFalse(stopped.getOnNextEvents().size() > 0);
    }
}
