/*
 * Runs a text search through the shared Utils instance, lists the results and opens a
 * TrackFragment for a tapped result. The search button hides the keyboard, shows the progress bar
 * and calls Utils.searchTracks. Results come back through the UtilsListener registered in
 * onCreateView, which hides the bar and either swaps in a new SearchAdapter or reports a
 * connection error. The fragment also owns an interstitial ad that the adapter shows after a
 * download and that is reloaded each time it is closed.
 */
package com.miterex.android.allmusicdownloader;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;

public class SearchFragment extends Fragment {
    RecyclerView searchResults;
    ImageButton searchBtn;
    EditText searchField;
    ProgressBar searchingBar;
    Utils utils = MainActivity.utils;
    InterstitialAd mInterstitialAd;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search,container,false);
        searchField = (EditText) root.findViewById(R.id.searchField);
        searchBtn = (ImageButton) root.findViewById(R.id.searchBtn);
        searchResults = (RecyclerView) root.findViewById(R.id.searchResults);
        searchingBar = (ProgressBar) root.findViewById(R.id.searchingBar);
        mInterstitialAd = new InterstitialAd(getActivity());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_download_id));

        // Requesting a new ad on close keeps one loaded for the next download, since an
        // interstitial can only be shown once.
        mInterstitialAd.setAdListener(new AdListener(){
        @Override
        public void onAdClosed() {
        requestNewInterstitial();
    }
        });
        requestNewInterstitial();

        searchResults.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Added once: each search only swaps the adapter whose tracks a tap opens.
        searchResults.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), searchResults, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        MainActivity activity = (MainActivity) getActivity();
                        // Marks the track screen as open, so MusicController's Back handling
                        // returns to the tabs.
                        activity.currentFragment = 1;
                        TrackFragment fragment = new TrackFragment();
                        Bundle bundle = new Bundle();
                        // The track is passed as a Serializable in the fragment arguments, so
                        // Track has to implement Serializable.
                        bundle.putSerializable("track", ((SearchAdapter) searchResults.getAdapter()).tracks.get(position));
                        fragment.setArguments(bundle);
                        activity.replaceFragment(fragment);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchResults.getWindowToken(),0);
                    searchingBar.setVisibility(View.VISIBLE);
                    // An IOException from searchTracks is only printed to the log.
                    utils.searchTracks(searchField.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // The width is read once and captured for every adapter the listener builds.
        final double width = utils.getWidth();
        // The listener is set on the Utils instance shared through MainActivity, so results from
        // searchTracks arrive here.
        utils.setListener(new Utils.UtilsListener() {
            @Override
            public void searchListener(final ArrayList<Track> tracks) {
                searchingBar.setVisibility(View.GONE);
                // A null list counts as a failed request; an empty list still replaces the adapter
                // and shows no rows.
                if(tracks != null) {
                    searchResults.setAdapter(new SearchAdapter(getActivity(), tracks, utils, width, mInterstitialAd));
                }
                else{
                    Snackbar.make(searchResults,"No Internet Connection.",Snackbar.LENGTH_LONG).show();
                }
            }
        });
        return root;
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
