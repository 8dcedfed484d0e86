/*
 * Runs music playback as an Android service. Commands arrive as intents in onStartCommand,
 * including the notification buttons, or as direct calls from clients that bind and register a
 * listener. Picking a track starts a worker thread that holds the service monitor while it
 * releases the old MediaPlayer, builds a new one for the track's stream URL and prepares it
 * asynchronously. onPrepared then starts playback and moves the service to the foreground with a
 * custom notification. Command handlers, the worker and the player callbacks share the track list,
 * index, current track and playing flag, and a phone-state listener pauses playback during calls.
 */
package com.vn.lorradex.app.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.vn.lorradex.app.MainActivity;
import com.vn.lorradex.app.R;
import com.vn.lorradex.app.controller.MediaButtonHelper;
import com.vn.lorradex.app.controller.MediaEventListener;
import com.vn.lorradex.app.controller.MediaInfo;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.objects.TrackData;
import com.vn.lorradex.app.receiver.PlayerReceiver;
import com.vn.lorradex.app.utils.FormatterUtils;
import com.vn.lorradex.app.utils.NextJsonUtil;
import com.vn.lorradex.app.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is its own MediaPlayer listener, so every player it builds reports preparation,
 * errors, buffering and completion to the callbacks below.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener {

    /**
     * onStartCommand matches these actions, ignoring case for most of them but using exact equals
     * for PLAY, PAUSE and CLOSE_NOTIFICATION. The notification buttons send TOGGLE_PLAYBACK, NEXT
     * and CLOSE_NOTIFICATION.
     */
    public static final String ACTION_SELECT_SONG = "com.vn.lorradex.app.services.ACTION_SELECT_SONG";
    public static final String ACTION_PLAY_SEARCH = "com.vn.lorradex.app.services.ACTION_PLAY_SEARCH";
    public static final String ACTION_ADD_SONGS = "com.vn.lorradex.app.services.ACTION_ADD_SONGS";
    public static final String ACTION_NEXT = "com.vn.lorradex.app.services.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.vn.lorradex.app.services.ACTION_PREVIOUS";
    public static final String ACTION_TOGGLE_PLAYBACK = "com.vn.lorradex.app.services.ACTION_TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.vn.lorradex.app.services.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.vn.lorradex.app.services.ACTION_PAUSE";
    public static final String ACTION_CLOSE_NOTIFICATION = "com.vn.lorradex.app.services.ACTION_CLOSE_NOTIFICATION";
    public static final String ACTION_CHECK_MEDIA = "com.vn.lorradex.app.services.ACTION_CHECK_MEDIA";
    public static final String LOG_TAG_MEDIA = "DEBUG_MEDIA";
    private ComponentName mMediaButtonReceiverComponent;

    private AudioManager mAudioManager;
    private SharedPreferences sharedPreferences;
    private MediaPlayer mMediaPlayer;
    private NotificationManager mNotificationManager;
    /**
     * Index into listSongs of the chosen track. The playSong worker overwrites it with the index
     * it was given, so any value set around a playSong call ends up at that index once the worker
     * runs.
     */
    private int currentSongIndex = 0;
    private List<Track> listSongs = new ArrayList<>();
    private IBinder mIBinder = new ServiceBinder();
    private MediaEventListener listener;
    /**
     * Records whether the player was started: doPlay and onPrepared set it, and doPause and close
     * clear it. The toggle action and the notification's play/pause icon read this flag instead of
     * querying the player.
     */
    private boolean isPlaying = false;
    /**
     * Created when the service object is constructed, which happens on the main thread, so
     * runnables the worker posts here run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Track loaded by the latest playSong worker. It stays null until the first one runs, and
     * while it is null updateNotification, onPrepared's notification and CHECK_MEDIA do nothing.
     */
    private Track songInfo = null;
    private boolean isPausedInCall = false;
    private Utilities utilities;
    /**
     * The same id serves startForeground and notify, so each update replaces the foreground
     * notification instead of adding a second one.
     */
    private int NOTIFY_ID = 2015;

    private MediaInfo mediaInfo;
    private HandlerThread handlerThread;

    // ===========================================================
    // Set Listener
    // ===========================================================
    public void setMediaEventListener(MediaEventListener listener) {
        this.listener = listener;
    }

    // ===========================================================
    // Set MediaInfo
    // ===========================================================
    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    // ===========================================================
    // Service Override
    // ===========================================================
    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("PlayerService", Process.THREAD_PRIORITY_AUDIO);
        handlerThread.start();
        mMediaButtonReceiverComponent = new ComponentName(this, PlayerReceiver.class);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        utilities = new Utilities();
        // Registering the call listener at creation keeps call handling active for the whole life
        // of the service.
        checkInComingCallPhone();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Replaces the whole list instead of appending to it. If the JSON fails to parse, the
            // list stays empty and the listener still receives it. currentSongIndex is left
            // unchanged.
            if (ACTION_ADD_SONGS.equalsIgnoreCase(action)) {
                TrackData trackData = new TrackData();
                listSongs = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(bundle.getString("add_songs"));
                    NextJsonUtil.parse(json, trackData);
                    listSongs.addAll(trackData.getTracks());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("NEXTS", "add_songs");
                if (listener != null)
                    listener.onSongAddSong(listSongs);
            } else if (ACTION_SELECT_SONG.equalsIgnoreCase(action)) {
                // playSong ignores the call when the list is empty. An index outside the list
                // comes back as onSongError from the worker.
                currentSongIndex = bundle.getInt("song_index");
                Log.d("NEXTS", "song_index" + currentSongIndex);
                playSong(currentSongIndex);
            } else if (ACTION_NEXT.equalsIgnoreCase(action)) {
                doNext();
            } else if (ACTION_PREVIOUS.equalsIgnoreCase(action)) {
                doPrevious();
            } else if (ACTION_TOGGLE_PLAYBACK.equalsIgnoreCase(action)) {
                // Chooses by the recorded flag, so a tap on the notification button flips
                // whichever state was set last.
                if (isPlaying)
                    doPause();
                else
                    doPlay();
            }  else if (ACTION_PLAY.equals(action)) {
                doPlay();
            } else if (ACTION_PAUSE.equals(action)) {
                doPause();
            } else if (ACTION_CLOSE_NOTIFICATION.equals(action)) {
                // Removes the notification along with foreground status, then stops and releases
                // the player. After that, PLAY and PAUSE do nothing until a song is selected
                // again.
                if (listener != null)
                    listener.onSongStop();
                stopForeground(true);
                isPlaying = false;
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying())
                        mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                System.gc();
            } else if (ACTION_PLAY_SEARCH.equalsIgnoreCase(action)) {
                try {
                    bundle.getString("song_object");
                    listSongs = new ArrayList<>();
                    playSong(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.gc();
                }
            } else if (ACTION_CHECK_MEDIA.equalsIgnoreCase(action)) {
                // Reports only when the player, the track and the listener all exist; otherwise
                // nothing is sent.
                if (mMediaPlayer != null && songInfo != null && listener != null)
                    listener.onCheckMedia(songInfo, mMediaPlayer);
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    /**
     * Synchronized on the service like the command methods, so a release never overlaps a worker
     * or a play/pause call. Afterwards the field is null, which turns doPlay and doPause into
     * no-ops.
     */
    private synchronized void clearMedia() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Returns at once and loads on a new thread. This method holds the service monitor, so the
     * worker's synchronized block waits until the calling command returns, and any index the
     * caller sets after the call is then overwritten. Example: doNext on the last of 3 tracks
     * calls playSong(0) and then sets the index to 0; the worker later sets it to 0 again.
     */
    private synchronized void playSong(final int index) {
        if (listSongs != null && listSongs.size() > 0) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // One worker at a time, and none while a command uses the player.
                    synchronized (PlayerService.this) {
                        try {
                            clearMedia();
                            currentSongIndex = index;
                            songInfo = listSongs.get(currentSongIndex);
                            // The field is always null after clearMedia, so each track gets a
                            // fresh player.
                            if (mMediaPlayer == null) {
                                mMediaPlayer = new MediaPlayer();
                                // Listener callbacks and the saved song_index run on the main
                                // thread through the handler, not on this worker.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onLoadingSong();
                                            listener.onSongSelected(songInfo, currentSongIndex);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putInt("song_index", currentSongIndex);
                                            editor.apply();
                                            mediaInfo.getTrack(songInfo);
                                        }
                                    }
                                });
                                final String realLink = songInfo.getStream_url();
                                // A track without a stream URL leaves a new player that is never
                                // prepared, so nothing plays and no player callbacks follow.
                                if (realLink != null) {
                                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                                    mMediaPlayer.setDataSource(realLink);
                                    mMediaPlayer.setOnCompletionListener(PlayerService.this);
                                    mMediaPlayer.setOnErrorListener(PlayerService.this);
                                    mMediaPlayer.setOnPreparedListener(PlayerService.this);
                                    mMediaPlayer.setOnInfoListener(PlayerService.this);
                                    // prepareAsync returns at once; playback begins in onPrepared,
                                    // not here.
                                    mMediaPlayer.prepareAsync();
                                    MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager,
                                            mMediaButtonReceiverComponent);
                                }
                            }
                        } catch (Exception ex) {
                            if (listener != null) {
                                listener.onSongError(ex.toString());
                            }
                            ex.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Only a playing player is paused and reported, but the notification is refreshed either way.
     * With no player, the call does nothing.
     */
    private synchronized void doPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPlaying = false;
                if (listener != null)
                    listener.onSongPause();
            }
            updateNotification();
        }
    }

    private synchronized void doPlay() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                isPlaying = true;
                if (listener != null)
                    listener.onSongStart();
            }
            updateNotification();
        }
    }

    /**
     * Wraps around: with 3 tracks, index 2 goes to 0 and index 1 goes to 2. With an empty list,
     * playSong ignores the call.
     */
    private synchronized void doNext() {
        if (currentSongIndex < (listSongs.size() - 1)) {
            currentSongIndex++;
            playSong(currentSongIndex);
        } else {
            playSong(0);
            currentSongIndex = 0;
        }
    }

    /**
     * Wraps backward: with 3 tracks, index 0 plays index 2 and index 2 plays index 1.
     */
    private synchronized void doPrevious() {
        if (currentSongIndex > 0) {
            currentSongIndex = currentSongIndex - 1;
            playSong(currentSongIndex);
        } else {
            playSong(listSongs.size() - 1);
            currentSongIndex = listSongs.size() - 1;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat takes priority over shuffle. Both are read from the default preferences at every
        // completion, so a change takes effect at the next track end.
        boolean isRepeat = sharedPreferences.getBoolean("is_repeat", false);
        boolean isShuffle = sharedPreferences.getBoolean("is_shuffle", false);
        if (isRepeat)
            playSong(currentSongIndex);
        else if (isShuffle && !listSongs.isEmpty()) {
            // Picks uniformly from the whole list, so the same track can play again.
            Random rand = new Random();
            currentSongIndex = rand.nextInt(listSongs.size());
            playSong(currentSongIndex);
        } else {
            // Without repeat or shuffle, advances like doNext and wraps from the last track to the
            // first.
            if (currentSongIndex < (listSongs.size() - 1)) {
                playSong(currentSongIndex + 1);
                currentSongIndex = currentSongIndex + 1;
            } else {
                playSong(0);
                currentSongIndex = 0;
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Each of the three listed error codes is logged and forwarded together with its extra
        // code; other codes are only passed on through the return value.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.v(LOG_TAG_MEDIA, "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK "
                        + extra);
                if (listener != null)
                    listener.onSongError("MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v(LOG_TAG_MEDIA, "MEDIA ERROR SERVER DIED " + extra);
                if (listener != null)
                    listener.onSongError("MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v(LOG_TAG_MEDIA, "MEDIA ERROR UNKNOWN " + extra);
                if (listener != null)
                    listener.onSongError("MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        // Returning false makes MediaPlayer call OnCompletionListener next, so an error moves on
        // through onCompletion to the next, repeated or shuffled track.
        return false;
    }

    private void updateNotification() {
        // Skips when no track is loaded or the platform is below Honeycomb, the same check
        // onPrepared uses.
        if (songInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mNotificationManager.notify(NOTIFY_ID, createNotification(songInfo, isPlaying));
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns true only for buffering start and end; every other info code returns false.
        boolean handle = false;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (listener != null)
                    listener.onSongBuffering();
                handle = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (listener != null)
                    listener.onSongBuffered();
                handle = true;
                break;
        }
        return handle;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as preparation ends, so every track the worker loads plays
        // automatically.
        mp.start();
        isPlaying = true;
        if (songInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Foreground status with its notification keeps the system from treating the playing
            // service as background work.
            startForeground(NOTIFY_ID, createNotification(songInfo, isPlaying));
        }
        if (listener != null) {
            listener.onLoadedSong(songInfo, currentSongIndex);
            listener.onSongStart();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification first, then releases the player, then stops the
        // audio-priority thread started in onCreate.
        stopForeground(true);
        clearMedia();
        handlerThread.quit();
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // After this release, play and pause do nothing until a new song is loaded.
        clearMedia();
        System.gc();
        super.onLowMemory();
    }

    /**
     * Ringing or off-hook pauses playback and, when it was playing, marks it as paused by a call.
     * Idle resumes only when that mark is set, so music the user paused stays paused after a call.
     */
    private void checkInComingCallPhone() {
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (isPausedInCall) {
                            doPlay();
                            isPausedInCall = false;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        // The OR keeps the mark across consecutive call states. Ringing pauses
                        // playback and sets the mark. At off-hook isPlaying is already false, so
                        // only the OR keeps the mark true until idle.
                        isPausedInCall = isPausedInCall || isPlaying;
                        doPause();
                        break;
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // If the telephony service is unavailable, no listener is registered and calls do not
        // affect playback.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public Notification createNotification(Track song, boolean state) {
        // Shows the unknown string for an empty title or a zero duration; any other duration is
        // formatted by FormatterUtils.
        String name = TextUtils.isEmpty(song.getTitle()) ? getString(R.string.unknown) : song.getTitle();
        String article = song.getDuration() == 0 ? getString(R.string.unknown) : FormatterUtils.formatterTime(song.getDuration());
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_notication);
        // Shows the pause icon while playing and the play icon otherwise, matching what
        // ACTION_TOGGLE_PLAYBACK will do on tap.
        views.setImageViewResource(R.id.btn_pause, state ? R.drawable.pause : R.drawable.play);
        PendingIntent pendingIntent = null;
        ComponentName service = new ComponentName(this, PlayerService.class);
        Intent playpause = new Intent();
        playpause.setPackage("com.vn.lorradex.app");
        playpause.setAction(ACTION_TOGGLE_PLAYBACK);
        playpause.setComponent(service);
        // All three service PendingIntents use request code 0, but their actions differ, so
        // Intent.filterEquals keeps them distinct instead of one replacing another.
        pendingIntent = PendingIntent.getService(this, 0, playpause, 0);
        views.setOnClickPendingIntent(R.id.btn_pause, pendingIntent);
        Intent next = new Intent();
        next.setPackage("com.vn.lorradex.app");
        next.setAction(ACTION_NEXT);
        next.setComponent(service);
        pendingIntent = PendingIntent.getService(this, 0, next, 0);
        views.setOnClickPendingIntent(R.id.btn_next, pendingIntent);
        Intent close = new Intent();
        close.setPackage("com.vn.lorradex.app");
        close.setAction(ACTION_CLOSE_NOTIFICATION);
        close.setComponent(service);
        pendingIntent = PendingIntent.getService(this, 0, close, 0);
        views.setOnClickPendingIntent(R.id.btn_close, pendingIntent);
        Intent start = new Intent(this, MainActivity.class);
        start.setAction(Intent.ACTION_MAIN);
        start.addCategory(Intent.CATEGORY_LAUNCHER);
        // This PendingIntent becomes the tap target of the notification body and opens
        // MainActivity the way a launcher start does.
        pendingIntent = PendingIntent.getActivity(this, 0, start, 0);
        views.setTextViewText(R.id.song_title, name);
        views.setTextViewText(R.id.song_article, article);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_app);
        notificationBuilder.setContent(views);
        Notification notification = notificationBuilder.build();
        notification.contentIntent = pendingIntent;
        // Assigning instead of OR-ing makes FLAG_NO_CLEAR the only flag set here, so clearing all
        // notifications leaves this one in place.
        notification.flags = Notification.FLAG_NO_CLEAR;
        return notification;
    }

    // ===========================================================
    // Binder
    // ===========================================================
    public class ServiceBinder extends Binder {
        /**
         * Bound clients get the running service instance here and use it to register a listener
         * and a MediaInfo.
         */
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    /**
     * Returns null before the first song and after close, low-memory release or destroy.
     */
    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }
}
