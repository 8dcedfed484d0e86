package com.vn.lorradex.app.objects;

import java.util.List;

/**
 * Tracks parsed from a track list. They stay null until a whole list has been parsed.
 */
public class TrackData {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }
}
