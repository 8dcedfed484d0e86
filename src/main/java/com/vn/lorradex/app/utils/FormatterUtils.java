/*
 * Formats a millisecond count as zero-padded minutes and seconds, for example 125000 gives 02:05.
 */
package com.vn.lorradex.app.utils;

import java.util.concurrent.TimeUnit;

public class FormatterUtils {

	public static String formatterTime(int milliSeconds) {
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliSeconds),
				TimeUnit.MILLISECONDS.toSeconds(milliSeconds)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds)));
	}
}
