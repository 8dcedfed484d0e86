/*
 * Walks the home screen's navigation. Back from an album returns to the album list, and on home
 * the first Back only warns while the second closes the activity and sends the player service its
 * close-notification action. The drawer indicator opens and closes the drawer, with its arrow
 * drawable following. The first two drawer rows act as home and as Back. The helpers tell album
 * rows from song rows by which text view the first row holds, since the same list shows both.
 */
package com.vn.lorradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.vn.lorradex.app.services.PlayerService;
import com.vn.lorradex.app.views.DrawerArrowDrawable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NavigationTest extends AppTestBase {

    @Test
    public void backAwayFromHomeReturnsHomeAndTwiceOnHomeCloses() {
        MainActivity main = openHome();
        openAlbum();
        main.onBackPressed();
        host.waitFor(this::albumsShown);
        // Back from an album is handled as a return home, so no warning toast appears; only Back
        // on home warns.
        assertNull(ShadowToast.getLatestToast());

        main.onBackPressed();
        assertEquals(main.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        host.waitFor(main::isDestroyed);
        // delivered holds the actions the host handed to PlayerService, so this shows that closing
        // home started the service with the close-notification action.
        assertTrue(host.delivered.contains(PlayerService.ACTION_CLOSE_NOTIFICATION));
    }

    @Test
    public void drawerIndicatorHeaderAndExit() {
        MainActivity main = openHome();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        DrawerArrowDrawable arrow = (DrawerArrowDrawable) ((android.widget.ImageView) main.findViewById(R.id.drawer_indicator)).getDrawable();
        main.findViewById(R.id.drawer_indicator).performClick();
        host.waitFor(() -> drawer.isDrawerOpen(Gravity.START));
        // The arrow's private fields are read by reflection: when the drawer is fully open,
        // parameter is 1 and flip is set.
        assertEquals(1f, (float) ReflectionHelpers.getField(arrow, "parameter"), 0.01f);
        assertTrue(ReflectionHelpers.getField(arrow, "flip"));
        main.findViewById(R.id.drawer_indicator).performClick();
        // isDrawerVisible is used instead of isDrawerOpen so the wait lasts until the closing
        // slide has fully settled, not just begun.
        host.waitFor(() -> !drawer.isDrawerVisible(Gravity.START));
        assertEquals(0f, (float) ReflectionHelpers.getField(arrow, "parameter"), 0.01f);
        assertFalse(ReflectionHelpers.getField(arrow, "flip"));

        // The header returns home from an album.
        openAlbum();
        ListView menu = (ListView) main.findViewById(R.id.navdrawer);
        // Row 0 of the drawer menu is the header, and row 1 is the Exit entry.
        menu.getChildAt(0).performClick();
        host.waitFor(this::albumsShown);

        // Exit acts as Back: on home, the first one only warns.
        assertEquals(main.getString(R.string.exit), text(menu.getChildAt(1), R.id.txtTitle).getText().toString());
        menu.getChildAt(1).performClick();
        assertEquals(main.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        menu.getChildAt(1).performClick();
        host.waitFor(main::isDestroyed);
    }

    private void openAlbum() {
        list().getChildAt(0).performClick();
        // The list is the same view for albums and songs, so the wait is for song rows, marked by
        // txtSongName.
        host.waitFor(() -> list().getChildCount() > 0 && list().getChildAt(0).findViewById(R.id.txtSongName) != null);
    }

    private boolean albumsShown() {
        return list().getChildCount() > 0 && list().getChildAt(0).findViewById(R.id.txtAlbumName) != null;
    }
}
