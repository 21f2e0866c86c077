/*
 * Exercises the app's HTTP client stack under Robolectric, against a mock server that the
 * TestSupport rule starts from a request-to-response function. One test takes the shared client
 * from Injection through a version-check call. It checks that callbacks arrive on the main thread,
 * that the reply lands in the disk cache, and that its persistent cookie is later sent by a
 * separately built client. The other tests cover the cookie jar's replace, expiry and persistence
 * rules, and the loading callback's dialog and failure toast.
 */
package com.pelratro.lab.common.net.http;

import static com.pelratro.lab.TestSupport.json;
import static com.pelratro.lab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.pelratro.lab.common.Injection;
import com.pelratro.lab.common.app.AssetsConstants;
import com.pelratro.lab.common.net.HttpResult;
import com.pelratro.lab.common.net.cookie.PersistentCookieJar;
import com.pelratro.lab.common.net.cookie.cache.SetCookieCache;
import com.pelratro.lab.common.net.cookie.persistence.SharedPrefsCookiePersistor;
import com.pelratro.lab.common.net.downloader.api.DownloadApiService;
import com.pelratro.lab.common.net.downloader.api.UpdateAppInfoVo;
import com.pelratro.lab.utils.AppPathUtils;
import com.pelratro.lab.widget.dialog.LoadingDialog;

import com.pelratro.lab.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class EshineHttpClientTest {

    /**
     * Context for every SharedPrefsCookiePersistor built by jar(), so separate jars read the same
     * stored cookies.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    /**
     * Starts the mock server from a function that maps each recorded request to a response; a null
     * answer makes that call end in onFailed, as the appName=fail case shows.
     */
    @Rule
    public final TestSupport backend = new TestSupport();

    /**
     * Runs one version check for appName and records the callbacks in order. Success is recorded
     * as versionDesc plus whether it ran on the main looper, so a reply of ok delivered there
     * reads oktrue.
     */
    private List<String> ask(EshineHttpClient client, String appName) throws Exception {
        List<String> calls = new ArrayList<>();
        client.execute(client.createApiService(DownloadApiService.class).getServerVer(appName, "1.0.1"),
                new HttpCallBack<HttpResult<UpdateAppInfoVo>>() {
                    @Override
                    public void onStart() {
                        calls.add("start");
                    }

                    @Override
                    public void onSucceed(HttpResult<UpdateAppInfoVo> data) {
                        calls.add(data.result.getVersionDesc() + (Looper.myLooper() == Looper.getMainLooper()));
                    }

                    @Override
                    public void onCompleted() {
                        calls.add("completed" + (Looper.myLooper() == Looper.getMainLooper()));
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        calls.add("failed");
                    }
                });
        // Only onFailed, or an onCompleted on the main looper, ends the wait; a completion
        // delivered on another thread never satisfies it.
        waitFor(() -> calls.contains("failed") || calls.contains("completedtrue"));
        return calls;
    }

    @Test
    public void injectedClientDeliversOnMainThreadCachesAndKeepsCookiesForNewClient() throws Exception {
        // Clears the cached client and OkHttp builder so Injection builds both anew here instead
        // of reusing those an earlier test made.
        ReflectionHelpers.setStaticField(Injection.class, "sClient", null);
        ReflectionHelpers.setStaticField(EshineHttpClient.class, "mOkHttpClientBuilder", null);
        // Every path but appName=fail gets JSON that may be cached for 60 seconds, plus two
        // cookies: token, which lasts an hour, and session, which has no expiry and so lives only
        // for the session.
        server = backend.start(request -> request.getPath().contains("appName=fail") ? null
                : json("{\"success\":true,\"result\":{\"versionDesc\":\"ok\"}}")
                .addHeader("Cache-Control", "max-age=60")
                .addHeader("Set-Cookie", "token=abc; Max-Age=3600")
                .addHeader("Set-Cookie", "session=s1"));
        EshineHttpClient client = Injection.provideHttpClient();
        assertSame(client, Injection.provideHttpClient());
        assertEquals(Arrays.asList("start", "oktrue", "completedtrue"), ask(client, "set"));
        // The jar is still empty, so the first request carries no Cookie header.
        assertNull(server.takeRequest().getHeader("Cookie"));
        // journal is the index file OkHttp's disk cache writes, so its presence shows the
        // cacheable reply was stored.
        assertTrue(new File(AppPathUtils.getInstance().getHttpCacheDir(), "journal").exists());

        assertEquals(Arrays.asList("start", "failed"), ask(new EshineHttpClient(AssetsConstants.APP_URL), "fail"));
        // The new client sends token but not session: only the persistent cookie reached the
        // storage that a separately built client reads.
        assertEquals("token=abc", server.takeRequest().getHeader("Cookie"));
        // The failing request must be logged exactly once under the interceptor's tag.
        assertEquals(1, ShadowLog.getLogsForTag("EshineHttpInterceptor").stream()
                .filter(log -> log.msg.startsWith("GET") && log.msg.contains("appName=fail")).count());
    }

    private static Cookie cookie(String setCookie) {
        return Cookie.parse(HttpUrl.get(AssetsConstants.APP_URL), setCookie);
    }

    private PersistentCookieJar jar() {
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(app));
    }

    private static String names(List<Cookie> cookies) {
        StringBuilder names = new StringBuilder();
        for (Cookie cookie : cookies) {
            names.append(cookie.name()).append('=').append(cookie.value()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void cookieJarReplacesDropsExpiredAndPersistsOnlyPersistentCookies() {
        HttpUrl url = HttpUrl.get(AssetsConstants.APP_URL);
        PersistentCookieJar jar = jar();
        // The first save holds a persistent a, a session s, an already expired old, and an a
        // limited to path /h5. The second save replaces a=1 with a=2 because name, domain and path
        // match.
        jar.saveFromResponse(url, Arrays.asList(cookie("a=1; Max-Age=60"), cookie("s=1"), cookie("old=1; Max-Age=0"),
                cookie("a=other; Max-Age=60; Path=/h5")));
        jar.saveFromResponse(url, Arrays.asList(cookie("a=2; Max-Age=60")));
        // old is dropped as expired and the /h5 cookie is not sent for this URL, leaving a=2 s=1.
        assertEquals("a=2 s=1", names(jar.loadForRequest(url)));
        // A fresh jar reads only storage, where the session cookie s was never written.
        assertEquals("a=2", names(jar().loadForRequest(url)));

        // clearSession drops only session cookies, so the persistent a=2 remains.
        jar.clearSession();
        assertEquals("a=2", names(jar.loadForRequest(url)));
        jar.clear();
        // clear empties both the in-memory cache and storage; concatenating both results checks
        // that each is empty.
        assertEquals("", names(jar.loadForRequest(url)) + names(jar().loadForRequest(url)));
    }

    @Test
    public void loadingCallbackShowsTipAndDismissesWithToastOnFailure() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingHttpCallback<String> callback = new LoadingHttpCallback<String>(activity, "加载中") {
            @Override
            public void onSucceed(String data) {
            }
        };
        callback.onStart();
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> tips = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(tips, "加载中", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tips.size());
        callback.onFailed(new IllegalStateException("offline"));
        // Runs anything onFailed queued on the main looper before checking the dismissal and the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("获取网络数据失败", ShadowToast.getTextOfLatestToast());
    }
}
