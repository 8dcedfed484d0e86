/*
 * Drives the splash screen from host.launch in two cases. With the content server up, it stores
 * the catalogue response in preferences, hands over to MainActivity after a delay and is
 * destroyed. With the server stopped, it shows the loading-error toast while still open and later
 * closes itself.
 */
package com.vn.lorradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

    @Test
    public void launchFetchesTheCatalogueAndOpensHome() {
        Activity splash = host.launch();
        assertTrue(splash instanceof SplashActivity);
        host.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(host.app).contains("response"));
        // The stored "response" preference marks the end of the fetch. The 2000 ms of app clock
        // then cover the splash's wait before MainActivity starts.
        host.advance(2000);
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(splash.isDestroyed());
        ListView albums = (ListView) host.top().findViewById(R.id.transformers);
        // The stub catalogue has two albums, so the home list must reach exactly two rows.
        host.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
    }

    @Test
    public void launchWithTheServerDownShowsTheErrorAndCloses() {
        server.stop();
        Activity splash = host.launch();
        host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.loading_text_error), ShadowToast.getTextOfLatestToast());
        // The toast appears while the splash is still alive. Waiting for isDestroyed lets the host
        // finish and destroy it once it asks to close.
        assertTrue(!splash.isFinishing());
        host.waitFor(splash::isDestroyed);
    }
}
