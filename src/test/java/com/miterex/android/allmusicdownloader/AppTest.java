package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import soundcloud.SoundCloudStub;

/** Starts the SoundCloud stand-in and the app as the start example does, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    HttpServer stub;
    App app;
    StreamService service;
    MainActivity activity;

    @Before
    public void launch() throws Exception {
        stub = SoundCloudStub.start(0, Paths.get("stubs/soundcloud"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
        app = (App) RuntimeEnvironment.getApplication();
        service = Host.install(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void stopStub() {
        stub.stop(0);
    }

    void idle() {
        Host.idle(app);
    }

    /** Idles the main thread until done holds, while the app's background work goes on. */
    void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }
}
