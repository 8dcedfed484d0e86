/*
 * Runs the main screen: a navigation drawer, a search field, a container for the current fragment
 * and a bottom mini-player bar. The player buttons don't control playback here; they send action
 * intents to a service in this package. The overridden song callbacks (onSongStart, onSongPause,
 * onCheckMedia and the others) bring the state back and update the bar's title, duration text,
 * play/pause icon and spinning disc. Search, album clicks, the drawer header and Back each replace
 * the fragment in frame_container. isHomeFragment and isExit together decide what Back does, and
 * every onResume reports app and device info to a remote endpoint.
 */
package com.vn.lorradex.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.vn.lorradex.app.adapters.ItemAdapter;
import com.vn.lorradex.app.controller.FragmentListen;
import com.vn.lorradex.app.fragment.HomeFragment;
import com.vn.lorradex.app.fragment.MusicFragment;
import com.vn.lorradex.app.fragment.SearchFragment;
import com.vn.lorradex.app.objects.Album;
import com.vn.lorradex.app.objects.AppInfo;
import com.vn.lorradex.app.objects.MenuItem;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.utils.AssetsLoader;
import com.vn.lorradex.app.utils.NextJsonUtil;
import com.vn.lorradex.app.utils.ReferUtils;
import com.vn.lorradex.app.utils.RequestUtil;
import com.vn.lorradex.app.utils.Utilities;
import com.vn.lorradex.app.views.DrawerArrowDrawable;
import com.vn.lorradex.app.views.RoundedImageView;

import org.apache.http.Header;

public class MainActivity extends BaseActivity implements ItemAdapter.OnItemClickListener, FragmentListen {
    /**
     * Set by the first Back press while the home fragment is shown, so that the next Back press on
     * home closes the app instead of showing the toast again. Cleared when another screen opens.
     */
    private boolean isExit = false;
    /**
     * True while HomeFragment is the last fragment put into frame_container; each home transaction
     * sets it and opening search or an album clears it, and onBackPressed reads it to choose
     * between going home and the exit prompt.
     */
    private boolean isHomeFragment = false;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private DrawerArrowDrawable mDrawerArrowDrawable;
    /**
     * Last drawer slide fraction, from 0 when closed to 1 when fully open, passed to the arrow
     * drawable on every slide event.
     */
    private float offset;
    /**
     * Direction the arrow drawable is flipped; it only changes when the slide reaches either end,
     * not in between.
     */
    private boolean flipped;
    private TextView actionbarTitle;
    private Handler handler;
    private ItemAdapter mMenuAdapter;
    private Context mContext;
    private EditText editSearch;
    private LinearLayout btnSearch;
    private View layoutPlayer;
    private ImageButton btnPausePlay;
    private ImageButton btnNext;
    private ImageButton btnPrev;
    private TextView songTitle;
    private TextView songArticle;
    private ImageView imvSearch;
    private RoundedImageView iconArticle;
    private ObjectAnimator mAnimatorDisc;
    /**
     * Formats the player's millisecond duration into the timer text shown under the song title.
     */
    private Utilities utils;

    // number of launches until prompt
    private static final int LAUNCH_UNTIL_PROMPT = 3;
    // number of days until prompt
    private static final int DAYS_UNTIL_PROMPT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample);
        handler = new Handler();
        mContext = this;
        editSearch = (EditText) findViewById(R.id.editSearch);
        btnSearch = (LinearLayout) findViewById(R.id.btn_search);
        layoutPlayer = findViewById(R.id.layout_player);
        btnPausePlay = (ImageButton) findViewById(R.id.media_pause_play);
        btnNext = (ImageButton) findViewById(R.id.media_next);
        btnPrev = (ImageButton) findViewById(R.id.media_pre);

        songTitle = (TextView) findViewById(R.id.song_title);
        songArticle = (TextView) findViewById(R.id.song_article);

        iconArticle = (RoundedImageView) findViewById(R.id.icon_article);
        imvSearch = (ImageView) findViewById(R.id.imvSearch);
        // The disc icon turns from 0 to 360 degrees every 5000 ms at constant speed and restarts
        // forever, so it spins steadily while a song plays; the playback callbacks start, cancel
        // or end it.
        mAnimatorDisc = ObjectAnimator.ofFloat(iconArticle, "rotation", 0, 360);
        mAnimatorDisc.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.linear_interpolator));
        mAnimatorDisc.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorDisc.setRepeatMode(ValueAnimator.RESTART);
        mAnimatorDisc.setDuration(5000);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Below Lollipop the service intent names only the action; from Lollipop on the
                // package is set as well, because API 21 and later reject implicit intents for
                // starting services.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_NEXT"));
                } else {
                    Intent nextIntent = new Intent();
                    nextIntent.setPackage("com.vn.lorradex.app");
                    nextIntent.setAction("com.vn.lorradex.app.services.ACTION_NEXT");
                    startService(nextIntent);
                }
            }
        });
        // Same version split as the Next button, sending the previous-track action instead.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_PREVIOUS"));
                } else {
                    Intent previousIntent = new Intent();
                    previousIntent.setPackage("com.vn.lorradex.app");
                    previousIntent.setAction("com.vn.lorradex.app.services.ACTION_PREVIOUS");
                    startService(previousIntent);
                }
            }
        });
        // One action toggles playback; the icon is not changed here but later, when the service
        // reports onSongStart or onSongPause.
        btnPausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_TOGGLE_PLAYBACK"));
                } else {
                    Intent toggleIntent = new Intent();
                    toggleIntent.setPackage("com.vn.lorradex.app");
                    toggleIntent.setAction("com.vn.lorradex.app.services.ACTION_TOGGLE_PLAYBACK");
                    startService(toggleIntent);
                }
            }
        });
        // Tapping anywhere else on the bar opens the full ListenActivity screen.
        layoutPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ListenActivity.class);
                startActivity(intent);
            }
        });

        // This only shows the text field; the search itself runs from the key listener below.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editSearch.setVisibility(View.VISIBLE);
            }
        });
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, final KeyEvent event) {
                // Only key-down of Enter or D-pad center starts a search and returns true to
                // consume the key; all other keys and every key-up return false, so normal typing
                // still reaches the field.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                        // The query is read before the next line clears the field;
                                        // swapping these two steps would always search for an
                                        // empty string.
                                        fragmentTransaction.replace(R.id.frame_container, SearchFragment.newInstance(editSearch.getText().toString())).commit();
                                        editSearch.setText("");
                                        editSearch.setVisibility(View.GONE);
                                        // Leaving home resets both flags, so the next Back returns
                                        // to home instead of counting toward exit.
                                        isHomeFragment = false;
                                        isExit = false;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        setBackgroundColorActionbar(R.id.actionbar);
        Resources resources = getResources();
        mDrawerArrowDrawable = new DrawerArrowDrawable(resources);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        mDrawerArrowDrawable.setStrokeColor(resources.getColor(R.color.light_gray));

        // The indicator's drawable morphs between hamburger and arrow as the drawer's slide offset
        // changes.
        final ImageView mImageIndicator = (ImageView) findViewById(R.id.drawer_indicator);
        mImageIndicator.setImageDrawable(mDrawerArrowDrawable);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navdrawer);
        // Runs before setAdapter, because older ListView versions only accept a header view added
        // before the adapter is set; it also posts the first HomeFragment transaction.
        initMenuHeader();

        mMenuAdapter = new ItemAdapter(this);
        // The adapter holds a single menu item, the exit entry, and onItemClickListen treats
        // position 0 as a Back press.
        mMenuAdapter.add(new MenuItem().setTitle(getString(R.string.exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel));
        mMenuAdapter.setOnItemClickListen(this);

        mDrawerList.setAdapter(mMenuAdapter);

        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    flipped = true;
                    mDrawerArrowDrawable.setFlip(flipped);

                } else if (slideOffset <= .005) {
                    flipped = false;
                    mDrawerArrowDrawable.setFlip(flipped);
                }

                mDrawerArrowDrawable.setParameter(offset);
            }

        });
        mImageIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator toggles the drawer, closing it if any part of it is visible.
                if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        utils = new Utilities();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this activity sends another app-info request.
        sendAppInfo();
    }

    @Override
    public void onShowBottomBar(Track songInfo) {
        layoutPlayer.setVisibility(View.VISIBLE);
        mAnimatorDisc.end();
        btnPausePlay.setImageResource(R.drawable.pause);
        songTitle.setText(songInfo.getTitle());
    }

    @Override
    public void onHideBottomBar() {
        // Hides the bar and stops the disc; the play icon is set so the bar is in paused state if
        // it is shown again.
        mAnimatorDisc.end();
        btnPausePlay.setImageResource(R.drawable.play);
        layoutPlayer.setVisibility(View.GONE);
    }

    /**
     * Builds the drawer header and posts the first HomeFragment commit through the handler, so the
     * commit runs after onCreate returns; index 0 checked here is the header row. Tapping the
     * header reopens home and closes the drawer. Any exception while inflating is logged and
     * leaves the drawer without a header.
     */
    private void initMenuHeader() {
        try {
            View headerView = LayoutInflater.from(this).inflate(R.layout.layout_menu_header, null);
            LayoutInflater.from(this).inflate(R.layout.layout_menu_footer, null);
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, new HomeFragment().setFragmentListen(MainActivity.this))
                                .commit();
                        isHomeFragment = true;
                        mDrawerList.setItemChecked(0, true);
                        mDrawerList.setSelection(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frame_container, new HomeFragment().setFragmentListen(MainActivity.this))
                            .commit();
                    isHomeFragment = true;
                    mDrawerList.setItemChecked(0, true);
                    mDrawerList.setSelection(0);
                    mDrawerLayout.closeDrawer(mDrawerList);
                }
            });

            mDrawerList.addHeaderView(headerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The action-bar home button toggles the drawer, and the item is still passed on to the
        // base class afterwards.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void getTrack(Track track) {

    }

    @Override
    public void songCurrentTime(int milliseconds) {

    }

    @Override
    public void onSongBuffering() {
        // While buffering, both bar lines show the same status text until onLoadedSong replaces
        // them.
        songTitle.setText(getString(R.string.buffering));
        songArticle.setText(getString(R.string.buffering));
    }

    @Override
    public void onLoadingSong() {
        songTitle.setText(getString(R.string.loading));
        songArticle.setText(getString(R.string.loading));
    }

    @Override
    public void onLoadedSong(Track songInfo, final int currentIndexOfPlayList) {
        // The second line shows the player's duration, e.g. 215000 ms formatted by Utilities; if
        // reading the duration throws, the error is logged and the line keeps its previous text.
        songTitle.setText(songInfo.getTitle());
        try {
            songArticle.setText(utils.milliSecondsToTimer(playerService.getmMediaPlayer().getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSongError(String message) {
        // The toast is posted through the handler created on the UI thread in onCreate, so it
        // shows correctly whichever thread reports the error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.can_not_play_song), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSongPause() {
        btnPausePlay.setImageResource(R.drawable.play);
        // cancel() stops the disc at its current angle, unlike end(), which jumps to 360; the next
        // start() begins again from 0.
        if (mAnimatorDisc.isRunning())
            mAnimatorDisc.cancel();
    }

    @Override
    public void onSongStop() {
        super.onSongStop();
    }

    @Override
    public void onSongStart() {
        btnPausePlay.setImageResource(R.drawable.pause);
        // start() restarts the rotation from 0 degrees each time playback starts.
        mAnimatorDisc.start();

    }

    @Override
    public void onCheckMedia(Track songInfo, MediaPlayer mp) {
        layoutPlayer.setVisibility(View.VISIBLE);
        songTitle.setText(songInfo.getTitle());
        try {
            songArticle.setText(utils.milliSecondsToTimer(playerService.getmMediaPlayer().getDuration()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mp.isPlaying()) {
                mAnimatorDisc.end();
                btnPausePlay.setImageResource(R.drawable.pause);
                mAnimatorDisc.start();
            } else {
                btnPausePlay.setImageResource(R.drawable.play);
                if (mAnimatorDisc.isRunning())
                    mAnimatorDisc.cancel();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Trace: on home with isExit false, Back sets isExit and shows the toast; the next Back
        // sends the close-notification action and lets the base class leave. Off home, Back only
        // puts HomeFragment back and marks home, leaving isExit false.
        if (isHomeFragment) {
            if (isExit) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    startService(new Intent("com.vn.lorradex.app.services.ACTION_CLOSE_NOTIFICATION"));
                } else {
                    Intent intent = new Intent("com.vn.lorradex.app.services.ACTION_CLOSE_NOTIFICATION");
                    intent.setPackage("com.vn.lorradex.app");
                    startService(intent);
                }

                // None of the fragment transactions are added to the back stack, so the base
                // handling here leaves the activity rather than popping a fragment.
                super.onBackPressed();
            } else {
                isExit = true;
                Toast.makeText(this, getString(R.string.back_press), Toast.LENGTH_SHORT).show();
            }
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new HomeFragment().setFragmentListen(MainActivity.this))
                    .commit();
            isHomeFragment = true;
        }
    }

    /**
     * Collects device properties, app id and type from AssetsLoader, the package name, its version
     * code and the stored referrer into an AppInfo. It serializes that to JSON and sends it as the
     * app_info query parameter of a GET request. Both response handlers are empty, so success and
     * failure change nothing on screen; if the version lookup throws, the version code keeps
     * AppInfo's default.
     */
    private void sendAppInfo() {
        AppInfo appInfo = new AppInfo();
        appInfo.setDeviceProperties(AssetsLoader.getInstance(this).getDeviceProperties());
        appInfo.setAppId(AssetsLoader.getInstance(getApplicationContext()).getAppId());
        appInfo.setAppType(AssetsLoader.getInstance(getApplicationContext()).getType());
        appInfo.setPackageName(getPackageName());
        try {
            appInfo.setVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appInfo.setRefer(ReferUtils.get(this));
        String data = NextJsonUtil.toJsonString(appInfo);
        Log.d("APP_LOG", "data " + data);
        RequestParams params = new RequestParams("app_info", data);
        String url = "http://traffic.service.example/app_info";
        RequestUtil.doGet(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

            }
        });
    }

    @Override
    public void onClickAlbum(final Album album, final int position) {
        // The fragment swap waits 100 ms, while the drawer starts closing and the flags change
        // right away, before the new fragment appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, MusicFragment.newInstance(album)).commit();
                mDrawerList.setItemChecked(position, true);
                mDrawerList.setSelection(position);
            }
        }, 100);
        mDrawerLayout.closeDrawer(mDrawerList);
        isHomeFragment = false;
        isExit = false;

    }

    @Override
    public void onItemClickListen(MenuItem itemInfo, int position) {
        // Only position 0, the exit entry, is handled: it acts as one Back press, so on home the
        // first tap shows the exit toast and a second one leaves.
        switch (position) {
            case 0:
                onBackPressed();
                mDrawerLayout.closeDrawer(mDrawerList);
                break;
        }
    }
}
