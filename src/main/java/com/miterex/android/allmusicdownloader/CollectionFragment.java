/*
 * Lists the MP3 files found in the download folder on external storage and opens a tapped file in
 * whatever app handles audio. listSongs turns each .mp3 file name into a Track with id 0 and only
 * a title, which SearchAdapter renders without a download button. onCreateView builds the list
 * once, and refresh rescans the same folder path and swaps in a new adapter.
 */
package com.miterex.android.allmusicdownloader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class CollectionFragment extends Fragment {
    RecyclerView collectionList;
    Utils utils = MainActivity.utils;
    ArrayList<Track> tracks;
    TextView noContent;
    double width;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collection,container,false);
        collectionList = (RecyclerView) root.findViewById(R.id.collectionList);
        collectionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        width = utils.getWidth();
        noContent = (TextView) root.findViewById(R.id.noContentView);
        tracks = listSongs(new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getResources().getString(R.string.downloadFolder)));
        // No interstitial is passed; the id-0 tracks built here make the adapter hide the download
        // button that would show one.
        collectionList.setAdapter(new SearchAdapter(getActivity(),tracks,utils,width,null));
        // Only turns the empty message on here; refresh also turns it off once files appear.
        if(tracks.size()==0) noContent.setVisibility(View.VISIBLE);


        collectionList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),collectionList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // Rebuilds the path from the title, which for these tracks is the full file name
                // with its extension, e.g. song.mp3 becomes the download folder path plus
                // /song.mp3.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getResources().getString(R.string.downloadFolder) + "/" + tracks.get(position).getTitle());
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            }

            @Override public void onItemLongClick(View view, int position) {
            }
        })
        );



        return root;
    }
    /**
     * Scans only the direct children of dir, in the order listFiles returns them, and keeps names
     * ending in .mp3; the check is case-sensitive, so .MP3 is skipped.
     */
    public ArrayList<Track> listSongs(File dir){
        ArrayList<Track> tracks = new ArrayList<>();
        File[] file = dir.listFiles();
        // the download folder may not exist yet
        if (file == null) return tracks;
        Log.d("Soundcloud","Size: "+ file.length);
        for(int i=0;i < file.length;i++)
        {
            File song = file[i];
            if (song.getName().endsWith(".mp3"))
            {
                Track track = new Track(0,song.getName(),"","","",null,null);
                tracks.add(track);
            }
            Log.d("Files", "FileName:" + file[i].getName());
        }
        return tracks;
    }
    public void refresh(){
        Log.d("Soundcloud","Refreshing collection");
        tracks = listSongs(new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getResources().getString(R.string.downloadFolder)));
        collectionList.setAdapter(new SearchAdapter(getActivity(),tracks,utils,width,null));
        noContent.setVisibility(tracks.size()==0 ? View.VISIBLE : View.GONE);
    }
}
