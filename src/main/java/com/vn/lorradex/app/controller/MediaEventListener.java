/*
 * Callbacks for playback events: state changes, buffering, errors, selection and track loading.
 * Each carries the Track, duration, player or song id where the event needs one.
 */
package com.vn.lorradex.app.controller;

import android.media.MediaPlayer;

import com.vn.lorradex.app.objects.Track;

import java.util.List;

public interface MediaEventListener {
    void onSongStart();

    void onSongStop();

    void onSongPause();

    void onLoadedSong(Track track, int totalDuration);

    void onSongAddSong(List<Track> tracks);

    void onSongBuffering();

    void onSongBuffered();

    void onCheckMedia(Track track, MediaPlayer player);

    void onSongError(String song_id);

    void onSongSelected(Track track, int position);

    void onLoadingSong();
}
