/*
 * Records every native callback the extensions make. Robolectric shadows, whose @Implementation
 * methods take the place of the app's callbacks, append "name:arg1:arg2" to calls. Engine.start
 * clears the list, and Engine.await polls it from the test thread while callbacks may come from
 * other threads, so the list is synchronized. Two further shadows report Play services as
 * available and send the Facebook SDK's HTTP connections to the local GraphServer.
 */
package com.zentelio.test;

import android.content.Context;

import com.facebook.graph.GraphServer;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's native side: every native callback lands here as "name:argument". */
public class Native {
	/**
	 * Single adds and removes are synchronized, but iteration must hold the list's lock, as
	 * Engine.await does.
	 */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name);
		for (Object arg : args)
			sb.append(':').append(arg);
		calls.add(sb.toString());
	}

	@Implements(className = "com.zentelio.DFCheckInstallApp")
	public static class CheckInstall {
		@Implementation public static void checkInstallAppCallback(int r) { record("checkInstallAppCallback", r); }
	}

	@Implements(className = "com.melmerel.NoticeEDK")
	public static class Notice {
		/**
		 * These two are instance methods, unlike the static callbacks of the other shadows;
		 * NoticeEDKLoaded also answers true.
		 */
		@Implementation protected void NoticeEDKFailed(int h, String reason) { record("NoticeEDKFailed", h, reason); }
		@Implementation protected boolean NoticeEDKLoaded(int h, String url) { record("NoticeEDKLoaded", h, url); return true; }
	}

	@Implements(className = "com.melmerel.crossshock.CrossShockEDK")
	public static class Cross {
		@Implementation public static void nativeGameStartCallback(String d) { record("GameStart", d); }
		@Implementation public static void nativeGetListCallback(String d) { record("GetList", d); }
		@Implementation public static void nativeClickCallback(String d) { record("Click", d); }
		@Implementation public static void nativeGameFeedCallback(String d) { record("GameFeed", d); }
		@Implementation public static void nativeRankingCallback(String d) { record("Ranking", d); }
		@Implementation public static void nativeRewardCheckCallback(String d) { record("RewardCheck", d); }
		@Implementation public static void nativeCrossShockCallback(String d) { record("CrossShock", d); }
	}

	@Implements(className = "com.zentelio.DFFacebook")
	public static class Facebook {
		/**
		 * Callbacks with an int answer record it as a number, such as "FacebookLogoutCallback:1";
		 * string answers are recorded as given.
		 */
		@Implementation public static void FacebookLoginCallback(String r) { record("FacebookLoginCallback", r); }
		@Implementation public static void FacebookLogoutCallback(int r) { record("FacebookLogoutCallback", r); }
		@Implementation public static void GetFacebookFriendListCallback(String r) { record("GetFacebookFriendListCallback", r); }
		@Implementation public static void GetFacebookFriendPictureCallback(String r) { record("GetFacebookFriendPictureCallback", r); }
		@Implementation public static void FacebookInviteCallback(int r) { record("FacebookInviteCallback", r); }
		@Implementation public static void RequestPostPictureCallback(String r) { record("RequestPostPictureCallback", r); }
	}

	@Implements(className = "com.zentelio.googlePlayGame")
	public static class PlayGames {
		@Implementation public static void GooglePlayLogIn(String a) { record("GooglePlayLogIn", a); }
		@Implementation public static void GooglePlayLogOut(String a) { record("GooglePlayLogOut", a); }
		@Implementation public static void GooglePlayGetAccount(String a) { record("GooglePlayGetAccount", a); }
		@Implementation public static void GooglePlayResult(String r) { record("GooglePlayResult", r); }
	}

	/** The Google Play services app, which the device has: its availability check answers SUCCESS. */
	@Implements(className = "com.google.android.gms.common.zze")
	public static class PlayServicesApp {
		@Implementation public static int isGooglePlayServicesAvailable(Context context) { return 0; }
	}

	/** Points the Facebook SDK's connections at the Graph server stand-in, without the chunked mode that the JVM refuses on a GET. */
	@Implements(className = "com.facebook.Request")
	public static class FacebookConnection {
		/**
		 * Set by FacebookTest before each test; createConnection needs it to be set.
		 */
		public static GraphServer graph;

		@Implementation protected static HttpURLConnection createConnection(URL url) throws Exception {
			// Keeps only the URL's file part, path and query, behind the server's base; a file
			// part of /me?fields=id goes to graph.url() + "/me?fields=id".
			HttpURLConnection connection = (HttpURLConnection) new URL(graph.url() + url.getFile()).openConnection();
			// The content type comes from Request's private static getMimeContentType, so requests
			// keep the SDK's own header.
			Method type = Class.forName("com.facebook.Request").getDeclaredMethod("getMimeContentType");
			type.setAccessible(true);
			connection.setRequestProperty("Content-Type", (String) type.invoke(null));
			return connection;
		}
	}
}
