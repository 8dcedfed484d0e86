package com.vn.lorradex.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import com.vn.lorradex.app.utils.AssetsLoader;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

/**
 * Each test gets the content server from stubs/ and a fresh Android host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ContentServer server;
    protected AndroidHost host;

    @Before
    public void startServerAndHost() throws Exception {
        server = new ContentServer(Paths.get("stubs"));
        host = new AndroidHost();
        // A new process: the app's singletons start empty, as they do on a device.
        ReflectionHelpers.setStaticField(AssetsLoader.class, "instance", null);
    }

    /** Launches the app and waits for the home screen's album list. */
    protected MainActivity openHome() {
        host.launch();
        host.waitFor(() -> host.top() instanceof MainActivity && list().getChildCount() > 0);
        return (MainActivity) host.top();
    }

    /** The list on the current screen: albums on home, songs on an album or a search. */
    protected ListView list() {
        return (ListView) host.top().findViewById(R.id.transformers);
    }

    protected TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    @After
    public void stopServer() {
        server.stop();
        ValueAnimator.clearAllAnimations();
    }
}
