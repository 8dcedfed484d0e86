/*
 * Drives the app through AndroidHost against the stub content server and checks what a user sees
 * while browsing. It covers the album list on home, the error state and its retry for a broken
 * catalogue and for a stopped server, an album's songs with odd values, and a search with matches
 * and with none. One list id holds albums on home and songs on other screens, so songsShown tells
 * them apart. The player's queue is read from PlayerService's private listSongs field. Each test
 * waits on screen state, not on time, because the requests finish asynchronously.
 */
package com.vn.lorradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.services.PlayerService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

public class BrowseTest extends AppTestBase {

    @Test
    public void homeListsTheCatalogueUnderTheSlider() {
        MainActivity main = openHome();
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Nonstop DJ Hits", text(list().getChildAt(0), R.id.txtAlbumName).getText().toString());
        assertEquals("Vietnam Remix", text(list().getChildAt(1), R.id.txtAlbumName).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.slider).getVisibility());
    }

    @Test
    public void brokenCatalogueShowsTheErrorAndRetryReloadsIt() throws Exception {
        // An empty JSON object saved as the response gives the home screen a catalogue it cannot
        // list, so it has to show the error.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("response", "{}").commit();
        // Started directly rather than through launch(), so the launcher activity is skipped.
        host.start(new Intent(host.app, MainActivity.class));
        ViewGroup loading = (ViewGroup) host.top().findViewById(R.id.loading_view);
        // Child 2 is the retry button, because LoadingView adds spinner, message and button in
        // that order.
        View retry = loading.getChildAt(2);
        host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // Fetches the catalogue from the stub server itself and stores it under the same key, so
        // the retry finds a valid one.
        try (InputStream in = new URL("http://content.service.example/album-data?type=dj").openStream()) {
            String catalogue = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            PreferenceManager.getDefaultSharedPreferences(host.app).edit().putString("response", catalogue).commit();
        }
        retry.performClick();
        host.waitFor(() -> list().getChildCount() == 2);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void tappingAnAlbumListsItsSongsAndQueuesThem() {
        openHome();
        list().getChildAt(0).performClick();
        host.waitFor(this::songsShown);
        assertEquals(3, list().getAdapter().getCount());
        View first = list().getChildAt(0);
        assertEquals("Midnight Drive", text(first, R.id.txtSongName).getText().toString());
        assertEquals("1520", text(first, R.id.txtArtist).getText().toString());
        assertEquals("03:05", text(first, R.id.txtTime).getText().toString());
        // No play count, no time and the artwork "null": "unknown", a hidden time, the bundled icon.
        View third = list().getChildAt(2);
        assertEquals(host.app.getString(R.string.unknown), text(third, R.id.txtArtist).getText().toString());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.txtTime).getVisibility());
        assertEquals(R.drawable.icon, shadowOf(((ImageView) third.findViewById(R.id.listViewLeftIcon)).getDrawable()).getCreatedFromResId());

        // The album's songs are saved as text under data_tracks and sent to PlayerService with the
        // add-songs action. Its queue then holds them in list order, with the third song at index
        // 2.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.app).getString("data_tracks", "").contains("Saigon Lights"));
        assertTrue(host.delivered.contains(PlayerService.ACTION_ADD_SONGS));
        assertEquals("Saigon Lights", queue().get(2).getTitle());
    }

    @Test
    public void albumWithTheServerDownShowsTheErrorAndRetryListsIt() throws Exception {
        openHome();
        // With the server stopped, the second album's request fails.
        server.stop();
        list().getChildAt(1).performClick();
        // The list has no rows while the failed album load is on screen.
        host.waitFor(() -> list().getChildCount() == 0);
        View retry = ((ViewGroup) host.top().findViewById(R.id.loading_view)).getChildAt(2);
        host.waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // Assigned to the field so that the @After method stops this new server too.
        server = new ContentServer(java.nio.file.Paths.get("stubs"));
        retry.performClick();
        host.waitFor(this::songsShown);
        assertEquals("Ha Noi Nights", text(list().getChildAt(0), R.id.txtSongName).getText().toString());
    }

    @Test
    public void searchListsTheMatchingSongsAndAnEmptyListForNoMatch() {
        MainActivity main = openHome();
        EditText field = (EditText) main.findViewById(R.id.editSearch);
        assertEquals(View.GONE, field.getVisibility());
        main.findViewById(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        search(field, "drive");
        host.waitFor(this::songsShown);
        assertEquals(2, list().getAdapter().getCount());
        assertEquals("Midnight Drive", text(list().getChildAt(0), R.id.txtSongName).getText().toString());
        assertEquals("River Drive", text(list().getChildAt(1), R.id.txtSongName).getText().toString());
        // The queue holds just the two matches, so the search results replace what the service
        // plays.
        assertEquals(2, queue().size());
        assertEquals(View.GONE, field.getVisibility());

        main.findViewById(R.id.btn_search).performClick();
        search(field, "no such song");
        View loading = host.top().findViewById(R.id.loading_view);
        // Waiting for the loading view to hide as well keeps the empty count from being read
        // before the request has ended.
        host.waitFor(() -> list().getAdapter().getCount() == 0 && loading.getVisibility() == View.GONE);
        assertFalse(songsShown());
    }

    /**
     * The query is submitted by the Enter key, so after the text is set both halves of a press are
     * dispatched.
     */
    private void search(EditText field, String query) {
        field.setText(query);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private boolean songsShown() {
        // Album rows have no txtSongName, so this is true only once the list shows song rows.
        return list().getChildCount() > 0 && list().getChildAt(0).findViewById(R.id.txtSongName) != null;
    }

    private List<Track> queue() {
        // listSongs is a private field of the service, so it is read by reflection.
        return ReflectionHelpers.getField(host.service, "listSongs");
    }
}
