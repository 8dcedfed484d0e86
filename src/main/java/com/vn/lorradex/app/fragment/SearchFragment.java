/*
 * Shows search results for a query as an auto-cycling image slider above a list of tracks fetched
 * from a search endpoint. newInstance stores the query under "q", onCreateView reads it back, and
 * initData builds the slider and starts the request. A successful response is first cached in
 * default preferences under "data_tracks" and sent to the app's service as ACTION_ADD_SONGS, then
 * parsed into the list. Clicking a row sends only its position as ACTION_SELECT_SONG, so positions
 * refer to the order of the fetched list. The retry button repeats the search with the same query.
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

public class SearchFragment extends Fragment implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, SongAdapter.OnItemSongClickListener {

    private SliderLayout sliderLayout;
    private ListView listView;
    private SongAdapter adapter;
    /**
     * Replaced by an empty list at the start of each search, then by the parsed tracks.
     */
    private ArrayList<Track> listSong;
    private LoadingView loadingView;
    /**
     * Read once from the arguments and reused by every retry.
     */
    private String query;
    private SharedPreferences sharedPreferences;

    /**
     * The query goes into the arguments bundle under "q", where onCreateView reads it back.
     */
    public static SearchFragment newInstance(String query) {
        SearchFragment f = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("q", query);
        Log.d("NEXTS", "q " + query);
        f.setArguments(bundle);
        return f;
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
        // Only a fragment built through newInstance has these arguments.
        query = getArguments().getString("q");
        // The request starts here, before adapter and sharedPreferences are assigned below. This
        // works only because the response callback runs after onCreateView returns, and it uses
        // both fields.
        initData();

        adapter = new SongAdapter(getContext());
        adapter.setListener(this);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);

        // getTrackData writes to these preferences when a response arrives, so this must be set
        // before that callback runs.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                getActivity());
        // A retry runs the whole search again with the stored query, including the loading state
        // and a fresh listSong.
        loadingView.setBtnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    searchData(query);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return layout;
    }

    private void initData() {

        HashMap<String, String> file_maps = new HashMap<String, String>();
        file_maps.put("Phuong My Chi", "http://media.doisongphapluat.com/2015/06/01/phuong_my_chi_ava.jpg");
        file_maps.put("Le Quyen", "https://i.ytimg.com/vi/YAtGPApoysE/maxresdefault.jpg");
        // HashMap iteration order is not insertion order, so the slides appear in whatever order
        // the map yields.
        for (String name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getContext());

            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            // Each slide carries its description text under "extra" in its own bundle.
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putString("extra", name);

            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // The slider waits 4000 ms between automatic slide changes.
        sliderLayout.setDuration(4000);
        sliderLayout.addOnPageChangeListener(this);
        // The slider is fully configured before the search starts, so the two do not depend on
        // each other.
        searchData(query);
    }

    /**
     * Shows the loading state and then fetches tracks for q. An HTTP failure, or a failure after a
     * successful response such as a malformed body, switches to the error view with retry.
     */
    private void searchData(String q) {
        loadingView.loadBegin();
        listSong = new ArrayList<>();
        RequestUtil.doGet("http://content.musicapi.example/search-data", new RequestParams("q", q), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Any exception from the cast or the adapter is caught and shows the retry
                    // state, so the loading indicator always ends on this path.
                    listSong = (ArrayList<Track>) getTrackData(new String(responseBody)).getTracks();
                    // The parsed tracks are appended to whatever the adapter already holds.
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
     * Returns an empty TrackData if anything in parsing, caching or starting the service throws.
     * Steps that finished before the exception still take effect.
     */
    private TrackData getTrackData(String json) {
        TrackData trackData = new TrackData();
        try {
            ResponseData responseData = new ResponseData();
            NextJsonUtil.parse(new JSONObject(json), responseData);
            // The "data" entry holds a JSON string. It is parsed here first, so a malformed inner
            // body fails before anything is cached or sent.
            JSONObject jsonObject = new JSONObject(responseData.getData().get("data").toString());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("data_tracks", responseData.getData().get("data").toString());
            editor.commit();
            // From Lollipop on, startService rejects implicit intents, so that branch sets the
            // package to make the intent explicit. Older versions take the implicit intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getActivity().startService(new Intent("com.vn.lorradex.app.services.ACTION_ADD_SONGS")
                        .putExtra("add_songs", responseData.getData().get("data").toString()));

            } else {
                Intent addSong = new Intent("com.vn.lorradex.app.services.ACTION_ADD_SONGS");
                addSong.setPackage("com.vn.lorradex.app");
                addSong.putExtra("add_songs", responseData.getData().get("data").toString());
                getActivity().startService(addSong);
            }
            // Parsing into trackData happens after the service has the songs. If this step fails,
            // the service still holds the list while the screen shows the retry state.
            NextJsonUtil.parse(jsonObject, trackData);
        } catch (Exception ex) {
            Log.i("NEXTS", "exception " + ex);
            ex.printStackTrace();
        }
        return trackData;
    }

    @Override
    public void onDestroyView() {
        // Stopping the auto cycle keeps the slider from changing pages once its view is gone.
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
    public void onItemClickListen(Track song, int position) {
        // The package is set here for the same Lollipop reason as in getTrackData. The service
        // receives the row position, not the track.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getActivity().startService(new Intent("com.vn.lorradex.app.services.ACTION_SELECT_SONG")
                    .putExtra("song_index", position));
        } else {
            Intent selectData = new Intent();
            selectData.setPackage("com.vn.lorradex.app");
            selectData.setAction("com.vn.lorradex.app.services.ACTION_SELECT_SONG");
            selectData.putExtra("song_index", position);
            getActivity().startService(selectData);
        }
    }
}
