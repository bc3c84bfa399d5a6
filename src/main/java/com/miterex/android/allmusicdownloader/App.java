/*
 * Holds the app-wide singleton and owns playback through StreamService. The first startStream call
 * stores the track, binds to the service with auto-create and also starts it, so the service can
 * outlive the binding. When the connection arrives, the stored track is handed over and played.
 * Later calls reuse the bound service and restart playback only when the track differs.
 */
package com.miterex.android.allmusicdownloader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class App extends Application {

    private static App application;

    public static App getInstance() {
        return App.application;
    }
	StreamService musicSrv;
	private Intent playIntent;
	boolean musicBound=false;
	private Track track;
	@Override
	public void onCreate() {
		super.onCreate();
        application = this;
	}

	private ServiceConnection streamConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			StreamService.StreamBinder binder = (StreamService.StreamBinder)service;
			musicSrv = binder.getService();
			musicSrv.setTrack(track);
            Log.d("Soundcloud", "Track set");
            musicSrv.playSong();
			musicBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicBound = false;
		}
	};
	public void startStream(Track newTrack) {
		track = newTrack;
        if(playIntent==null){
			playIntent = new Intent(this, StreamService.class);
			bindService(playIntent, streamConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}
        // Until binding completes, onServiceConnected plays the track stored above.
        else if(musicSrv != null && MainActivity.isMyServiceRunning(this,StreamService.class)) {
            // equals decides whether this is a new song; an equal track leaves the current
            // playback untouched.
            if (!musicSrv.getTrack().equals(newTrack)) {
               musicSrv.setTrack(newTrack);
                musicSrv.playSong();
            }
        }
	}
}
