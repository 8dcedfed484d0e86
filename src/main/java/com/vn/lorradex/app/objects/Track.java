/*
 * Carries one song as a plain bean with its title, artwork and stream addresses, length and play
 * count. Its id and description can be set but have no getter.
 */
package com.vn.lorradex.app.objects;

/**
 * One song of a track list. The duration is in milliseconds.
 */
public class Track {
    private String title;
    private int id;
    private String artwork_url;
    private String stream_url;
    private int duration;
    private String description;
    /**
     * BrowseTest expects this count, for example 1520, in a song row's artist text, and the
     * unknown text when a track has none.
     */
    private int playback_count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArtwork_url() {
        return artwork_url;
    }

    public void setArtwork_url(String artwork_url) {
        this.artwork_url = artwork_url;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPlayback_count() {
        return playback_count;
    }

    public void setPlayback_count(int playback_count) {
        this.playback_count = playback_count;
    }
}
