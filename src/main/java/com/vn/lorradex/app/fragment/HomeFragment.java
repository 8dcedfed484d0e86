/*
 * Shows a home screen with an auto-cycling image slider above an animated list of albums. The
 * albums are read from a cached JSON string stored under "response" in the default
 * SharedPreferences. onCreateView builds the views and wires the adapter and the retry button,
 * then initData fills the slider and calls loadData. loadData parses the cached string through
 * ResponseData into AlbumData and hands the albums to the adapter. Album taps go to the
 * FragmentListen set by the host; the slider and page callbacks do nothing.
 */
package com.vn.lorradex.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.vn.lorradex.app.R;
import com.vn.lorradex.app.adapters.AlbumAdapter;
import com.vn.lorradex.app.controller.FragmentListen;
import com.vn.lorradex.app.objects.Album;
import com.vn.lorradex.app.objects.AlbumData;
import com.vn.lorradex.app.objects.ResponseData;
import com.vn.lorradex.app.utils.NextJsonUtil;
import com.vn.lorradex.app.views.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener, AlbumAdapter.OnItemClickListener {
    private SliderLayout sliderLayout;
    private ListView listView;
    private LoadingView loadingView;
    private ArrayList<Album> listAlbum;
    private AlbumAdapter adapter;
    private FragmentListen fragmentListen;
    private SharedPreferences sharedPreferences;

    /**
     * Returns this so the call can be chained after construction; it must be set before any album
     * is tapped, because onItemClickListen calls it directly.
     */
    public HomeFragment setFragmentListen(FragmentListen fragmentListen) {
        this.fragmentListen = fragmentListen;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home, null);
        sliderLayout = (SliderLayout) layout.findViewById(R.id.slider);
        listView = (ListView) layout.findViewById(R.id.transformers);
        loadingView = (LoadingView) layout.findViewById(R.id.loading_view);
        adapter = new AlbumAdapter(getContext());
        // The wrapper animates rows as they appear; it is given the list view so it can track
        // scrolling, and it is the wrapper, not the raw adapter, that the list shows.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        adapter.setOnItemClickListen(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A retry reruns only loadData, not initData, so the slides are not added a second time.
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
        // Runs last because it uses sliderLayout, loadingView and adapter, which are all assigned
        // above.
        initData();
        return layout;
    }

    private void initData() {
        // HashMap keeps no key order, so the slides may not appear in the order they are put in.
        HashMap<String, String> file_maps = new HashMap<String, String>();
        file_maps.put("Bang xep hang", "http://i.imgur.com/cz33Ece.jpg");
        file_maps.put("Nhac VietMix", "http://i.imgur.com/Udm2r5I.jpg");
        file_maps.put("Nhac Viet Nam DJ", "http://i.imgur.com/Sxvp751.jpg");
        file_maps.put("Nonstop Hot", "http://i.imgur.com/aAfpEVE.jpg");
        for (String name : file_maps.keySet()) {
            TextSliderView textSliderView = new TextSliderView(getContext());
            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());
            // Each slide keeps its caption under "extra" in its own bundle.
            textSliderView.getBundle()
                    .putString("extra", name);

            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 4000 ms before the slider moves on.
        sliderLayout.setDuration(4000);
        sliderLayout.addOnPageChangeListener(this);
        loadData();
    }
    private void loadData(){
        try {
            // Any exception in this block, including one caused by a missing or unparsable cached
            // response, switches the loading view to its error state, from which the retry button
            // calls this method again.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String responseBody = sharedPreferences.getString("response","");
            // The cast expects the albums to be an ArrayList; anything else throws and lands in
            // the catch below.
            listAlbum = (ArrayList<Album>) getAlbumData(responseBody).getAlbums();
            adapter.addAll(listAlbum);
            loadingView.loadFinish();
        } catch (Exception ex) {
            loadingView.loadError();
            ex.printStackTrace();
        }
    }
    /**
     * Parses in two steps: the outer envelope goes into ResponseData, then its "data" entry is
     * turned back into a string and parsed as AlbumData. Parse errors are printed and whatever
     * AlbumData was built is returned, so failures show up later in loadData.
     */
    private AlbumData getAlbumData(String json) {
        AlbumData albumData = new AlbumData();
        try {
            ResponseData responseData = new ResponseData();
            NextJsonUtil.parse(new JSONObject(json), responseData);
            JSONObject jsonObject = new JSONObject(responseData.getData().get("data").toString());
            NextJsonUtil.parse(jsonObject, albumData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return albumData;
    }

    @Override
    public void onDestroyView() {
        // Stops the slider's auto-cycling before the view is torn down, so the cycle does not keep
        // running for a view that is gone.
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
    public void onItemClickListen(Album album, int position) {
        // Passes the tapped album and its position straight to the host's listener.
        fragmentListen.onClickAlbum(album, position);
    }
}
