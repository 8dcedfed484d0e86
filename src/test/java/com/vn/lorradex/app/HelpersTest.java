/*
 * Checks the app's helpers against fixed input: Dao's built-in album list, NextJsonUtil's writers
 * and parsers, the assets loader's config and device readings, FormatterUtils' time labels, and
 * ImageLoader fetching artwork. Most tests call a helper directly and assert on what it returns.
 * Only the image test needs the host: its waitFor runs the main looper while the real clock goes
 * on, so the loader's work can finish. The base class clears AssetsLoader's singleton before each
 * test, so the loader test reads its assets afresh.
 */
package com.vn.lorradex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.vn.lorradex.app.controller.ImageLoader;
import com.vn.lorradex.app.model.Dao;
import com.vn.lorradex.app.objects.Album;
import com.vn.lorradex.app.objects.AlbumData;
import com.vn.lorradex.app.objects.AppInfo;
import com.vn.lorradex.app.objects.DeviceProperties;
import com.vn.lorradex.app.objects.Dimension;
import com.vn.lorradex.app.objects.ErrorHandler;
import com.vn.lorradex.app.objects.ResponseData;
import com.vn.lorradex.app.objects.TrackData;
import com.vn.lorradex.app.utils.AssetsLoader;
import com.vn.lorradex.app.utils.FormatterUtils;
import com.vn.lorradex.app.utils.NextJsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class HelpersTest extends AppTestBase {

    @Test
    public void daoGivesTheThreeFixedAlbumsInOrder() {
        List<String> names = new ArrayList<>();
        for (Album album : Dao.getListAlbum()) {
            names.add(album.getName());
        }
        // The names and their order are fixed in Dao, so renaming or reordering an album there
        // breaks this test.
        assertEquals(Arrays.asList("Nhac Hot", "Nhac DJ", "Nhac Chon loc"), names);
    }

    @Test
    public void jsonWritersGiveJsonThatReadsBack() throws Exception {
        DeviceProperties device = new DeviceProperties();
        device.setOs("Android");
        device.setDeviceId("abc");
        device.setModel("Pixel");
        // The constructor's arguments come out swapped in the JSON: (1280, 720) writes width 720
        // and height 1280, and the writer puts width before height.
        device.setDimension(new Dimension(1280, 720));
        assertEquals("{\"width\":720,\"height\":1280}", NextJsonUtil.toJsonString(device.getDimension()));

        ErrorHandler error = new ErrorHandler();
        error.setAppId(205);
        error.setPartner(12);
        // The quote, newline, tab and backslash must each be escaped by the writer. Otherwise the
        // text would not parse as JSON below, or would read back changed.
        error.setError("bad \"url\"\n\tat C:\\x");
        error.setDeviceProperties(device);
        JSONObject report = new JSONObject(NextJsonUtil.toJsonString(error));
        // The report's fields use snake_case keys, and the device is nested under
        // device_properties with its own nested dimension object.
        assertEquals(205, report.getLong("app_id"));
        assertEquals(12, report.getLong("partner"));
        assertEquals("bad \"url\"\n\tat C:\\x", report.getString("error"));
        assertEquals("Pixel", report.getJSONObject("device_properties").getString("model"));
        assertEquals(1280, report.getJSONObject("device_properties").getJSONObject("dimension").getInt("height"));

        AppInfo info = new AppInfo();
        info.setAppId(7);
        info.setAppType("dj");
        info.setPackageName("com.vn.lorradex.app");
        info.setVersionCode(3);
        info.setRefer("r");
        info.setDeviceProperties(device);
        JSONObject app = new JSONObject(NextJsonUtil.toJsonString(info));
        assertEquals(3, app.getInt("version_code"));
        assertEquals("abc", app.getJSONObject("device_properties").getString("device_id"));

        // A string array and a string list give the same output: both are wrapped in an object
        // under "location", and one element still gives an array.
        String expected = "{\"location\":[\"VN\",\"US\"]}";
        assertEquals(expected, NextJsonUtil.toJsonString(new String[]{"VN", "US"}));
        assertEquals(expected, NextJsonUtil.toJsonString(Arrays.asList("VN", "US")));
        assertEquals("{\"location\":[\"VN\"]}", NextJsonUtil.toJsonString(new String[]{"VN"}));
    }

    @Test
    public void parsersTakeAWholeListOrNothing() throws Exception {
        JSONObject album = new JSONObject().put("name", "A").put("artwork_url", "u").put("album_id", 4)
                .put("user_id", 1).put("description", "d").put("type", "dj");
        AlbumData albums = new AlbumData();
        // The same album is added twice, so the parser keeps duplicates: two entries come back,
        // and album_id is read as getAlbumId, giving 4.
        NextJsonUtil.parse(new JSONObject().put("albums", new JSONArray().put(album).put(album)), albums);
        assertEquals(2, albums.getAlbums().size());
        assertEquals(4, albums.getAlbums().get(1).getAlbumId());

        JSONObject broken = new JSONObject(album.toString());
        // Removing only "type" is enough to leave the whole list null, so one incomplete entry
        // drops the valid entry parsed before it as well.
        broken.remove("type");
        AlbumData partial = new AlbumData();
        NextJsonUtil.parse(new JSONObject().put("albums", new JSONArray().put(album).put(broken)), partial);
        assertNull(partial.getAlbums());

        JSONObject track = new JSONObject().put("title", "T").put("id", 1).put("artwork_url", "a")
                .put("stream_url", "s").put("duration", 1000).put("description", "d").put("playback_count", 2);
        TrackData tracks = new TrackData();
        NextJsonUtil.parse(new JSONObject().put("tracks", new JSONArray().put(track)), tracks);
        assertEquals("s", tracks.getTracks().get(0).getStream_url());
        // Tracks follow the same rule: a missing title in the second entry leaves getTracks null
        // even though the first entry is complete.
        JSONObject noTitle = new JSONObject(track.toString());
        noTitle.remove("title");
        TrackData none = new TrackData();
        NextJsonUtil.parse(new JSONObject().put("tracks", new JSONArray().put(track).put(noTitle)), none);
        assertNull(none.getTracks());

        ResponseData response = new ResponseData();
        // The inner object holds a key that is itself named "data". It must come through as a
        // plain map entry, in the order the keys were put, and not be read as another envelope.
        NextJsonUtil.parse(new JSONObject().put("response", 1).put("system_time", 1781600000)
                .put("data", new JSONObject().put("data", "x").put("n", 2)), response);
        assertEquals(Arrays.asList("data", "n"), new ArrayList<>(response.getData().keySet()));
        // ResponseData has no getters for these two fields, so the test reads them by reflection.
        assertEquals(1, (int) ReflectionHelpers.getField(response, "response"));
        assertEquals(1781600000, (int) ReflectionHelpers.getField(response, "systemTime"));
        ResponseData noData = new ResponseData();
        NextJsonUtil.parse(new JSONObject().put("response", 1), noData);
        assertNull(noData.getData());
    }

    @Test
    public void assetsLoaderReadsTheConfigTheAvatarAndTheDevice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssetsLoader loader = AssetsLoader.getInstance(activity);
        assertEquals("Lorradex Music", loader.getAppName());
        assertEquals("dj", loader.getType());
        assertEquals(12, loader.getPartner());
        assertEquals(205, loader.getAppId());
        Bitmap avatar = loader.getAvatar();
        assertEquals(96, avatar.getWidth());
        DeviceProperties device = loader.getDeviceProperties();
        assertEquals("Android", device.getOs());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, device.getDimension().getHeight());
    }

    @Test
    public void formatterWritesMinutesAndSecondsWithoutHours() {
        assertEquals("02:05", FormatterUtils.formatterTime(125000));
        assertEquals("62:05", FormatterUtils.formatterTime(3725000));
        assertEquals("00:00", FormatterUtils.formatterTime(999));
    }

    @Test
    public void imageLoaderShowsTheServersArtwork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        ImageLoader.displayImage("http://content.service.example/artwork/1.png", view);
        // The wait ends only when the view holds a bitmap 128 pixels wide, which the test takes as
        // the fetched artwork.
        host.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 128);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }
}
