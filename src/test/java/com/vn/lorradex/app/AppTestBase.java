package com.vn.lorradex.app;

import com.nineoldandroids.animation.ValueAnimator;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    }

    @After
    public void stopServer() {
        server.stop();
        ValueAnimator.clearAllAnimations();
    }
}
