/* Stand-in for the KakaoLink SDK (not served): the error of a part it can't use. */
package com.kakao;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
