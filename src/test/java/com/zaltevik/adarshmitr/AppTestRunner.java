package com.zaltevik.adarshmitr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.util.ReflectionHelpers;

import stubserver.TestServer;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric with the stand-in server started before any app class reads AppConfig.mainServer, and with the
 * content provider that the Picasso library's own manifest declares (Robolectric installs none by itself).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // A spinner tells its listener of a new selection after the next layout, as on a device, and not a second
        // time at once inside setSelection (Robolectric's default), which would run the app's cascades twice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestServer.get();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return Lifecycle.class;
    }

    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void prepareTest(Object test) {
            super.prepareTest(test);
            Robolectric.setupContentProvider(PicassoProvider.class, "com.zaltevik.adarshmitr.com.squareup.picasso");
            // FileProvider keeps each authority's folders for the life of the process; each test has its own folders
            ((Map<?, ?>) ReflectionHelpers.getStaticField(
                    FileProvider.class, "sCache")).clear();
            // The system keeps the last connectivity change as a sticky broadcast, which a receiver gets as soon as it
            // registers (the splash screen sets AppConfig.netStat from it); Robolectric sends none by itself.
            Context app = RuntimeEnvironment.getApplication();
            Driver.setMobileData(app, true);
            NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            if (info != null) {
                connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
                connectivity.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, info.getType());
            }
            connectivity.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null || !info.isConnected());
            app.sendStickyBroadcast(connectivity);
        }

        @Override
        public void afterTest(Method method) {
            // A request that a test leaves running would answer on the main thread of the next test; it ends here.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            long end = System.currentTimeMillis() + 10000;
            try {
                while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            super.afterTest(method);
        }
    }
}
