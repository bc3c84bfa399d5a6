package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the SoundCloud stand-in and the app as the start example does, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    HttpServer stub;
    App app;
    StreamService service;
    MainActivity activity;

    @Before
    public void launch() throws Exception {
        // Port 0 takes a free port. The proxy points there before the app makes any request.
        stub = Host.startStandIn(0);
        app = (App) RuntimeEnvironment.getApplication();
        service = Host.install(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what the activity posted at start and lists the service if it has already been
        // started.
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
        // Gives up after 10 s, checking every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // The app's own threads wait on the clock too, so it moves on as the real one does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idle();
        }
    }

    /** A finger's tap on the middle of the view, sent through the activity's window. */
    void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view's centre in window coordinates: a 100x40 view at (10, 200) is tapped at (60,
        // 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up comes 50 ms after down, well within a tap rather than a long press.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    void search(String keyword) {
        this.<EditText>view(R.id.searchField).setText(keyword);
        view(R.id.searchBtn).performClick();
    }

    /** Waits for the search results and lays them out. */
    RecyclerView results() throws InterruptedException {
        RecyclerView results = view(R.id.searchResults);
        idleUntil(() -> results.getAdapter() != null);
        // A further pass lays out the rows, which getChildAt needs.
        idle();
        return results;
    }

    <T extends View> T view(int id) {
        // Unchecked: a wrong T only fails where the caller uses the view.
        return (T) activity.findViewById(id);
    }
}
