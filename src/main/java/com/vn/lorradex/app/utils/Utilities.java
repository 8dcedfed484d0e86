package com.vn.lorradex.app.utils;

/**
 * Time labels and progress for the player screens.
 */
public class Utilities {

    /**
     * Gives "m:ss", or "h:mm:ss" from one hour on: 125000 ms gives "2:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        String timer = hours > 0 ? hours + ":" + String.format("%02d", minutes) : String.valueOf(minutes);
        return timer + ":" + String.format("%02d", seconds);
    }

    /**
     * Share of the song played, 0 to 100. An empty song (total and position 0) gives 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        return (int) ((double) currentDuration / totalDuration * 100);
    }
}
