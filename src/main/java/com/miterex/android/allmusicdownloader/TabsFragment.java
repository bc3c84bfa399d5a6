/*
 * Builds the two-page tab screen: a ViewPager fed by a FragmentPagerAdapter over a fixed array of
 * a search page and a collection page, and a TabLayout titled from string resources. The
 * collection page is kept in a local variable so the tab listener can call its refresh when tab 1
 * is selected. fragments and titles must keep the same length and order, because getItem and
 * getPageTitle index both by position.
 */
package com.miterex.android.allmusicdownloader;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Search and Collection tabs. Their fragments live in the child fragment manager, so the
 * tabs can be replaced by a track screen and swapped back in.
 */
public class TabsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tabs, container, false);
        final CollectionFragment collectionFragment = new CollectionFragment();
        // Index 1 must stay the collection page, to match the position check in onTabSelected.
        final Fragment[] fragments = {new SearchFragment(), collectionFragment};
        final int[] titles = {R.string.search_tab, R.string.collection_tab};

        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });

        TabLayout tabs = (TabLayout) root.findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page, each titled by getPageTitle, so the
        // listener below sees positions 0 and 1.
        tabs.setupWithViewPager(pager);
        // Songs downloaded meanwhile show when the Collection tab is selected.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of selection refreshes; reselecting tab 1 does not.
                if (tab.getPosition() == 1) collectionFragment.refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return root;
    }
}
