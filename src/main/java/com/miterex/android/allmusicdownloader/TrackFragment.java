/*
 * Shows one track's artwork, title and description, starts streaming it through the app's bound
 * StreamService and lets the user download it. A MusicController anchored to the layout acts on
 * the service through this fragment's MediaPlayerControl methods, and its previous and next
 * buttons walk the track chain. The controller is shown when the service broadcasts its prepared
 * action, which the fragment receives only between onResume and onPause. A download click queues
 * the file through Utils and shows an interstitial ad if one has loaded.
 */
package com.miterex.android.allmusicdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

public class TrackFragment extends Fragment implements MediaController.MediaPlayerControl {

    Track track;
    Utils utils;
    private MusicController controller;
    private boolean paused = false, playbackPaused = false;
    App app;
    InterstitialAd mInterstitialAd;

    TextView titleView, descriptionView;
    Button downloadBtn;
    LinearLayout mainContainer;
    ImageView trackImg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument bundle must hold a Track under the key track.
        track = (Track) getArguments().get("track");
        utils = MainActivity.utils;

        app = App.getInstance();
        // Streaming starts when the fragment is created, before any view exists.
        app.startStream(track);

    }


    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_track, container, false);


        mainContainer = (LinearLayout) root.findViewById(R.id.mainContainer);
        trackImg = (ImageView) root.findViewById(R.id.trackImage);

        // Every occurrence of large in the URL becomes t500x500; for example a name ending in
        // -large.jpg loads as -t500x500.jpg.
        String imageUrl = track.getThumbnailUrl().replace("large" , "t500x500");
        Picasso.with(getActivity()).load(imageUrl).into(trackImg);

        getActivity().setTitle(track.getTitle());
        // Must run after mainContainer is found, because the controller anchors to it.
        setController();

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_download_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later download click can show
                // one.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

        titleView = (TextView) root.findViewById(R.id.titleView);
        titleView.setText(track.getTitle());

        descriptionView = (TextView) root.findViewById(R.id.descriptionView);
        descriptionView.setText(track.getDescription());
        descriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping lifts the line limit and drops the ellipsis so the whole description
                // shows; nothing collapses it again.
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                descriptionView.setEllipsize(null);
            }
        });

        downloadBtn = (Button) root.findViewById(R.id.downloadTrackBtn);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                utils.downloadSong(track);
                Snackbar.make(downloadBtn, "Downloading " + track.getTitle(), Snackbar.LENGTH_LONG).show();
                // The download is queued first, so it proceeds whether or not an ad is ready.
                if(mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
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

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(preparedReceiver, new IntentFilter("com.miterex.music.prepared"));
        // The controller is shown again only while StreamService is running, so returning to this
        // screen after the service stopped leaves it hidden.
        if(controller != null && MainActivity.isMyServiceRunning(getActivity(), StreamService.class)) {
            if(! controller.isShowing())
                controller.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; prepared broadcasts sent while the fragment is
        // paused are not received.
        getActivity().unregisterReceiver(preparedReceiver);
        if(controller.isShowing())
            controller.hideForAWhile();
    }



    BroadcastReceiver preparedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Soundcloud", "Prepared");
            controller.show();
        }

    };

    @Override
    public void start() {
        app.musicSrv.go();
        app.musicSrv.updateNotification(false);
    }

    @Override
    public void pause() {
        // Marks that the user paused, so the next previous or next action rebuilds the controller.
        playbackPaused = true;
        app.musicSrv.pausePlayer();
        app.musicSrv.updateNotification(true);
    }

    @Override
    public int getDuration() {
        // Returns 0 unless the service is bound and currently playing; getCurrentPosition follows
        // the same rule.
        return (app.musicSrv!=null && app.musicBound && app.musicSrv.isPlaying()) ? app.musicSrv.getDur() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return (app.musicSrv!=null && app.musicBound && app.musicSrv.isPlaying()) ? app.musicSrv.getPosn() : 0;
    }

    @Override
    public void seekTo(int pos) {
        app.musicSrv.seek(pos);
    }

    @Override
    public boolean isPlaying() {
        return (app.musicSrv!=null && app.musicBound) ? app.musicSrv.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    private void setController(){
        controller = new MusicController(getActivity());
        // The first listener is wired to playNext and the second to playPrev.
        controller.setPrevNextListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrev();
            }
        });
        controller.setMediaPlayer(this);
        controller.setAnchorView(mainContainer);
        controller.setEnabled(true);
    }

    private void playNext(){
        app.musicSrv.playNext();
        if(playbackPaused){
            setController();
            playbackPaused=false;
        }
        // A timeout of 0 keeps the controller visible until it is hidden explicitly.
        controller.show(0);
    }

    private void playPrev(){

        app.musicSrv.playPrev();
        if(playbackPaused){
            setController();
            playbackPaused=false;
        }
        controller.show(0);
    }

}
