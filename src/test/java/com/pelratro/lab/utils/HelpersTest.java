/*
 * Exercises shared helpers under Robolectric with native graphics: ImageHelper's Glide loads and
 * disk cache, the App's exit and low-memory handling, and BaseFragment's lifecycle logging and
 * toast. It also checks that ResourceUtils and ApkUtils answer from the app's own resources,
 * manifest and installed package.
 */
package com.pelratro.lab.utils;

import static com.pelratro.lab.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelratro.lab.R;
import com.pelratro.lab.common.app.App;
import com.pelratro.lab.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Native graphics mode gives bitmaps real pixels, which the circle-crop check reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own started activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Square ImageView whose layout params fix both sides to size pixels.
     */
    private ImageView view(int size) {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    /**
     * Unwraps a crossfade TransitionDrawable to its second layer, the new image. Returns null
     * until a Glide bitmap is shown, which is what waitFor polls for.
     */
    private static Bitmap bitmapOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Writes a 60 by 60 solid red PNG to the cache folder and returns its path; each call rewrites
     * the same file and registers it again.
     */
    private String redImage() throws Exception {
        File file = new File(activity.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device's content resolver, which Glide reads local files through
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(file), () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return file.getPath();
    }

    @Test
    public void imagesLoadAsCircleOrAtSizeThroughGlideConfigCacheThatClears() throws Exception {
        // Glide and its disk cache are built anew for this app, as at its start
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        ImageView avatar = view(60);
        ImageHelper.loadAvatar(activity, redImage(), avatar);
        ImageView sized = view(100);
        ImageHelper.loadImageFromFile(activity, redImage(), sized, 20, 20);
        AtomicReference<Object> ready = new AtomicReference<>();
        ImageHelper.loadImageFromFileWithListener(activity, redImage(), view(30), R.mipmap.ic_launcher, R.mipmap.ic_launcher,
                new RequestListener<String, Object>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Object> target, boolean first) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, String model, Target<Object> target,
                                                   boolean fromMemory, boolean first) {
                        ready.set(resource);
                        return false;
                    }
                });
        // Loads finish on Glide's own threads, so the check polls until all three have delivered.
        waitFor(() -> bitmapOf(avatar) != null && bitmapOf(sized) != null && ready.get() != null);
        // A transparent corner with a red centre, at 30,30 of the 60 px image, shows the avatar
        // was cut to a circle.
        assertEquals(Color.TRANSPARENT, bitmapOf(avatar).getPixel(0, 0));
        assertEquals(Color.RED, bitmapOf(avatar).getPixel(30, 30));
        // The 20 by 20 request wins over the 100 px view.
        assertEquals(20, bitmapOf(sized).getWidth());

        assertTrue(ImageHelper.getCacheSize(activity) > 0);
        // Runs clearCache on a separate thread and joins it, so the size below is read only after
        // clearing has finished.
        Thread clear = new Thread(() -> ImageHelper.clearCache(activity));
        clear.start();
        clear.join();
        try {
            assertEquals(0, ImageHelper.getCacheSize(activity));
        } catch (FileNotFoundException cleared) {
            // the cache folder itself went with its files
        }
    }

    @Test
    public void exitFinishesEveryActivityAndEndsProcess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Turns System.exit into a SecurityException carrying the status while allowing every
        // other check, so exitApp can be called without ending the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            App.getInstance().exitApp();
            fail();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removes the manager even when an assertion fails, so later code can exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        // exitApp must also finish open activities and kill the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // The low-memory toast is checked after draining the main looper.
        App.getInstance().onLowMemory();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机内存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fragmentLogsLifecycleAndToasts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // HomeFragment logs each lifecycle step under this tag; the joined log must name attach,
        // start and resume.
        String log = ShadowLog.getLogsForTag("state_of_HomeFragment").toString();
        for (String step : new String[]{"onAttach()", "onStart()", "onResume()"}) {
            assertTrue(step, log.contains(step));
        }
        ((com.pelratro.lab.common.base.BaseFragment) main.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).showToast("你好");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpersAnswerFromOwnManifestAndResources() {
        assertTrue(ResourceUtils.getFromAssets(activity, "lab.properties").startsWith("APP_URL="));
        assertEquals("Lab", ResourceUtils.getString(R.string.app_name));
        // An id of 0 gives an empty string and a null array rather than an exception.
        assertEquals("", ResourceUtils.getString(0));
        assertNull(ResourceUtils.getStringArray(0));
        assertEquals(Color.WHITE, ResourceUtils.getColor(R.color.white));
        assertTrue(ResourceUtils.getDrawable(R.mipmap.ic_launcher).getIntrinsicWidth() > 0);

        String packageName = activity.getPackageName();
        assertEquals("com.pelratro.lab.dglg", packageName);
        assertTrue(ApkUtils.isInstalled(activity, packageName));
        assertFalse(ApkUtils.isInstalled(activity, "com.example.none"));
        assertEquals("1.0.1", ApkUtils.getInstalledApkPackageInfo(activity, packageName).versionName);
        String apk = ApkUtils.getSourceApkPath(activity, packageName);
        // The check passes for the APK's real length and fails for a 1-byte size.
        assertTrue(ApkUtils.checkIsUseFullApp(apk, new File(apk).length()));
        assertFalse(ApkUtils.checkIsUseFullApp(apk, 1));
        assertEquals(101, com.wellavia.apkandpatch.utils.ApkUtils.getVerCode(activity));
        // 1572864 bytes is 1572864 / 1024 / 1024 = 1.5, shown as 1.5MB.
        assertEquals("1.5MB", com.wellavia.apkandpatch.utils.ApkUtils.byte2kb(1572864));
    }
}
