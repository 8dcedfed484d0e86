/*
 * Lists the tracks of one Album, passed in through the fragment arguments, below an image slider,
 * fetching them over HTTP by the album's id. loadData sends a GET through RequestUtil. On success,
 * getTrackData parses the body, stores the raw "data" JSON under "data_tracks" in the default
 * SharedPreferences, sends it to the app's service as ACTION_ADD_SONGS, and returns the parsed
 * TrackData for the adapter. Tapping a row sends ACTION_SELECT_SONG carrying only the row index.
 * searchData follows the same path with a "q" query in place of the playlist id.
 */
package com.vn.lorradex.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.vn.lorradex.app.R;
import com.vn.lorradex.app.adapters.SongAdapter;
import com.vn.lorradex.app.objects.Album;
import com.vn.lorradex.app.objects.ResponseData;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.objects.TrackData;
import com.vn.lorradex.app.utils.NextJsonUtil;
import com.vn.lorradex.app.utils.RequestUtil;
import com.vn.lorradex.app.views.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class MusicFragment extends Fragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, SongAdapter.OnItemSongClickListener {
    private SliderLayout sliderLayout;
    private ListView listView;
    private LoadingView loadingView;
    private ArrayList<Track> listSong;
    private Album album;
    private SongAdapter adapter;
    private SharedPreferences sharedPreferences;

    /**
     * The Album goes into the argument bundle as a Serializable, which onCreateView reads back.
     */
    public static MusicFragment newInstance(Album album) {

        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putSerializable("album", album);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_music, null);
        sliderLayout = (SliderLayout) layout.findViewById(R.id.slider);
        listView = (ListView) layout.findViewById(R.id.transformers);
        loadingView = (LoadingView) layout.findViewById(R.id.loading_view);
        // Read before initData, because initData calls loadData, which needs the album id.
        album = (Album) getArguments().getSerializable("album");
        initData();
        // The request has already started by this point. This still works because the loopj
        // handler delivers its callbacks on the main thread, which cannot happen before
        // onCreateView returns, and by then the adapter and preferences are set.
        adapter = new SongAdapter(getContext());
        adapter.setListener(this);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        // getTrackData writes through this field when a response arrives, so it must be set before
        // then (see above).
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A retry reruns only loadData, so the slides are not added a second time.
        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return layout;
    }

    private void initData() {
        // HashMap keeps no key order, so the slide order is not fixed.
        HashMap<String, String> file_maps = new HashMap<String, String>();
        file_maps.put("Phuong My Chi", "http://media.doisongphapluat.com/2015/06/01/phuong_my_chi_ava.jpg");
        file_maps.put("Le Quyen", "https://i.ytimg.com/vi/YAtGPApoysE/maxresdefault.jpg");

        for (String name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getContext());
            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);

            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms.
        sliderLayout.setDuration(4000);
        sliderLayout.addOnPageChangeListener(this);
        loadData();
    }

    private void loadData() {
        // Shows the loading state and resets the list before the asynchronous request goes out.
        loadingView.loadBegin();
        listSong = new ArrayList<>();
        // The album id is sent as "playlist_id"; the response arrives later in one of the two
        // callbacks below.
        RequestUtil.doGet("http://content.api.example/track-data", new RequestParams("playlist_id", album.getAlbumId()), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // getTrackData swallows parse errors and leaves the tracks null, so a
                    // malformed body fails in addAll and shows the retry state, as HTTP or
                    // network failures do through onFailure.
                    listSong = (ArrayList<Track>) getTrackData(new String(responseBody)).getTracks();
                    // Tracks are appended to whatever the adapter already holds.
                    adapter.addAll(listSong);
                    loadingView.loadFinish();
                } catch (Exception ex) {
                    loadingView.loadError();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // An HTTP error status or a network failure shows the error state; the body and
                // the error are not used.
                loadingView.loadError();
            }
        });
    }

    /**
     * Searches by free text sent as "q", then handles the response the same way loadData does.
     */
    private void searchData(String key) {
        loadingView.loadBegin();
        listSong = new ArrayList<>();
        RequestUtil.doGet("http://content.api.example/track-data", new RequestParams("q", key), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    listSong = (ArrayList<Track>) getTrackData(new String(responseBody)).getTracks();
                    adapter.addAll(listSong);
                    loadingView.loadFinish();
                } catch (Exception ex) {
                    loadingView.loadError();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                loadingView.loadError();
            }
        });
    }

    /**
     * Parses the envelope, then takes its "data" entry as a string. That string is saved to
     * preferences and sent to the service before the tracks themselves are parsed. An exception at
     * any step skips the steps after it: for example, a missing "data" entry makes toString throw,
     * so nothing is saved or sent and an empty TrackData is returned.
     */
    private TrackData getTrackData(String json) {
        TrackData trackData = new TrackData();
        try {
            ResponseData responseData = new ResponseData();
            NextJsonUtil.parse(new JSONObject(json), responseData);
            JSONObject jsonObject = new JSONObject(responseData.getData().get("data").toString());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("data_tracks", responseData.getData().get("data").toString());
            // commit writes synchronously, so the stored tracks are on disk before the service is
            // started.
            editor.commit();
            // From Lollipop on, startService rejects implicit intents, so the newer branch sets
            // the app's own package to make the intent explicit.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getActivity().startService(new Intent("com.vn.lorradex.app.services.ACTION_ADD_SONGS").putExtra("add_songs", responseData.getData().get("data").toString()));
            } else {
                Intent addSongs = new Intent("com.vn.lorradex.app.services.ACTION_ADD_SONGS");
                addSongs.setPackage("com.vn.lorradex.app");
                addSongs.putExtra("add_songs", responseData.getData().get("data").toString());
                getActivity().startService(addSongs);
            }
            // The tracks are parsed last, so the service already has the data even if this step
            // throws.
            NextJsonUtil.parse(jsonObject, trackData);
        } catch (Exception ex) {
            Log.i("NEXTS", "exception " + ex);
            ex.printStackTrace();
        }
        return trackData;
    }

    @Override
    public void onDestroyView() {
        // Stops the slider's auto-cycling before the view is destroyed.
        sliderLayout.stopAutoCycle();
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onItemClickListen(Track track, int position) {
        // Uses the same version split as getTrackData: an implicit intent on older devices, a
        // package-bound intent from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getActivity().startService(new Intent("com.vn.lorradex.app.services.ACTION_SELECT_SONG").putExtra("song_index", position));

        } else {
            Intent select = new Intent();
            select.setPackage("com.vn.lorradex.app");
            select.setAction("com.vn.lorradex.app.services.ACTION_SELECT_SONG");
            // Only the row index is sent as "song_index", not the Track itself.
            select.putExtra("song_index", position);
            getActivity().startService(select);
        }

    }
}
