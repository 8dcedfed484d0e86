/*
 * Lazily creates one shared loader that reads config.properties from the app's assets as UTF-8,
 * then serves its values along with an avatar image and device details. The first getInstance call
 * fixes the Context that every later call uses. A failed config read is only printed, which leaves
 * props empty or partly loaded, so each getter falls back to its default. getDeviceProperties
 * needs that Context to be an Activity to read the screen size.
 */
package com.vn.lorradex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.vn.lorradex.app.R;
import com.vn.lorradex.app.objects.DeviceProperties;
import com.vn.lorradex.app.objects.Dimension;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AssetsLoader {

	private static AssetsLoader instance = null;

	private AssetManager assetManager;

	private Properties props;

	private Context context;

	private AssetsLoader(Context context) {
		this.context = context;
		assetManager = context.getAssets();
		try {
			props = new Properties();
			InputStream is = assetManager.open("config.properties");
			props.load(new InputStreamReader(is, "UTF-8"));
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static AssetsLoader getInstance(Context context) {
		if (instance == null) {
			// Later calls ignore their context argument and return this first instance.
			instance = new AssetsLoader(context);
		}
		return instance;
	}

	// get name of application
	public String getAppName() {
		String appName = "";
		try {
			appName = props.getProperty("app_name", context.getString(R.string.app_name));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return appName;
	}
	
	// get type of application
	public String getType() {
		String type = "";
		try {
			type = props.getProperty("app_type", context.getString(R.string.app_name));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return type;
	}

	// get partner
	public long getPartner() {
		long partner = 0;
		try {
			// Yields 0 when "p" is absent or is not a valid long, because the parse error is
			// swallowed.
			partner = Long.parseLong(props.getProperty("p", "0"));
		} catch (Exception ex) {
		}
		return partner;
	}

	// get app id
	public long getAppId() {
		long appId = 0;
		try {
			// Constant.DEFAULT_APP_ID is used only when "a" is missing. If "a" is present but
			// unparseable, the result is 0.
			appId = Long.parseLong(props.getProperty("a", String.valueOf(Constant.DEFAULT_APP_ID)));
		} catch (Exception ex) {
		}
		return appId;
	}
	
	// get avatar of app
	public Bitmap getAvatar() {
		Bitmap bitmap = null;
		try {
			// Takes the first entry listed under images/avatar. An empty folder makes the index
			// throw, which is caught, and null is returned.
			String file = assetManager.list("images/avatar")[0];
			bitmap = getBitmapFromAsset("images/avatar/" + file);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public DeviceProperties getDeviceProperties() {
		DeviceProperties deviceProperties = new DeviceProperties();
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			deviceProperties.setDimension(new Dimension(metrics.heightPixels, metrics.widthPixels));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		deviceProperties.setBrand(Build.BRAND);
		deviceProperties.setModel(Build.MODEL);
		deviceProperties.setManufacturer(Build.MANUFACTURER);
		deviceProperties.setOsVersion(Build.VERSION.RELEASE);
		deviceProperties.setOs("Android");
		try {
			// Reads ANDROID_ID from the secure settings. If this fails, the device id stays unset.
			deviceProperties.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deviceProperties;
	}

	/**
	 * strName is a path relative to the assets root, for example "images/avatar/" plus a file
	 * name.
	 */
	public Bitmap getBitmapFromAsset(String strName) {
		InputStream istr = null;
		try {
			istr = assetManager.open(strName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(istr);
	}
	
	
	
}
