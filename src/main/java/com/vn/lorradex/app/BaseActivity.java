/*
 * Binds to PlayerService while the screen is in the foreground and, once the bind completes,
 * registers itself with the service as its media event listener and media info receiver. Each
 * resume binds and sends a check-media start request, and each pause unbinds and sends the same
 * request again. Song stop and song selection go to the abstract bottom-bar hooks that subclasses
 * implement, and the other player callbacks are empty defaults that subclasses may override.
 * onStartCount ties the slide transitions chosen in onCreate to those chosen in onStart.
 */
package com.vn.lorradex.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.vn.lorradex.app.controller.MediaEventListener;
import com.vn.lorradex.app.controller.MediaInfo;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.services.PlayerService;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements MediaEventListener, MediaInfo {

    /**
     * Set to 1 on a fresh create and to 2 on a recreate from saved state, and onStart raises 1 to
     * 2. So a fresh create plays the left slide only, and every later start, or the first start
     * after a recreate, plays the right slide.
     */
    protected int onStartCount;

    /**
     * Stays null until onServiceConnected runs and again after a disconnect, so subclasses must
     * check it before use.
     */
    protected PlayerService playerService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while PlayerService hands out a ServiceBinder from its bind.
            PlayerService.ServiceBinder serviceBinder = (PlayerService.ServiceBinder) service;
            playerService = serviceBinder.getService();
            playerService.setMediaEventListener(BaseActivity.this);
            playerService.setMediaInfo(BaseActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStartCount = 0;

        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            onStartCount = 1;
        } else {
            onStartCount = 2;
        }
    }

    protected void setBackgroundColorActionbar(int colorID) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (onStartCount > 1) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        } else if (onStartCount == 1) {
            onStartCount++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unbind in onPause, so each resume and pause cycle holds exactly one
        // binding; BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this, PlayerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        // From Lollipop on, startService rejects implicit intents, so the package is set to make
        // the intent explicit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent("com.vn.lorradex.app.services.ACTION_CHECK_MEDIA"));
        } else {
            Intent it = new Intent();
            it.setPackage("com.vn.lorradex.app");
            it.setAction("com.vn.lorradex.app.services.ACTION_CHECK_MEDIA");
            startService(it);
        }

    }

    @Override
    public void onPause() {
        // Unbinds before super.onPause, matching the bind done after super.onResume.
        unbindService(mServiceConnection);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startService(new Intent("com.vn.lorradex.app.services.ACTION_CHECK_MEDIA"));
        } else {
            Intent it = new Intent();
            it.setPackage("com.vn.lorradex.app");
            it.setAction("com.vn.lorradex.app.services.ACTION_CHECK_MEDIA");
            startService(it);
        }
        super.onPause();
    }

    @Override
    public void onSongStart() {

    }

    @Override
    public void onSongPause() {

    }

    @Override
    public void onSongStop() {
        onHideBottomBar();
    }

    @Override
    public void onSongSelected(Track trackInfo, int position) {
        onShowBottomBar(trackInfo);
    }

    @Override
    public void onSongAddSong(List<Track> listSong) {
    }

    @Override
    public void onLoadingSong() {
    }

    @Override
    public void onLoadedSong(Track trackInfo, int positionStart) {
    }

    @Override
    public void onSongBuffering() {

    }

    @Override
    public void onSongBuffered() {
    }

    @Override
    public void onSongError(String message) {
    }

    public abstract void onShowBottomBar(Track trackInfo);

    public abstract void onHideBottomBar();

    @Override
    public void onCheckMedia(Track currentTrack, MediaPlayer mediaPlayer) {

    }

}
