/*
 * Binds a list of Track objects to rows that show a rounded thumbnail, a title and a download
 * button. Both the search results and the downloaded collection use it, and rows for tracks with
 * id 0 lose the download button. Tapping download asks Utils to fetch the track, then shows the
 * interstitial if one has finished loading.
 */
package com.miterex.android.allmusicdownloader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter
        extends RecyclerView.Adapter<SearchAdapter.TrackViewHolder> {
    ArrayList<Track> tracks;
    Context context;
    Utils utils;
    double width;
    InterstitialAd mInterstitialAd;
    public SearchAdapter(Context context,List<Track> objects,Utils utils,double width,InterstitialAd mInterstitialAd) {
        super();
        this.context = context;
        // The list must really be an ArrayList or this cast throws ClassCastException; it is kept
        // by reference.
        tracks = (ArrayList<Track>) objects;
        this.utils = utils;
        this.width = width;
        this.mInterstitialAd = mInterstitialAd;
    }
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        ImageView trackThumbnail;
        TextView trackTitle;
        ImageButton downloadBtn;
        TrackViewHolder(View searchView) {
            super(searchView);
            trackThumbnail = (ImageView)searchView.findViewById(R.id.trackThumbnail);
            trackTitle = (TextView)searchView.findViewById(R.id.trackTitle);
            downloadBtn = (ImageButton) searchView.findViewById(R.id.downloadBtn);
        }
    }
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v =  LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_result, viewGroup, false);
        return new TrackViewHolder(v);
    }
    @Override
    public void onBindViewHolder(TrackViewHolder trackViewHolder, int i) {
        final Track track = tracks.get(i);
        // Thumbnails are square and a quarter of the width; e.g. a width of 1080 gives 270 by 270.
        trackViewHolder.trackThumbnail.getLayoutParams().width = (int) (width/4);
        trackViewHolder.trackThumbnail.getLayoutParams().height = (int) (width/4);
        trackViewHolder.trackThumbnail.requestLayout();
        try{
            Picasso.with(context).load(track.getThumbnailUrl()).transform(new RoundedTransformation(30, 5)).fit().into(trackViewHolder.trackThumbnail);
        }
        catch(Exception e){
            // If the Picasso call throws, the box shrinks to a seventh of the width (154 for 1080)
            // and the bundled music icon is shown instead.
            trackViewHolder.trackThumbnail.getLayoutParams().width = (int) (width/7);
            trackViewHolder.trackThumbnail.getLayoutParams().height = (int) (width/7);
            trackViewHolder.trackThumbnail.requestLayout();
            trackViewHolder.trackThumbnail.setImageResource(R.drawable.music);
        }
        String title = track.getTitle();
        if(title.endsWith(".mp3"))
        {
            // replace removes every occurrence of .mp3, not only the trailing one.
            title = title.replace(".mp3","");
        }
        if(track.getId() == 0) trackViewHolder.downloadBtn.setVisibility(View.GONE);
        trackViewHolder.trackTitle.setText(title);
        trackViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.downloadSong(track);
                // mInterstitialAd is dereferenced here, so it must be non-null for any track whose
                // button is visible.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return tracks.size();
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
