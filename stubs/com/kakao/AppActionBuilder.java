/* Stand-in for the KakaoLink SDK (not served): an app action, as JSON, from its action infos and url. */
package com.kakao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActionBuilder {
	public enum DEVICE_TYPE {
		PHONE,
		PAD
	}

	private final JSONObject action = new JSONObject();
	private final JSONArray infos = new JSONArray();

	public AppActionBuilder addActionInfo(JSONObject actionInfo) {
		infos.put(actionInfo);
		return this;
	}

	public AppActionBuilder setUrl(String url) throws KakaoParameterException {
		if (url != null && url.length() > 0) {
			if (!url.startsWith("http")) {
				throw new KakaoParameterException("invalid url: " + url);
			}
			put(action, "url", url);
		}
		return this;
	}

	public JSONObject build() {
		if (infos.length() > 0) {
			put(action, "actioninfo", infos);
		}
		put(action, "type", infos.length() > 0 ? "app" : "web");
		return action;
	}

	static void put(JSONObject obj, String key, Object value) {
		try {
			obj.putOpt(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
