/*
 * Checks the first screen after launch: two tabs titled Search and Collection with the first
 * selected, the search field, button and result list present, the progress bar hidden, and
 * currentFragment at 0.
 */
package com.miterex.android.allmusicdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsBothTabsWithTheSearchViews() {
        TabLayout tabs = view(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText().toString());
        assertEquals("Collection", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, view(R.id.searchField).getVisibility());
        assertNotNull(view(R.id.searchBtn));
        assertNotNull(view(R.id.searchResults));
        assertEquals(View.GONE, view(R.id.searchingBar).getVisibility());
        assertEquals(0, activity.currentFragment);
    }
}
