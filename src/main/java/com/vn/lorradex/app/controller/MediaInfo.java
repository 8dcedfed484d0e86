/*
 * Callbacks that receive the current Track and the current playback time as an int.
 */
package com.vn.lorradex.app.controller;

import com.vn.lorradex.app.objects.Track;

public interface MediaInfo {
    void getTrack(Track track);

    void songCurrentTime(int currentTime);
}
