/*
 * Shows a splash screen while it requests album data from a content endpoint, sending a fixed type
 * and a JSON list of location codes from resources. On success it stores the raw response body
 * under the key "response" in the default SharedPreferences, then after 2000 ms opens MainActivity
 * and finishes. On failure it shows an error toast at 1000 ms and finishes at 2000 ms without
 * opening the main screen. The player and track callbacks required by the base class are left
 * empty.
 */
package com.vn.lorradex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vn.lorradex.app.objects.Track;
import com.vn.lorradex.app.utils.NextJsonUtil;
import com.vn.lorradex.app.utils.RequestUtil;

import org.apache.http.Header;

public class SplashActivity extends BaseActivity {
    private SharedPreferences sharedPreferences;
    private Handler handler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_splash);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        handler = new Handler();
        try {
            initConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowBottomBar(Track songInfo) {

    }

    @Override
    public void onHideBottomBar() {

    }

    private void initConfig() {
        // The code_location string array is sent as one JSON string in the location parameter,
        // next to type set to "dj".
        String[] location = getResources().getStringArray(R.array.code_location);
        RequestParams params = new RequestParams("type", "dj");
        params.add("location", NextJsonUtil.toJsonString(location));
        String url = "http://content.service.example/album-data";
        RequestUtil.doGet(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The body is decoded with the platform default charset and written
                    // synchronously with commit(); if this throws, the error is logged and
                    // navigation to MainActivity still goes ahead.
                    editor.putString("response", new String(response)).commit();
                } catch (Exception e) {
                    Log.d("APP_LOG", "exception " + e);
                    e.printStackTrace();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is added before starting MainActivity, and
                        // finish() removes the splash so Back from the main screen does not return
                        // to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                Log.d("APP_LOG", "error " + errorResponse);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
                // The toast at 1000 ms uses the application context, so it keeps showing after the
                // activity finishes at 2000 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getText(R.string.loading_text_error), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void getTrack(Track track) {

    }

    @Override
    public void songCurrentTime(int milliseconds) {

    }
}
