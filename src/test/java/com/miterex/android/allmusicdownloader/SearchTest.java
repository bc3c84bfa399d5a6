package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

public class SearchTest extends AppTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String snackbar() {
        return text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Waits for the one download request and checks what it asks for. */
    void assertDownloadRequested(int id, String fileName) throws InterruptedException {
        idleUntil(() -> downloads().getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals("http://api.soundcloud.com/tracks/" + id + "/stream?client_id=" + Utils.CLIENT_ID, request.getUri().toString());
        assertEquals("All Music Downloader", request.getTitle());
        assertEquals("Downloading AC/DC Cover Night", request.getDescription());
        assertTrue(request.getDestination().getPath().endsWith("/AllMusicDownloader/" + fileName));
    }

    @Test
    public void searchListsMatchingTracksWithThumbnails() throws Exception {
        search("drive");
        assertEquals(View.VISIBLE, view(R.id.searchingBar).getVisibility());
        RecyclerView results = results();
        assertEquals(View.GONE, view(R.id.searchingBar).getVisibility());
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Midnight Drive", text(results.getChildAt(0), R.id.trackTitle));
        assertEquals("Drive Home", text(results.getChildAt(1), R.id.trackTitle));
        ImageView thumbnail = (ImageView) results.getChildAt(0).findViewById(R.id.trackThumbnail);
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
        tap(results.getChildAt(0).findViewById(R.id.downloadBtn));
        assertDownloadRequested(104, "AC_DC Cover Night.mp3");
        assertEquals(0, activity.currentFragment);
    }

    @Test
    public void tappingARowOpensTheTrackScreen() throws Exception {
        search("cover");
        RecyclerView results = results();
        tap(results.getChildAt(0));
        assertEquals(1, activity.currentFragment);
        assertEquals("AC/DC Cover Night", activity.getTitle().toString());
        assertEquals("AC/DC Cover Night", this.<TextView>view(R.id.titleView).getText().toString());
        TextView description = view(R.id.descriptionView);
        assertEquals("Rock covers from a Friday show.", description.getText().toString());
        tap(description);
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());
        ImageView artwork = view(R.id.trackImage);
        idleUntil(() -> artwork.getDrawable() instanceof BitmapDrawable);

        tap(view(R.id.downloadTrackBtn));
        assertEquals("Downloading AC/DC Cover Night", snackbar());
        assertDownloadRequested(104, "AC_DC Cover Night.mp3");
    }
}
