/*
 * Builds the ongoing playback notification from a custom RemoteViews layout that shows the current
 * track's title and two buttons that send broadcasts. setPaused and setPlayed only change the
 * stored layout and pause-button intent. They take effect on the next getNotification call, which
 * rebuilds the builder and the views from scratch each time.
 */
package com.miterex.android.allmusicdownloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class PlayingNotification {

    private Context parent;
    private NotificationCompat.Builder nBuilder;
    private RemoteViews remoteView;
    int layout = 0;

    Intent pauseIntent ;
    private Track track;

    public PlayingNotification(Context parent,Track track){
        this.parent = parent;
        this.track = track;
    }
    public Notification getNotification(){
        nBuilder = new NotificationCompat.Builder(parent)
                .setContentTitle("Now Playing")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true);
        // Layout 0 means no state has been chosen yet, so the first build uses the playing layout.
        if(layout == 0) layout = R.layout.playing_notification;

        remoteView = new RemoteViews(parent.getPackageName(), layout);
        setListeners(remoteView);
        nBuilder.setContent(remoteView);
        return nBuilder.build();
    }
    public void setListeners(RemoteViews view){
        if(pauseIntent == null) pauseIntent = new Intent("com.miterex.music.pause");
        // Both PendingIntents use request code 0 but different actions, so the system keeps them
        // apart; with flags 0, an existing one with the same action is reused.
        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(parent, 0, pauseIntent, 0);
        view.setOnClickPendingIntent(R.id.pauseBtn, pausePendingIntent);

        Intent closeIntent = new Intent("com.miterex.music.stopservice");
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(parent, 0, closeIntent, 0);
        view.setOnClickPendingIntent(R.id.removeBtn,stopPendingIntent);

        view.setTextViewText(R.id.notificationTitle,"Now Playing");
        view.setTextViewText(R.id.notificationDesc,track.getTitle());
    }
    public void setPaused(){
        layout = R.layout.paused_notification;
        pauseIntent = new Intent("com.miterex.music.play");
    }
    public void setPlayed(){
        layout = R.layout.playing_notification;
        pauseIntent = new Intent("com.miterex.music.pause");
    }

    public void setTrack(Track track) {
        this.track = track;
    }
}
