/*
 * A JUnit rule that acts as the mock backend for tests. start binds a MockWebServer to the port of
 * APP_URL and answers each request through the test's function, and after shuts the server down
 * when the test ends. waitFor lets tests wait for work that other threads post to the main looper.
 */
package com.pelratro.lab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelratro.lab.common.app.AssetsConstants;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.rules.ExternalResource;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * As a rule: plays the backend that APP_URL names, shut down after each test. Also waits for work
 * that other threads hand to the main looper.
 */
public final class TestSupport extends ExternalResource {

    private MockWebServer server;

    @Override
    protected void after() {
        try {
            if (server != null) {
                server.shutdown();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public MockWebServer start(final Function<RecordedRequest, MockResponse> answers) throws IOException {
        // Shuts any earlier server first, so a test can restart the backend with new answers on
        // the same port.
        after();
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = answers.apply(request);
                // A null answer becomes a 404.
                return response != null ? response : new MockResponse().setResponseCode(404);
            }
        });
        // Binding to APP_URL's port lets app code that calls APP_URL reach this server.
        server.start(HttpUrl.get(AssetsConstants.APP_URL).port());
        return server;
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds; each round runs pending main-looper tasks so
        // callbacks posted from other threads get to run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle before asserting, so a condition that never turns true fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
