/*
 * Plays songs from the stub albums through the PlayerService that the host binds, and checks each
 * way of controlling it: the home bar, the notification's buttons, media-button broadcasts, the
 * noisy-audio broadcast, call states, the now-playing screen, completion, errors and rapid
 * commands. Most tests start with play(album, row), which opens home, taps an album and then a
 * song row, and waits until the service's player plays. Checks read the bar's text views, the
 * current notification, preferences and, through reflection, the service's fields. Each stream's
 * duration comes from the host reading its WAV header, which is why the songs have lengths such as
 * 3:23.
 */
package com.vn.lorradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.services.PlayerService;

import java.util.List;
import java.util.stream.StreamSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PlaybackTest extends AppTestBase {
    /**
     * Set by openAlbum, so barText and the bar checks only work after play or openAlbum has run.
     */
    private MainActivity main;

    @Test
    public void tappingASongPlaysItOnTheBarAndTheNotification() {
        play(0, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_player).getVisibility());
        assertEquals("Neon Rain", barText(R.id.song_title));
        // The bar shows m:ss ("3:23"), while the notification below shows zero-padded minutes
        // ("03:23"), the form FormatterUtils writes.
        assertEquals("3:23", barText(R.id.song_article));
        assertEquals(R.drawable.pause, icon(main.findViewById(R.id.media_pause_play)));
        // The played row's index is saved as song_index, 1 here for the second row.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("song_index", -1));
        assertTrue(spinning(main));

        View notification = notificationView();
        assertEquals("Neon Rain", ((TextView) notification.findViewById(R.id.song_title)).getText().toString());
        assertEquals("03:23", ((TextView) notification.findViewById(R.id.song_article)).getText().toString());
        assertEquals(R.drawable.pause, icon(notification.findViewById(R.id.btn_pause)));
    }

    @Test
    public void aSongThatCannotPlayShowsTheToast() {
        openAlbum(0);
        // The server is stopped only after the song list has loaded. The host's probe then cannot
        // read the stream's header, so the tapped song cannot be prepared.
        server.stop();
        list().getChildAt(0).performClick();
        host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.can_not_play_song), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barControlsToggleAndWrapAroundTheQueue() {
        // The second album's queue holds Ha Noi Nights then River Drive. Previous on the first
        // song wraps to the last, and Next on the last wraps back to the first.
        play(1, 0);
        main.findViewById(R.id.media_pause_play).performClick();
        host.waitFor(() -> !player().isPlaying());
        assertEquals(R.drawable.play, icon(main.findViewById(R.id.media_pause_play)));
        assertFalse(spinning(main));
        assertEquals(R.drawable.play, icon(notificationView().findViewById(R.id.btn_pause)));
        main.findViewById(R.id.media_pause_play).performClick();
        host.waitFor(() -> player().isPlaying());
        assertEquals(R.drawable.pause, icon(main.findViewById(R.id.media_pause_play)));

        main.findViewById(R.id.media_pre).performClick();
        waitForSong("River Drive");
        main.findViewById(R.id.media_next).performClick();
        waitForSong("Ha Noi Nights");
        main.findViewById(R.id.media_next).performClick();
        waitForSong("River Drive");
    }

    @Test
    public void notificationButtonsMediaKeysAndUnplugReachThePlayer() {
        play(1, 0);
        // Clicking a view inflated from the notification's RemoteViews sends its pending intent.
        // The host then hands that intent to the service as a start command.
        notificationView().findViewById(R.id.btn_next).performClick();
        waitForSong("River Drive");
        notificationView().findViewById(R.id.btn_pause).performClick();
        host.waitFor(() -> !player().isPlaying());

        // Each mediaKey call broadcasts one down event. The headset hook toggles play and pause
        // just as the play/pause key does.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        host.waitFor(() -> player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        host.waitFor(() -> !player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        host.waitFor(() -> player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        host.waitFor(() -> !player().isPlaying());
        // Unplugging pauses what plays and leaves paused music paused.
        host.app.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        // Music is already paused here, so the noisy broadcast must leave it paused. Only a fixed
        // 100 ms is run, since no change is awaited.
        host.advance(100);
        assertFalse(player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        host.waitFor(() -> player().isPlaying());
        host.app.sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
        host.waitFor(() -> !player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        host.waitFor(() -> player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        waitForSong("Ha Noi Nights");
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitForSong("River Drive");

        // Only a key's down event acts: an up event alone leaves the song playing.
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        host.advance(100);
        assertTrue(player().isPlaying());
    }

    @Test
    public void closeFromTheNotificationOrTheStopKeyEndsPlayback() {
        // Closing must release the player (the service's player becomes null), hide the bar and
        // end the foreground state.
        play(0, 0);
        notificationView().findViewById(R.id.btn_close).performClick();
        host.waitFor(() -> host.service.getmMediaPlayer() == null);
        assertEquals(View.GONE, main.findViewById(R.id.layout_player).getVisibility());
        assertTrue(shadowOf(host.service).isForegroundStopped());

        // A new tap after the close starts a fresh player, so the Stop key can be checked the same
        // way.
        list().getChildAt(0).performClick();
        host.waitFor(() -> player() != null && player().isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        host.waitFor(() -> host.service.getmMediaPlayer() == null);
        assertEquals(View.GONE, main.findViewById(R.id.layout_player).getVisibility());

        // The system destroying the service releases the player that it holds.
        list().getChildAt(0).performClick();
        host.waitFor(() -> player() != null && player().isPlaying());
        MediaPlayer playing = player();
        // onDestroy is called directly, as the system would. The player taken before the call must
        // end in the END state, which only a release reaches.
        host.service.onDestroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void nowPlayingShowsTheSongAndSavesRepeatAndShuffle() {
        play(0, 1);
        // Tapping the bar opens ListenActivity on the song that plays.
        main.findViewById(R.id.layout_player).performClick();
        host.waitFor(() -> host.top() instanceof ListenActivity);
        ListenActivity listen = (ListenActivity) host.top();
        assertEquals("Neon Rain", ((TextView) listen.findViewById(R.id.txtTitleActionBar)).getText().toString());
        // After 3000 ms of app clock the position label reads "0:03", in the m:ss form of
        // Utilities.
        host.advance(3000);
        assertEquals("0:03", ((TextView) listen.findViewById(R.id.txtSongCurrentTime)).getText().toString());
        assertEquals("3:23", ((TextView) listen.findViewById(R.id.txtSongTotalTime)).getText().toString());
        assertEquals(View.VISIBLE, listen.findViewById(R.id.nowPlayingSeekBar).getVisibility());
        assertTrue(spinning(listen));
        listen.findViewById(R.id.btnPlayPause).performClick();
        host.waitFor(() -> !player().isPlaying());
        assertEquals(R.drawable.play, icon(listen.findViewById(R.id.btnPlayPause)));
        listen.findViewById(R.id.btnPlayPause).performClick();
        host.waitFor(() -> player().isPlaying());

        ImageView repeat = (ImageView) listen.findViewById(R.id.btnRepeat);
        ImageView shuffle = (ImageView) listen.findViewById(R.id.btnShuffle);
        // Repeat starts with the repeat_forever icon. After one click each, the test expects the
        // repeat_disable and shuffle_disable icons.
        assertEquals(R.drawable.repeat_forever, icon(repeat));
        repeat.performClick();
        shuffle.performClick();
        assertEquals(R.drawable.repeat_disable, icon(repeat));
        assertEquals(R.drawable.shuffle_disable, icon(shuffle));
        listen.findViewById(R.id.btnBack).performClick();
        host.waitFor(() -> host.top() == main);
        // The two flags are read only after Back has returned to main and are expected true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("is_repeat", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("is_shuffle", false));

        // Repeat wins over shuffle: the finished song starts again.
        MediaPlayer finished = player();
        // 203000 ms is the song's full 3:23, so the song reaches its end. The wait needs a new
        // player instance, on the same title, that plays.
        host.advance(203000);
        host.waitFor(() -> player() != finished && player() != null && player().isPlaying());
        assertEquals("Neon Rain", barText(R.id.song_title));
    }

    @Test
    public void completionWrapsToTheFirstSongAndAnEmptyQueueIsSkipped() {
        // The Next key before any album was opened finds no queue.
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        host.advance(100);
        assertNull(player());

        play(1, 1);
        // Row 1 of the second album is its last song, so completion wraps to the first, Ha Noi
        // Nights.
        shadowOf(player()).invokeCompletionListener();
        waitForSong("Ha Noi Nights");

        // A search with no match empties the queue while a song plays with shuffle on.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("is_shuffle", true).commit();
        // The extra carries a track list with no entries, so the queue is replaced by an empty one
        // while Ha Noi Nights plays.
        host.app.startService(new Intent(PlayerService.ACTION_ADD_SONGS).setPackage(host.app.getPackageName())
                .putExtra("add_songs", "{\"tracks\":[]}"));
        host.advance(100);
        shadowOf(player()).invokeCompletionListener();
        host.advance(100);
        // With shuffle on and the queue empty, completion must leave the bar unchanged, and the
        // test itself must not fail.
        assertEquals("Ha Noi Nights", barText(R.id.song_title));
    }

    @Test
    public void rapidNextPressesLeaveOnePlayerOnTheSongThatTheBarShows() {
        play(1, 0);
        for (int i = 0; i < 3; i++) {
            // Three Next commands are queued at once and reach the service in order before any new
            // song has prepared.
            host.app.startService(new Intent(PlayerService.ACTION_NEXT).setPackage(host.app.getPackageName()));
        }
        // The check compares the bar with whatever song the service's index points at, not a fixed
        // title. So it holds whichever song the three presses end on, as long as one player plays
        // it.
        host.waitFor(this::barShowsTheSongThatPlays);
        // Waiting a further 500 ms and checking again catches a late switch by an older player. No
        // toast means none of the quick swaps failed to play.
        host.advance(500);
        host.waitFor(this::barShowsTheSongThatPlays);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void nowPlayingOpensBeforeAQueueIsSavedOrTheServiceIsBound() {
        // The service is made unbindable and no song has been played, so ListenActivity opens with
        // no saved queue and no binding, and must stay open.
        shadowOf(host.app).declareComponentUnbindable(new ComponentName(host.app, PlayerService.class));
        host.start(new Intent(host.app, ListenActivity.class));
        host.advance(100);
        assertTrue(host.top() instanceof ListenActivity);
        assertFalse(host.top().isFinishing());
    }

    @Test
    public void bufferingAndPlayerErrorsShowOnTheBar() {
        play(0, 0);
        // A buffering-start info replaces both bar texts with the buffering label.
        shadowOf(player()).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertEquals(main.getString(R.string.buffering), barText(R.id.song_title));
        assertEquals(main.getString(R.string.buffering), barText(R.id.song_article));

        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.can_not_play_song), ShadowToast.getTextOfLatestToast());
        // After the server-died error and its toast, the queue moves on from row 0 to row 1, Neon
        // Rain, which must then play.
        waitForSong("Neon Rain");
    }

    @Test
    public void aCallPausesAndResumesOnlyWhatItPaused() {
        play(0, 0);
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call pauses the music.
        host.waitFor(() -> !player().isPlaying());
        // The service listens once, however many commands it was sent.
        Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(phone), "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
        assertEquals(1, StreamSupport.stream(listeners.spliterator(), false).count());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Going from off-hook to idle resumes the music that the call paused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.waitFor(() -> player().isPlaying());

        main.findViewById(R.id.media_pause_play).performClick();
        host.waitFor(() -> !player().isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.advance(100);
        // Music paused by the user before the call stays paused when the call ends.
        assertFalse(player().isPlaying());
    }

    private void openAlbum(int album) {
        main = openHome();
        list().getChildAt(album).performClick();
        // Sets main to the home screen first, then waits for song rows, so later row taps land on
        // songs and not albums.
        host.waitFor(() -> list().getChildCount() > 0 && list().getChildAt(0).findViewById(R.id.txtSongName) != null);
    }

    /** Plays a row of the first album, whose third song's stream is empty, or of the second. */
    private void play(int album, int row) {
        openAlbum(album);
        list().getChildAt(row).performClick();
        // The wait also covers the host's buffering delay before the stream counts as prepared and
        // starts.
        host.waitFor(() -> player() != null && player().isPlaying());
    }

    private MediaPlayer player() {
        return host.service.getmMediaPlayer();
    }

    private void waitForSong(String title) {
        // The title and the playing state are both required, since the bar may show a new title
        // before its player has prepared.
        host.waitFor(() -> title.equals(barText(R.id.song_title)) && player() != null && player().isPlaying());
    }

    private boolean barShowsTheSongThatPlays() {
        // The service's queue and current index are private, so they are read by reflection.
        List<Track> queue = ReflectionHelpers.getField(host.service, "listSongs");
        int index = ReflectionHelpers.getField(host.service, "currentSongIndex");
        return player() != null && player().isPlaying() && queue.get(index).getTitle().equals(barText(R.id.song_title));
    }

    private void mediaKey(int code) {
        host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    private String barText(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The player notification as it stands: posted by startForeground, then replaced on each change. */
    private View notificationView() {
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class))
                .getNotification(shadowOf(host.service).getLastForegroundNotificationId());
        // apply inflates the notification's remote views into real views, so their texts, icons
        // and click intents can be checked.
        return notification.contentView.apply(host.app, null);
    }

    private boolean spinning(BaseActivity activity) {
        // The spinning cover is BaseActivity's mAnimatorDisc, and it spins while that animator
        // runs.
        return ((ValueAnimator) ReflectionHelpers.getField(activity, "mAnimatorDisc")).isRunning();
    }

    private int icon(View view) {
        // Icons are compared by the drawable resource they were created from, so each check names
        // a resource such as R.drawable.pause.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
