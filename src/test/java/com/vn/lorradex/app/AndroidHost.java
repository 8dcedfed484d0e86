package com.vn.lorradex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.vn.lorradex.app.services.PlayerService;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the part of Android that Robolectric only records: one PlayerService that the activities
 * bind to and that gets every started service intent the manifest resolves to it, activities
 * started and finished as the app asks, a media player that prepares a stream by reading its WAV
 * header from the server, and a main looper run while the app's background work finishes.
 */
public class AndroidHost {
    private static final long WAIT_MS = 10000;
    private static final int BUFFERING_MS = 100;

    public final Application app = RuntimeEnvironment.getApplication();
    public final PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The actions of the intents handed to the service, in order. */
    public final List<String> delivered = new ArrayList<>();
    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    private int startId;

    public AndroidHost() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(AndroidHost::probe);
        // Each frame moves the clock on by this delay; the spinning cover asks for one every 10 ms,
        // so at the default 15 ms one idle() would run the clock on by minutes and end songs.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
    }

    /** Starts the activity that the manifest names as the launcher, as a tap on its icon does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        start(main.setClassName(app, info.activityInfo.name));
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app, its clock going on with the real one, until the condition holds; fails after ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        dispatch();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            advance(10);
        }
    }

    /** Moves the app's clock on, running what falls due and what that starts, then draws a frame. */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        dispatch();
        // Robolectric draws no frames; scrolls that settle while drawn (the drawer's) need them.
        if (top() != null) {
            top().getWindow().getDecorView().draw(frame);
        }
    }

    private void dispatch() {
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                // Robolectric records bindService's intent, which has no action, among them too.
                if (intent.getAction() != null && info != null && info.serviceInfo.name.equals(PlayerService.class.getName())) {
                    delivered.add(intent.getAction());
                    service.onStartCommand(intent, 0, ++startId);
                }
                more = true;
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                start(intent);
                more = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    finish(i);
                    more = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void start(Intent intent) {
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (previous != null) {
            previous.stop();
        }
    }

    private void finish(int index) {
        ActivityController<? extends Activity> finished = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (wasTop) {
            finished.pause();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            finished.stop();
        }
        finished.destroy();
    }

    private static ShadowMediaPlayer.MediaInfo probe(DataSource source) {
        String url = ReflectionHelpers.getField(source, "dataSource");
        try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
            byte[] header = new byte[44];
            in.readFully(header);
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // A stream buffers for a moment before it is prepared, as on a device.
            return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), BUFFERING_MS);
        } catch (IOException e) {
            return null;
        }
    }
}
