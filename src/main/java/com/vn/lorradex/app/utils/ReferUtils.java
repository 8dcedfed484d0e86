/*
 * Saves a referrer string in the private "nss_app" shared preferences under "refer" and reads it
 * back. store ignores null or empty input, so an earlier value is kept, and get returns "" when
 * nothing has been stored.
 */
package com.vn.lorradex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ReferUtils {

	public static void store(Context context, String refer) {
		try {
			if (!TextUtils.isEmpty(refer)) {
				SharedPreferences sharef = context.getSharedPreferences("nss_app", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sharef.edit();
				edit.putString("refer", refer);
				// commit writes synchronously before store returns.
				edit.commit();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String get(Context context) {
		String refer = "";
		try {
			SharedPreferences sharef = context.getSharedPreferences("nss_app", Context.MODE_PRIVATE);
			refer = sharef.getString("refer", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return refer;
	}

}
