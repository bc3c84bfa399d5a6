package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends AppTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String snackbar() {
        // The snackbar's text view is found in the decor view by the design library's id; it is
        // absent until a snackbar shows.
        return text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Waits for the one download request and checks it asks for AC/DC Cover Night, slash replaced. */
    void assertCoverNightDownloadRequested() throws InterruptedException {
        // The request comes after the app's background work, so the test waits until exactly one
        // has been made.
        idleUntil(() -> downloads().getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("http://api.soundcloud.com/tracks/104/stream?client_id=" + Utils.CLIENT_ID, request.getUri().toString());
        assertEquals("All Music Downloader", request.getTitle());
        assertEquals("Downloading AC/DC Cover Night", request.getDescription());
        // The slash in the title becomes an underscore in the file name, so AC/DC gives AC_DC and
        // the path gains no extra folder.
        assertTrue(request.getDestination().getPath().endsWith("/AllMusicDownloader/AC_DC Cover Night.mp3"));
    }

    @Test
    public void searchListsMatchingTracksWithThumbnails() throws Exception {
        search("drive");
        // The bar shows right after the click, before any result arrives.
        assertEquals(View.VISIBLE, view(R.id.searchingBar).getVisibility());
        RecyclerView results = results();
        assertEquals(View.GONE, view(R.id.searchingBar).getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Midnight Drive", text(results.getChildAt(0), R.id.trackTitle));
        assertEquals("Drive Home", text(results.getChildAt(1), R.id.trackTitle));
        ImageView thumbnail = (ImageView) results.getChildAt(0).findViewById(R.id.trackThumbnail);
        // The thumbnail loads asynchronously, so the test waits for a bitmap rather than checking
        // once.
        idleUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void searchWithTheServerDownSaysNoConnection() throws Exception {
        stub.stop(0);
        search("drive");
        idleUntil(() -> activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("No Internet Connection.", snackbar());
    }

    @Test
    public void downloadButtonOfARowEnqueuesTheTrack() throws Exception {
        search("cover");
        RecyclerView results = results();
        // Tapping the button inside the row, not the row itself, must enqueue the download and
        // leave the tabs showing, so currentFragment stays 0.
        tap(results.getChildAt(0).findViewById(R.id.downloadBtn));
        assertCoverNightDownloadRequested();
        assertEquals(0, activity.currentFragment);
    }

    @Test
    public void aDownloadThatCannotReachTheServerSaysSoAndEnqueuesNothing() throws Exception {
        stub.stop(0);
        String stream = "http://localhost:" + stub.getAddress().getPort() + "/tracks/104/stream";
        MainActivity.utils.downloadSong(new Track(104, "Cover Night", "", stream, "", null, null));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to retrieve web page. URL may be invalid.", ShadowToast.getTextOfLatestToast());
        // The failure shows a toast, and no request reaches DownloadManager.
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void tappingARowOpensTheTrackScreen() throws Exception {
        search("cover");
        RecyclerView results = results();
        tap(results.getChildAt(0));
        assertEquals(1, activity.currentFragment);
        // Opening a track also sets the activity title to the track's title.
        assertEquals("AC/DC Cover Night", activity.getTitle().toString());
        assertEquals("AC/DC Cover Night", this.<TextView>view(R.id.titleView).getText().toString());
        TextView description = view(R.id.descriptionView);
        assertEquals("Rock covers from a Friday show.", description.getText().toString());
        // A tap on the description expands it to an unlimited number of lines.
        tap(description);
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        ImageView artwork = view(R.id.trackImage);
        idleUntil(() -> artwork.getDrawable() instanceof BitmapDrawable);

        tap(view(R.id.downloadTrackBtn));
        // The snackbar shows on the tap, before the request itself is checked.
        assertEquals("Downloading AC/DC Cover Night", snackbar());
        assertCoverNightDownloadRequested();
    }

    @Test
    public void aTapAfterASecondSearchOpensItsTrackOnce() throws Exception {
        List<String> opened = new ArrayList<>();
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle savedInstanceState) {
                // Records every TrackFragment created, so a tap that opens a track twice, or opens
                // one from the first search, shows up in the list.
                if (fragment instanceof TrackFragment) opened.add(((TrackFragment) fragment).track.getTitle());
            }
        }, false);
        search("drive");
        results();
        search("cover");
        RecyclerView results = results();
        // Waits until the adapter holds the single cover result that replaces the two drive
        // results; the tap must then open AC/DC Cover Night exactly once.
        idleUntil(() -> results.getAdapter().getItemCount() == 1);
        tap(results.getChildAt(0));
        assertEquals(Arrays.asList("AC/DC Cover Night"), opened);
    }

    @Test
    public void resultsAreChainedInOrderAndFallBackToTheAvatar() throws Exception {
        // The first track has a null artwork_url, so its thumbnail falls back to user.avatar_url;
        // the second keeps its own artwork.
        List<Track> tracks = MainActivity.utils.parseSearchJson("["
                + "{\"id\":1,\"title\":\"A\",\"description\":\"\",\"stream_url\":\"s1\",\"artwork_url\":null,\"user\":{\"avatar_url\":\"avatar1\"}},"
                + "{\"id\":2,\"title\":\"B\",\"description\":\"\",\"stream_url\":\"s2\",\"artwork_url\":\"art2\",\"user\":{\"avatar_url\":\"avatar2\"}}]");
        assertEquals("avatar1", tracks.get(0).getThumbnailUrl());
        assertEquals("art2", tracks.get(1).getThumbnailUrl());
        // The chain ends in null at both the start and the end.
        assertNull(tracks.get(0).getPrevTrack());
        assertSame(tracks.get(1), tracks.get(0).getNextTrack());
        assertSame(tracks.get(0), tracks.get(1).getPrevTrack());
        assertNull(tracks.get(1).getNextTrack());
    }
}
