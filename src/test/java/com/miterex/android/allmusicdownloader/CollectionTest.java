/*
 * Checks the Collection tab against files placed in the AllMusicDownloader folder of external
 * storage. Only .mp3 files are listed, titled without the extension, with no download button and
 * the default music thumbnail. A file added after launch shows once the tab is selected, and a tap
 * on a row starts a view intent for the file as audio.
 */
package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class CollectionTest extends AppTest {

    File song(String name) throws Exception {
        // createNewFile fails when the parent directory is missing, so the folder must already
        // exist.
        File file = new File(Environment.getExternalStorageDirectory(), "AllMusicDownloader/" + name);
        file.createNewFile();
        return file;
    }

    RecyclerView collection() {
        RecyclerView list = view(R.id.collectionList);
        // Idling lets pending adapter updates and layout run before the list is read.
        idle();
        return list;
    }

    /** A swipe to the Collection tab, which selects it. */
    void swipeToCollectionTab() {
        // With smoothScroll false the pager jumps to page 1 at once; TabLayout follows and selects
        // tab 1, which fires the refresh listener.
        this.<ViewPager>view(R.id.pager).setCurrentItem(1, false);
        idle();
    }

    @Test
    public void listsTheMp3FilesOfTheDownloadFolder() throws Exception {
        // The launched activity found no songs, so the empty view shows.
        assertEquals(View.VISIBLE, view(R.id.noContentView).getVisibility());

        song("Old Song.mp3");
        song("cover.jpg");
        // A fresh activity reads the folder after the files exist; view() then searches this new
        // activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = collection();
        // cover.jpg is not an mp3, so only 1 row is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Old Song", SearchTest.text(row, R.id.trackTitle));
        assertEquals(View.GONE, row.findViewById(R.id.downloadBtn).getVisibility());
        ImageView thumbnail = (ImageView) row.findViewById(R.id.trackThumbnail);
        assertEquals(R.drawable.music, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.noContentView).getVisibility());
    }

    @Test
    public void selectingTheTabShowsSongsDownloadedMeanwhile() throws Exception {
        song("New Song.mp3");
        // The list was filled at launch, before the file existed, so it stays at 0 until the tab
        // is selected.
        assertEquals(0, collection().getAdapter().getItemCount());
        swipeToCollectionTab();
        assertEquals(1, collection().getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.noContentView).getVisibility());
    }

    @Test
    public void tappingASongOpensItInAPlayer() throws Exception {
        File file = song("Old Song.mp3");
        swipeToCollectionTab();
        // The row is tapped through the window so that RecyclerItemClickListener handles it.
        tap(collection().getChildAt(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertEquals("audio/*", intent.getType());
    }
}
