/*
 * Drives playback end to end through the UI and StreamService: a search for drive, a tap on a
 * result row, then the media controller, key events and notification buttons. The controller is
 * read from TrackFragment's private field, and the MediaPlayer from the service's, with
 * ReflectionHelpers. Time is moved on with the main looper's idleFor. Host gives each stream a
 * length of 30000 ms, so the end of a track is reached by playing TRACK_MS plus a margin.
 */
package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class PlaybackTest extends AppTest {

    TrackFragment fragment;
    MusicController controller;

    /** Searches "drive" (Midnight Drive, then Drive Home) and opens the row's track. */
    void open(int row) throws InterruptedException {
        pick(row);
        // 200 ms of looper time lets the player finish preparing and start.
        play(200);
    }

    /** Taps the row: its track is bound to the service and still preparing. */
    void pick(int row) throws InterruptedException {
        search("drive");
        tap(results().getChildAt(row));
        // After the tap, R.id.container holds the track screen, so it is read from the activity's
        // fragment manager.
        fragment = (TrackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        controller = ReflectionHelpers.getField(fragment, "controller");
    }

    void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    ShadowMediaPlayer player() {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "player"));
    }

    void assertPlaying(int id, String title) {
        assertEquals(title, service.getTrack().getTitle());
        // Each check must pass: the service's track title, the player's stream source for that id,
        // the playing state and the notification text.
        assertEquals(DataSource.toDataSource("http://api.soundcloud.com/tracks/" + id + "/stream?client_id=" + Utils.CLIENT_ID), player().getDataSource());
        assertTrue(service.isPlaying());
        assertEquals(title, ((TextView) notification().findViewById(R.id.notificationDesc)).getText().toString());
    }

    /** Robolectric records bindService beside startService: one of each is 2. */
    long streamServiceStarts() {
        return shadowOf(app).getAllStartedServices().stream().filter(Host::isStreamService).count();
    }

    View notification() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // contentView is inflated against the app so the test can read the notification's text and
        // press its buttons.
        return notification.contentView.apply(app, null);
    }

    int notificationLayout() {
        return shadowOf(service).getLastForegroundNotification().contentView.getLayoutId();
    }

    void press(int keyCode) {
        // Both halves of a key press are sent, as a real key would send them.
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        controller.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    void click(String controllerButton) {
        // MediaController's buttons carry framework ids such as prev and next, looked up by name
        // in the android package.
        controller.findViewById(Resources.getSystem().getIdentifier(controllerButton, "id", "android")).performClick();
        play(200);
    }

    @Test
    public void openingATrackStreamsItInTheForeground() throws Exception {
        open(0);
        // 2 means one bindService and one startService, as streamServiceStarts counts them.
        assertEquals(2, streamServiceStarts());
        assertPlaying(101, "Midnight Drive");
        assertEquals(R.layout.playing_notification, notificationLayout());
        assertEquals("Now Playing", ((TextView) notification().findViewById(R.id.notificationTitle)).getText().toString());
        assertTrue(controller.isShowing());
    }

    @Test
    public void anotherTrackSwitchesAndTheSameTrackGoesOn() throws Exception {
        open(0);
        play(5000);
        press(KeyEvent.KEYCODE_BACK);
        // Reopening the same track keeps the position past 5000 ms, which shows the service did
        // not restart it.
        open(0);
        assertTrue(service.getPosn() >= 5000);
        press(KeyEvent.KEYCODE_BACK);
        open(1);
        assertPlaying(105, "Drive Home");
        assertTrue(service.getPosn() < 5000);
        // Still 2 after three opens, so the service was not started again.
        assertEquals(2, streamServiceStarts());
    }

    @Test
    public void controllerPausesPlaysAndSeeks() throws Exception {
        open(0);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        assertEquals(R.layout.paused_notification, notificationLayout());
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        assertEquals(R.layout.playing_notification, notificationLayout());
        // The seek goes through the fragment and reads back from the service as exactly 12000.
        fragment.seekTo(12000);
        idle();
        assertEquals(12000, service.getPosn());
    }

    @Test
    public void nextAndPrevWalkTheResultsAndAFinishedTrackAdvances() throws Exception {
        open(0);
        // prev on the first result stays on Midnight Drive, and next on the last result stays on
        // Drive Home.
        click("prev");
        assertPlaying(101, "Midnight Drive");
        click("next");
        assertPlaying(105, "Drive Home");
        click("next");
        assertPlaying(105, "Drive Home");
        click("prev");
        assertPlaying(101, "Midnight Drive");

        // Playing past the 30000 ms length moves on to the next result; past the last result,
        // playback stops on that result.
        play(Host.TRACK_MS + 200);
        assertPlaying(105, "Drive Home");
        play(Host.TRACK_MS + 200);
        assertEquals("Drive Home", service.getTrack().getTitle());
        assertFalse(service.isPlaying());
    }

    @Test
    public void aSecondTrackPickedBeforeTheServiceIsBoundPlays() throws Exception {
        search("drive");
        List<Track> tracks = ((SearchAdapter) results().getAdapter()).tracks;
        app.startStream(tracks.get(0));
        // The service is listed as running between the two picks, while the main looper has not
        // yet run the bind, so the second pick comes before binding completes.
        Host.listRunning(app);
        app.startStream(tracks.get(1));
        play(200);
        assertPlaying(105, "Drive Home");
    }

    @Test
    public void nextBeforeTheFirstTrackIsPreparedPlaysTheNext() throws Exception {
        pick(0);
        // pick does not advance time, so next is clicked while the first track is still preparing.
        click("next");
        assertPlaying(105, "Drive Home");
    }

    @Test
    public void notificationButtonsPausePlayAndStop() throws Exception {
        open(0);
        // notification() inflates a fresh view each time, so the button is found again after every
        // layout change; the same button toggles pause and play.
        notification().findViewById(R.id.pauseBtn).performClick();
        idle();
        assertFalse(service.isPlaying());
        assertEquals(R.layout.paused_notification, notificationLayout());
        notification().findViewById(R.id.pauseBtn).performClick();
        idle();
        assertTrue(service.isPlaying());
        assertEquals(R.layout.playing_notification, notificationLayout());
        notification().findViewById(R.id.removeBtn).performClick();
        idle();
        assertFalse(service.isPlaying());
        // The remove button stops playback, the service itself and its foreground state.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void backKeyReturnsToTheTabsThenLeaves() throws Exception {
        open(0);
        assertEquals(1, activity.currentFragment);
        // The first back press returns to the tabs, and the second finishes the activity.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(0, activity.currentFragment);
        assertTrue(view(R.id.tabs).isShown());
        assertFalse(activity.isFinishing());
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
