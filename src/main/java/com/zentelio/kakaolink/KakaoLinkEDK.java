/*
 * Builds and sends a KakaoTalk link message from plain strings and sizes. Initialize must run
 * first, because it stores the KakaoLink instance that the send method reads. Failures in either
 * step are shown in an OK dialog rather than thrown. Each optional part (text, app link, image,
 * then button) is added only when its string is non-empty. The message is then built and sent with
 * the current activity.
 */
package com.zentelio.kakaolink;

import android.app.AlertDialog;
import android.text.TextUtils;

import com.ideaworks3d.marmalade.LoaderAPI;
import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

class KakaoLinkEDK {
	
	/**
	 * Set only by KakaoLinkEDK_Initialize; a call that throws leaves it unchanged.
	 */
	private KakaoLink kakaoLink;

	public void KakaoLinkEDK_Initialize() {
		try {
            kakaoLink = KakaoLink.getKakaoLink(LoaderAPI.getActivity());
        } catch (KakaoParameterException e) {
            alert(e.getMessage());
        }
	}
	
	public void KakaoLinkEDK_SendMessage(
			String text, 
			String applinkText, 
			String imageURL, 
			int width, 
			int height, 
			String url, 
			String buttonTitle, 
			String android_execute_url, 
			String androidMarketURL, 
			String ios_execute_url) {
		
		// Requires a successful KakaoLinkEDK_Initialize; otherwise nothing is sent, and the failed
		// initialize has already been shown.
		if (kakaoLink == null) return;
		final KakaoTalkLinkMessageBuilder kakaoTalkBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		
		try{
			
			if (!TextUtils.isEmpty(text)) {
				kakaoTalkBuilder.addText(text);
			}
			
			if (!TextUtils.isEmpty(applinkText)) {
				// The url argument is shared: it becomes the app link's URL here and the button's
				// URL below. The Android and iOS execute and market parameters are used only when
				// applinkText is non-empty.
				kakaoTalkBuilder.addAppLink(applinkText, 
					new AppActionBuilder()
					.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()
					.setExecuteParam(android_execute_url)
					.setMarketParam(androidMarketURL)
					.build())
					.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE)
					.setExecuteParam(ios_execute_url)
					.build())
					.setUrl(url)
					.build());
			}
			
			if (!TextUtils.isEmpty(imageURL)) {
				kakaoTalkBuilder.addImage(imageURL, width, height);
			}
			
			if (!TextUtils.isEmpty(buttonTitle)) {
				kakaoTalkBuilder.addAppButton(buttonTitle, new AppActionBuilder().setUrl(url).build());
			}
			
			// 메시지 보내기
			kakaoLink.sendMessage(kakaoTalkBuilder.build(), LoaderAPI.getActivity());
			
		}catch(KakaoParameterException e) {
		    alert(e.getMessage()); 
		}
	}
	
	private void alert(String message) {
	    new AlertDialog.Builder(LoaderAPI.getActivity()).setTitle("ALERT")
	        .setMessage(message)
	        .setPositiveButton("OK", null)
	        .create()
	        .show();
	}

	
}
