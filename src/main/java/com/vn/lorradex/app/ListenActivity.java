/*
 * Now-playing screen that reads the saved track list and index from default shared preferences,
 * shows the current title, and wires next, previous and toggle buttons that send start requests to
 * the player service. Player events arriving at the inherited listener methods switch between the
 * seek bar and a loading spinner, change the play or pause icon, and start or stop an endlessly
 * rotating disc animation. A self-reposting Handler task reads the duration and position from the
 * bound service's MediaPlayer every 100 ms to update the time labels and the seek bar, and
 * onLoadingSong and onPause remove it. Shuffle and repeat flags are toggled locally and saved on
 * pause.
 */
package com.vn.lorradex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.objects.TrackData;
import com.vn.lorradex.app.utils.NextJsonUtil;
import com.vn.lorradex.app.utils.Utilities;
import com.vn.lorradex.app.views.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListenActivity extends BaseActivity {


    private TextView txtTitleActionBar;
    private ImageView btnBack;
    private ImageButton btnNext;
    private ImageButton btnPrev;
    private ImageButton btnPausePlay;
    private TextView txtCurrentTime;
    private TextView txtCurrentTotal;
    private RoundedImageView imvDisk;
    /**
     * Rotates the disc from 0 to 360 degrees every 8000 ms at a linear rate and restarts forever,
     * so it only stops through end or cancel.
     */
    private ObjectAnimator mAnimatorDisc;

    private ProgressBar progressBar;
    private SeekBar seekBar;
    private Utilities utils;
    private Handler mHandler;
    private SharedPreferences sharedPreferences;
    /**
     * Loaded from preferences in onCreate, flipped by the buttons, and written back only in
     * onPause; in this class they change nothing but the button icons.
     */
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    /**
     * Filled once in onCreate from the parsed saved JSON.
     */
    private ArrayList<Track> listSongs = new ArrayList<>();
    private Track track;
    private ImageButton btnRepeat;
    private ImageButton btnShuffle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitleActionBar = (TextView) findViewById(R.id.txtTitleActionBar);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrev = (ImageButton) findViewById(R.id.btnPrevious);
        btnPausePlay = (ImageButton) findViewById(R.id.btnPlayPause);
        txtCurrentTime = (TextView) findViewById(R.id.txtSongCurrentTime);
        txtCurrentTotal = (TextView) findViewById(R.id.txtSongTotalTime);
        // Must be set before the preference reads further down in onCreate.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Lollipop on, implicit service intents are rejected, so the package is set;
                // the same pattern repeats for previous and toggle below.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_NEXT"));
                } else {
                    Intent it = new Intent();
                    it.setPackage("com.vn.lorradex.app");
                    it.setAction("com.vn.lorradex.app.services.ACTION_NEXT");
                    startService(it);
                }
            }
        });
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_PREVIOUS"));
                } else {
                    Intent it = new Intent();
                    it.setPackage("com.vn.lorradex.app");
                    it.setAction("com.vn.lorradex.app.services.ACTION_PREVIOUS");
                    startService(it);
                }
            }
        });
        btnPausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_TOGGLE_PLAYBACK"));
                } else {
                    Intent it = new Intent();
                    it.setPackage("com.vn.lorradex.app");
                    it.setAction("com.vn.lorradex.app.services.ACTION_TOGGLE_PLAYBACK");
                    startService(it);
                }

            }
        });
        imvDisk = (RoundedImageView) findViewById(R.id.imvDisk);
        // The start, end and cancel calls made in the player callbacks below all act on this one
        // animator.
        mAnimatorDisc = ObjectAnimator.ofFloat(imvDisk, "rotation", 0f, 360f);
        mAnimatorDisc.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
        mAnimatorDisc.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimatorDisc.setRepeatMode(ObjectAnimator.RESTART);
        mAnimatorDisc.setDuration(8000);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With no saved data the default "{}" is parsed. Any failure is caught and leaves the
        // title unset and track null, including a parse error or a saved index past the list, such
        // as index 3 with two tracks.
        TrackData trackData = new TrackData();
        try {
            Log.d("NEXTS", "data_tracks " + sharedPreferences.getString("data_tracks", "{}"));
            NextJsonUtil.parse(new JSONObject(sharedPreferences.getString("data_tracks", "{}")), trackData);
            listSongs.addAll(trackData.getTracks());
            track = listSongs.get(sharedPreferences.getInt("song_index", 0));
            txtTitleActionBar.setText(track.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRepeat = sharedPreferences.getBoolean("is_repeat", false);
        isShuffle = sharedPreferences.getBoolean("is_shuffle", false);
        btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        // The drawables chosen here for each state must match the ones the click listeners below
        // pick, or the icon will not match the flag after a toggle.
        if (isRepeat) {
            btnRepeat.setImageResource(R.drawable.repeat_disable);
        } else {
            btnRepeat.setImageResource(R.drawable.repeat_forever);
        }
        if (isShuffle) {
            btnShuffle.setImageResource(R.drawable.shuffle_disable);
        } else {
            btnShuffle.setImageResource(R.drawable.shuffle_enable);
        }
        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and then redraws the icon; the new value reaches preferences only
                // when onPause saves it.
                isShuffle = !isShuffle;

                if (isShuffle) {
                    btnShuffle.setImageResource(R.drawable.shuffle_disable);
                } else {
                    btnShuffle.setImageResource(R.drawable.shuffle_enable);
                }
            }
        });
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRepeat = !isRepeat;
                if (isRepeat) {
                    btnRepeat.setImageResource(R.drawable.repeat_disable);
                } else {
                    btnRepeat.setImageResource(R.drawable.repeat_forever);
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.startingStreamProgressBar);
        seekBar = (SeekBar) findViewById(R.id.nowPlayingSeekBar);
        utils = new Utilities();
        // Created on the main thread, so every runnable posted through it runs on the UI thread;
        // the listener callbacks below route view changes through it for that reason.
        mHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onResume returns and reads playerService, which stays null until the bind
        // delivers the service. The catch covers player calls that throw in the player's state.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (playerService != null && playerService.getmMediaPlayer() != null) {
                    try {
                        if (playerService.getmMediaPlayer().isPlaying()) {
                            seekBar.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            if (!mAnimatorDisc.isStarted()) {
                                mAnimatorDisc.start();
                            }
                            // Each call posts the update task once more; removeCallbacks later
                            // clears all pending posts of it.
                            updateProgressBar();
                        } else {
                            seekBar.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flags are written and then applied, which saves asynchronously, after the animation
        // is cancelled and the update loop is removed.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_repeat", isRepeat);
        editor.putBoolean("is_shuffle", isShuffle);
        mAnimatorDisc.cancel();
        // Removes every pending post of the update task, which would otherwise keep reposting
        // itself while the screen is paused.
        mHandler.removeCallbacks(mUpdateTimeTask);
        editor.apply();
    }

    @Override
    public void onShowBottomBar(Track trackInfo) {

    }

    @Override
    public void onHideBottomBar() {

    }

    /**
     * Fills in the title for the track the service reports.
     */
    @Override
    public void getTrack(Track trackInfo) {
        this.txtTitleActionBar.setText(trackInfo.getTitle());
    }

    @Override
    public void songCurrentTime(int currentTime) {

    }

    @Override
    public void onSongPause() {
        // Posted through mHandler so the view changes run on the UI thread whichever thread calls
        // this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                btnPausePlay.setImageResource(R.drawable.play);
                Log.d("NEXTS", "animation " + mAnimatorDisc.isRunning());
                if (mAnimatorDisc.isRunning()) {
                    // end jumps the rotation to 360 degrees, which looks the same as 0, and the
                    // listener removals leave the animator bare for the next start.
                    mAnimatorDisc.end();
                    mAnimatorDisc.removeAllUpdateListeners();
                    mAnimatorDisc.removeAllListeners();
                }
            }
        });
    }

    @Override
    public void onSongStop() {
        super.onSongStop();
    }

    @Override
    public void onSongStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                btnPausePlay.setImageResource(R.drawable.pause);
                if (!mAnimatorDisc.isStarted()) {
                    mAnimatorDisc.start();
                }
                updateProgressBar();
            }
        });
    }

    @Override
    public void onLoadingSong() {
        super.onLoadingSong();
        // Shows the spinner in place of the seek bar and stops the update loop; onLoadedSong or
        // onSongStart starts it again.
        seekBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onLoadedSong(Track trackInfo, int positionStart) {
        super.onLoadedSong(trackInfo, positionStart);
        seekBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Resets the seek bar to 0 on a range of 0 to 100, which is the range the progress values
        // written by the update task are set against.
        track = trackInfo;
        seekBar.setProgress(0);
        seekBar.setMax(100);
        updateProgressBar();
    }


    @Override
    public void onCheckMedia(Track currentTrack, MediaPlayer mediaPlayer) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // end finishes any running rotation, so isStarted is false afterwards and the
                // following start always restarts the disc from 0 degrees.
                mAnimatorDisc.end();
                btnPausePlay.setImageResource(R.drawable.pause);
                if (!mAnimatorDisc.isStarted()) {
                    mAnimatorDisc.start();
                }
            } else {
                btnPausePlay.setImageResource(R.drawable.play);
                // When nothing is playing, a null player included, the icon shows play and any
                // running rotation is cancelled where it stands.
                if (mAnimatorDisc.isRunning()) {
                    mAnimatorDisc.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The first run comes 100 ms after this call, and the task keeps itself going from then on.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Both values stay 0 when the player is null or its calls throw, so the labels then show zero
     * time. Because the task reposts itself every 100 ms, it updates about ten times a second
     * until removeCallbacks clears it.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = 0;
            long currentDuration = 0;
            if (playerService.getmMediaPlayer() != null) {
                try {
                    totalDuration = playerService.getmMediaPlayer().getDuration();
                    currentDuration = playerService.getmMediaPlayer().getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Displaying Total Duration time
            txtCurrentTotal.setText(utils.milliSecondsToTimer(totalDuration));

            txtCurrentTime.setText(utils.milliSecondsToTimer(currentDuration));

            // The progress is computed from the position and the total and is written against the
            // seek bar's maximum of 100 set in onLoadedSong.
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);

            // Updating progress bar
            seekBar.setProgress(progress);
            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };
}
