package com.zaltevik.adarshmitr;

import com.squareup.picasso.PicassoProvider;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.TestServer;

/**
 * Robolectric with the stand-in server started before any app class reads AppConfig.mainServer, and with the
 * content provider that the Picasso library's own manifest declares (Robolectric installs none by itself).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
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
        }
    }
}
