/*
 * Plays a chain of tracks through one MediaPlayer and exposes itself to clients in the same
 * process through a binder. A client sets a Track and calls playSong, which prepares the stream
 * asynchronously. onPrepared then starts playback, broadcasts a prepared intent and puts the
 * service in the foreground with a PlayingNotification. The notification's pause, play and stop
 * intents reach the receivers registered here, which drive the same player, while each completion
 * advances along the track's next link. The notification field stays null until the first prepare.
 */
package com.miterex.android.allmusicdownloader;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

public class StreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener{
	
	private MediaPlayer player;
	private final IBinder streamBind = new StreamBinder();
	private Track track;
    private PlayingNotification notification;

    @Override
    public void onCreate() {
        super.onCreate();
        // The player must exist before initMusicPlayer, which attaches this service as its
        // prepared, completion and error listener.
        player = new MediaPlayer();
        initMusicPlayer();

        // Receivers are registered here and unregistered in onDestroy.
        registerReceiver(pauseReceiver , new IntentFilter("com.miterex.music.pause"));
        registerReceiver(playReceiver, new IntentFilter("com.miterex.music.play"));
        registerReceiver(stopServiceReceiver , new IntentFilter("com.miterex.music.stopservice"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(playReceiver);
        unregisterReceiver(stopServiceReceiver);
        super.onDestroy();
    }

	
	public void initMusicPlayer() {
		// A partial wake lock keeps the CPU running while the player plays with the screen off.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
	}

	public StreamService() {
		
	}
	
	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public class StreamBinder extends Binder {
		/**
		 * Returns the outer service itself, so a bound client in this process calls its methods
		 * directly.
		 */
		StreamService getService() {
			return StreamService.this;
		}
	}
	
	public IBinder onBind(Intent intent) {
		return streamBind;
	}

	public boolean onUnbind(Intent intent) {
		player.stop();
		player.release();
		// Returning false means onRebind is not called when a client binds again.
		return false;
	}
	
	public void playSong() {	
    	try {
    		// reset returns the player to the idle state, the only state in which setDataSource is
    		// accepted, so a track that is already playing or prepared can be replaced.
    		player.reset();
            Log.d("Soundcloud", "Preparing Player , Stream: " + track.getStreamUrl());
    		player.setDataSource(track.getStreamUrl() + "?client_id=" + Utils.CLIENT_ID);
			// Returns at once; playback begins in onPrepared, so getDur and getPosn only describe
			// this track after that.
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
		// Advances only when the player reports a position above zero; otherwise the completion is
		// ignored and the chain stops here.
		if(player.getCurrentPosition() > 0) {
			mp.reset();
			playNext();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		// Returning false makes MediaPlayer call onCompletion afterwards, where the position check
		// decides whether to move on.
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onPrepared(MediaPlayer mp) {	
		mp.start();
		// TrackFragment listens for this action and shows its controller.
		sendBroadcast(new Intent("com.miterex.music.prepared"));
        // A new notification is built on every prepare, so it carries the track that just started.
        notification = new PlayingNotification(this, track);
        // Each call with the same id replaces the shown notification rather than adding another.
        startForeground(4401, notification.getNotification());
	}
	
	public int getPosn() {
		return player.getCurrentPosition();
	}
	
	public int getDur() {
		return player.getDuration();
	}
	
	public boolean isPlaying() {
		return player.isPlaying();
	}
	
	public void pausePlayer() {
		player.pause();
	}
	
	public void seek(int posn) {
		player.seekTo(posn);
	}
	
	public void go() {
		player.start();
	}
	
	/**
	 * Does nothing at the head of the chain. Before the first onPrepared there is no notification
	 * to update; onPrepared makes one for the track then.
	 */
	public void playPrev() {
        if(track.getPrevTrack() != null) {
            setTrack(track.getPrevTrack());
            playSong();
            if(notification != null) {
                notification.setTrack(track);
                startForeground(4401, notification.getNotification());
            }
        }
	}
	
	public void playNext() {
        if(track.getNextTrack() != null) {
            setTrack(track.getNextTrack());
            playSong();
            if(notification != null) {
                notification.setTrack(track);
                startForeground(4401, notification.getNotification());
            }
        }
	}

    /**
     * Keeps the notification's play and pause state in step with the player. Before the first
     * onPrepared there is none to update.
     */
    public void updateNotification(boolean paused) {
        if(notification == null) return;
        if(paused)
            notification.setPaused();
        else
            notification.setPlayed();
        startForeground(4401, notification.getNotification());
    }

    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            notification.setPaused();
            pausePlayer();
            startForeground(4401, notification.getNotification());
            // Reuses the prepared action so the fragment's controller is shown again with the new
            // state.
            sendBroadcast(new Intent("com.miterex.music.prepared"));
        }

    };

    BroadcastReceiver playReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            notification.setPlayed();
            go();
            startForeground(4401, notification.getNotification());
            sendBroadcast(new Intent("com.miterex.music.prepared"));
        }

    };

    BroadcastReceiver stopServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Soundcloud", "Service Stopping");
            player.stop();
            // true also removes the notification; stopSelf then ends the service once no client
            // stays bound.
            stopForeground(true);
            stopSelf();
        }

    };

}
