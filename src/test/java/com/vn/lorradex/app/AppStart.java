package com.vn.lorradex.app;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (see README): launches the app from its launcher activity against the
 * content server from stubs/ and prints what its first screens show.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Activity splash = host.launch();
        System.out.println("[screen] " + splash.getClass().getSimpleName() + ": " + splash.getString(R.string.app_name));
        host.waitFor(() -> host.top() instanceof MainActivity);
        Activity main = host.top();
        ListView albums = (ListView) main.findViewById(R.id.transformers);
        host.waitFor(() -> albums.getAdapter() != null && !albums.getAdapter().isEmpty());
        System.out.println("[screen] " + main.getClass().getSimpleName() + ", bar: "
                + ((TextView) main.findViewById(R.id.actionbar_title)).getText());
        ListAdapter adapter = albums.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = (TextView) adapter.getView(i, null, albums).findViewById(R.id.txtAlbumName);
            System.out.println("[screen]   album: " + name.getText());
        }
    }
}
