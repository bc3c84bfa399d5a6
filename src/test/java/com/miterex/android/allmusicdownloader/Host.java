package com.miterex.android.allmusicdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;

import soundcloud.SoundCloudStub;

/**
 * The device's part that Robolectric leaves out, for the start example and the tests, and no
 * more: it points the proxy at the SoundCloud stand-in, hands StreamService's binder to
 * bindService, gives MediaPlayer a duration for every stream, and lists StreamService among the
 * running services once the app has bound or started it.
 * Robolectric's DownloadManager also refuses a download folder that the platform grants to an app
 * with legacy storage, as one targeting SDK 22 has: LegacyStorageRequest grants it.
 */
final class Host {

    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Every stream lasts 30 s. Tests play past this to let a track finish.
     */
    static final int TRACK_MS = 30000;

    /** Starts the SoundCloud stand-in (port 0 takes a free one) and points the JVM's proxy at it. */
    static HttpServer startStandIn(int port) throws IOException {
        HttpServer stub = SoundCloudStub.start(port, Paths.get("stubs/soundcloud"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getAddress().getPort()));
        return stub;
    }

    static StreamService install(Application app) {
        // Each stream prepares in 100 ms, which is why the tests play 200 ms after opening a
        // track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        StreamService service = Robolectric.setupService(StreamService.class);
        ComponentName name = new ComponentName(app, StreamService.class);
        // bindService for StreamService gets this instance's binder, so the tests and the app
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));
        return service;
    }

    static boolean isStreamService(Intent intent) {
        return intent.getComponent() != null && StreamService.class.getName().equals(intent.getComponent().getClassName());
    }

    /** Runs what waits on the main thread; then lists the service if the app has bound or started it. */
    static void idle(Application app) {
        shadowOf(Looper.getMainLooper()).idle();
        listRunning(app);
    }

    /** Lists StreamService among the running services, as the device does once the app started it. */
    static void listRunning(Application app) {
        // Binding is recorded here as well as starting. Until then isMyServiceRunning finds
        // nothing.
        if (shadowOf(app).getAllStartedServices().stream().anyMatch(Host::isStreamService)) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, StreamService.class);
            ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            // Replaces the whole list with this one service.
            shadowOf(manager).setServices(Collections.singletonList(info));
        }
    }
}
