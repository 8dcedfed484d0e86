package com.vn.lorradex.app.controller;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the hardware media buttons to the given receiver.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }
}
