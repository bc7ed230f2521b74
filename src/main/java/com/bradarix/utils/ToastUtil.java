/*
 * Shows short Android toasts while dropping a repeat of the same text or resource id within 2000
 * ms of its last showing. Show times sit in one static map shared by both overloads, and the map
 * is emptied once it holds more than ten keys.
 */
package com.bradarix.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class ToastUtil {

	private static HashMap<Object, Long> map = new HashMap<Object, Long>();

	public static void makeText(Context context, String text) {
		if ((map.get(text) != null)
				&& (System.currentTimeMillis() - map.get(text) <= 2000L)) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		map.put(text, System.currentTimeMillis());
		clearMap();
	}

	public static void makeText(Context context, int resId) {
		if ((map.get(resId) != null)
				&& (System.currentTimeMillis()
						- map.get(resId) <= 2000L)) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		map.put(resId, System.currentTimeMillis());
		clearMap();
	}

	private static void clearMap() {
		// Emptying drops every stored time, so a message shown moments before the clear can be
		// shown again at once.
		if ((map != null) && (map.size() > 10)) {
			map.clear();
		}
	}

}
