/*
 * Holds shared constants: a log tag, tracking and content endpoints, and the album, track and
 * search paths built by appending to the content base. It also holds a default app id and a type
 * value.
 */
package com.vn.lorradex.app.utils;

public class Constant {
	public static final String TAG = "SAMPLE";
	
	public static final String URL_TRACKING = "http://traffic.sample-api.example/";

	public static final String URL_SERVICE_APPINFO = "http://traffic.sample-api.example/app_info";

	public static final String URL_CONTENT = "http://content.sample-api.example";

	public static final String API_ALBUM = URL_CONTENT + "/album-data";

	public static final String API_SONG = URL_CONTENT + "/track-data";

	public static final String API_SEARCH = URL_CONTENT + "/search-data";
	
	/**
	 * AssetsLoader.getAppId returns this when config.properties has no "a" key.
	 */
	public static final int DEFAULT_APP_ID = 205;
	
	public static final String PACKAGE_SERVICE = "com.vn.lorradex.app";
	
	public static final String TYPE_MUSIC = "dj";

}
