/*
 * Turns system media broadcasts into requests to the app's own service, each made explicit with
 * setPackage. Audio becoming noisy sends a pause. A media button press maps to toggle, next,
 * previous, play, pause or close-notification. Any other key code, and every key release, sends
 * nothing.
 */
package com.vn.lorradex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class PlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Audio becoming noisy, such as headphones being unplugged, pauses playback, as the pause
        // key does, so that paused music does not start on the speaker.
        if (intent.getAction().equals("android.media.AUDIO_BECOMING_NOISY")) {
            Intent pause = new Intent();
            pause.setPackage("com.vn.lorradex.app");
            pause.setAction("com.vn.lorradex.app.services.ACTION_PAUSE");
            context.startService(pause);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // The key event is read from the extras under EXTRA_KEY_EVENT and cast to KeyEvent.
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Each button press arrives as a down event and then an up event. Acting only on down
            // sends one request per press.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;
            switch (event.getKeyCode()) {
                // The headset hook key, the single button on a wired headset, shares the
                // play/pause toggle.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    Intent selectData = new Intent();
                    selectData.setPackage("com.vn.lorradex.app");
                    selectData.setAction("com.vn.lorradex.app.services.ACTION_TOGGLE_PLAYBACK");
                    context.startService(selectData);
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_NEXT: {
                    Intent selectData = new Intent();
                    selectData.setPackage("com.vn.lorradex.app");
                    selectData.setAction("com.vn.lorradex.app.services.ACTION_NEXT");
                    context.startService(selectData);
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    Intent selectData = new Intent();
                    selectData.setPackage("com.vn.lorradex.app");
                    selectData.setAction("com.vn.lorradex.app.services.ACTION_PREVIOUS");
                    context.startService(selectData);
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    Intent selectData = new Intent();
                    selectData.setPackage("com.vn.lorradex.app");
                    selectData.setAction("com.vn.lorradex.app.services.ACTION_PLAY");
                    context.startService(selectData);
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    Intent selectData = new Intent();
                    selectData.setPackage("com.vn.lorradex.app");
                    selectData.setAction("com.vn.lorradex.app.services.ACTION_PAUSE");
                    context.startService(selectData);
                    break;
                }
                // The stop key does not send a stop action; it asks the service to close its
                // notification.
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    Intent selectData = new Intent();
                    selectData.setPackage("com.vn.lorradex.app");
                    selectData.setAction("com.vn.lorradex.app.services.ACTION_CLOSE_NOTIFICATION");
                    context.startService(selectData);
                    break;
                }
            }
        }
    }
}
