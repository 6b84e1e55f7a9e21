/*
 * Stand-in for the KakaoLink SDK (not served): it needs the app key from the manifest's meta-data
 * com.kakao.sdk.AppKey, and hands a built message to KakaoTalk as a kakaolink:// intent.
 */
package com.kakao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class KakaoLink {
	private final String appKey;
	private final String appPackage;

	private KakaoLink(String appKey, String appPackage) {
		this.appKey = appKey;
		this.appPackage = appPackage;
	}

	public static KakaoLink getKakaoLink(Context context) throws KakaoParameterException {
		if (context == null) {
			throw new KakaoParameterException("context is null");
		}
		Bundle metaData;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			throw new KakaoParameterException(e.getMessage());
		}
		String appKey = metaData == null ? null : metaData.getString("com.kakao.sdk.AppKey");
		if (appKey == null || appKey.length() == 0) {
			throw new KakaoParameterException("com.kakao.sdk.AppKey is not set in the manifest");
		}
		return new KakaoLink(appKey, context.getPackageName());
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder(appKey, appPackage);
	}

	public void sendMessage(String message, Context context) throws KakaoParameterException {
		if (message == null) {
			throw new KakaoParameterException("message is null");
		}
		Uri uri = Uri.parse("kakaolink://send").buildUpon().appendQueryParameter("message", message).build();
		context.startActivity(new Intent(Intent.ACTION_SEND, uri).setPackage("com.kakao.talk"));
	}
}
