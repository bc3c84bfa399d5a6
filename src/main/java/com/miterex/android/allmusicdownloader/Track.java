package com.miterex.android.allmusicdownloader;

import java.io.Serializable;

/**
 * One SoundCloud track, or a downloaded file (id 0). Search results are chained through
 * nextTrack and prevTrack in result order.
 */
public class Track implements Serializable {

    /**
     * Every downloaded file has id 0, so all of them are equal to each other.
     */
    private int id;
    private String title;
    private String description;
    private String streamUrl;
    private String thumbnailUrl;
    /**
     * Results link both ways, so serializing one track writes the whole chain.
     */
    private Track nextTrack;
    private Track prevTrack;

    public Track(int id, String title, String description, String streamUrl, String thumbnailUrl, Track nextTrack, Track prevTrack) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.streamUrl = streamUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.nextTrack = nextTrack;
        this.prevTrack = prevTrack;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Track getNextTrack() {
        return nextTrack;
    }

    /**
     * Only the next link can change after construction.
     */
    public void setNextTrack(Track nextTrack) {
        this.nextTrack = nextTrack;
    }

    public Track getPrevTrack() {
        return prevTrack;
    }

    // The same SoundCloud track, from whichever search, is equal; App does not restart it.
    @Override
    public boolean equals(Object other) {
        return other instanceof Track && ((Track) other).id == id;
    }

    /**
     * Matches equals: equal ids give equal hashes.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
