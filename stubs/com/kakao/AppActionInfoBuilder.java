/* Stand-in for the KakaoLink SDK (not served): one platform's action info, as JSON. */
package com.kakao;

import org.json.JSONObject;

public class AppActionInfoBuilder {
	private final JSONObject info = new JSONObject();

	private AppActionInfoBuilder(String os, AppActionBuilder.DEVICE_TYPE deviceType) {
		AppActionBuilder.put(info, "os", os);
		if (deviceType != null) {
			AppActionBuilder.put(info, "devicetype", deviceType.name().toLowerCase());
		}
	}

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder("android", null);
	}

	public static AppActionInfoBuilder createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE deviceType) {
		return new AppActionInfoBuilder("ios", deviceType);
	}

	public AppActionInfoBuilder setExecuteParam(String executeParam) {
		AppActionBuilder.put(info, "execparam", executeParam);
		return this;
	}

	public AppActionInfoBuilder setMarketParam(String marketParam) {
		AppActionBuilder.put(info, "marketparam", marketParam);
		return this;
	}

	public JSONObject build() {
		return info;
	}
}
