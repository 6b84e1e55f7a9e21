/*
 * Stand-in for the KakaoLink SDK (not served): builds the message, as JSON, from just the parts
 * given, and rejects a part it can't use.
 */
package com.kakao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoTalkLinkMessageBuilder {
	private final JSONObject message = new JSONObject();
	private final JSONArray objs = new JSONArray();

	KakaoTalkLinkMessageBuilder(String appKey, String appPackage) {
		try {
			message.put("appkey", appKey).put("apppkg", appPackage).put("objs", objs);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private KakaoTalkLinkMessageBuilder add(String type, String text, Object extraKey, Object extra)
			throws KakaoParameterException {
		if (text == null || text.length() == 0) {
			throw new KakaoParameterException(type + " needs a text");
		}
		try {
			JSONObject obj = new JSONObject().put("objtype", type).put("text", text);
			if (extra != null) {
				obj.put(extraKey.toString(), extra);
			}
			objs.put(obj);
		} catch (JSONException e) {
			throw new KakaoParameterException(e.getMessage());
		}
		return this;
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		return add("label", text, null, null);
	}

	public KakaoTalkLinkMessageBuilder addAppLink(String text, JSONObject appAction) throws KakaoParameterException {
		return add("link", text, "action", appAction);
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, JSONObject appAction) throws KakaoParameterException {
		return add("button", text, "action", appAction);
	}

	public KakaoTalkLinkMessageBuilder addImage(String src, int width, int height) throws KakaoParameterException {
		if (!src.startsWith("http") || width <= 0 || height <= 0) {
			throw new KakaoParameterException("invalid image: " + src + " " + width + "x" + height);
		}
		return add("image", src, "size", new JSONArray().put(width).put(height));
	}

	public String build() throws KakaoParameterException {
		if (objs.length() == 0) {
			throw new KakaoParameterException("the message is empty");
		}
		return message.toString();
	}
}
