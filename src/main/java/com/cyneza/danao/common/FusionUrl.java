/*
 * Resolves action ids to full API URLs built on FusionConfig's base, and turns relative image
 * paths into absolute ones. The URL table is filled once, when the class loads.
 */
package com.cyneza.danao.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class FusionUrl {
	private static final Map<Integer, String> REQUEST_URL_MAP = new HashMap<Integer, String>();

	static {
		// SAVE_DEVICE_CONFIG and SAVE_CONFIG resolve to the same SaveConfig path.
		REQUEST_URL_MAP.put(FusionAction.ConfigActionType.SAVE_DEVICE_CONFIG,
				createUrl("index.php/Api/Index/SaveConfig?"));

		REQUEST_URL_MAP.put(FusionAction.ConfigActionType.VERSION_CHECK,
				createUrl("index.php/Api/Index/VersionCheck?"));

		REQUEST_URL_MAP.put(FusionAction.ConfigActionType.GET_DEVICE_CONFIG,
				createUrl("index.php/Api/Index/GetDeviceInfo?"));

		REQUEST_URL_MAP.put(FusionAction.ConfigActionType.SAVE_CONFIG,
				createUrl("index.php/Api/Index/SaveConfig?"));

	}

	private static String createUrl(String actionUrl) {
		return FusionConfig.SHORT_TCP_HOST + actionUrl;
	}

	/**
	 * Returns null for ids with no entry, such as any TCP or UDP message type.
	 */
	public static String getApiUrl(int actionId) {
		if (REQUEST_URL_MAP.containsKey(actionId)) {
			return REQUEST_URL_MAP.get(actionId);
		} else {
			return null;
		}
	}

	/**
	 * Null or empty input gives ""; text starting with "http", which also covers https, is
	 * returned unchanged; anything else is prefixed, e.g. "img/a.png" becomes IMAGE_URL +
	 * "img/a.png".
	 */
	public static String getImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.indexOf("http") == 0) {
			return url;
		}
		return FusionConfig.IMAGE_URL + url;
	}
	
	
	public static String getShortTcpHost(){
		return FusionConfig.SHORT_TCP_HOST;
	}


}
