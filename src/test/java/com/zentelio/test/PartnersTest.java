/*
 * Tests three extensions, CrossShockEDK, AdbrixEDK and KakaoLinkEDK, each created by class name
 * through Engine and called by method name. Their effects are read from several places:
 * Native.calls (the strings sent to native callbacks), the static IgawCommon.pending queue, and
 * the activities and dialogs started on LoaderActivity.m_Activity. The CrossShock singleton and
 * the Adbrix queue outlive a test, so each is reset or cleared at the start of the test that reads
 * it.
 */
package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.igaworks.IgawCommon;
import com.ideaworks3d.marmalade.LoaderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Cross promotion, Adbrix and KakaoLink, as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class PartnersTest {
	/**
	 * Returns "nothing" when the call succeeds, otherwise the simple name of the exception the
	 * extension method threw, unwrapped from the InvocationTargetException. Any other exception
	 * still propagates to the test.
	 */
	private static String thrown(Object extension, String method, Object... args) throws Exception {
		try {
			Engine.call(extension, method, args);
			return "nothing";
		} catch (java.lang.reflect.InvocationTargetException e) {
			return e.getCause().getClass().getSimpleName();
		}
	}

	@Test
	public void crossPromotionAnswersReachTheNativeCallbacks() throws Exception {
		// The device id set here comes back below as CrossShock's userKey.
		Settings.Secure.putString(Engine.start().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// Clears the CrossShock singleton, so a driving activity or app key left by an earlier
		// test can't make the first GameStart succeed.
		Engine.reset("com.aliceshock.crossshock.CrossShock", "instance");
		Object cross = Engine.create("com.melmerel.crossshock.CrossShockEDK");
		Engine.call(cross, "CrossShockEDK_GameStart");
		// Before Init there is no driving activity, so the answer is an exception message;
		// removing it leaves the next seven answers at indexes 0 to 6.
		assertEquals("GameStart:{\"exceptionMsg\":\"driving activity is not set\"}", Native.calls.remove(0));
		// Init gets an empty first argument and the app key app-1, after which GameStart is
		// expected to succeed with both keys.
		Engine.call(cross, "CrossShockEDK_Init", "", "app-1");
		Engine.call(cross, "CrossShockEDK_GameStart");
		Engine.call(cross, "CrossShockEDK_GetList");
		Engine.call(cross, "CrossShockEDK_Click", "game://b");
		Engine.call(cross, "CrossShockEDK_GameFeed", "e1", "3");
		Engine.call(cross, "CrossShockEDK_RankingFeed", 2);
		Engine.call(cross, "CrossShockEDK_RewardCheck", 60);
		Engine.call(cross, "CrossShockEDK_CrossShock");
		assertEquals(7, Native.calls.size());
		// substring(10) drops the "GameStart:" prefix; the wrapper's result field is itself a JSON
		// string, so it is parsed a second time.
		JSONObject start = new JSONObject(new JSONObject(Native.calls.get(0).substring(10)).getString("result"));
		assertEquals("device-1 app-1", Engine.fields(start, "userKey", "appKey"));
		// Each of the seven answers, GameStart through CrossShock, must carry a result and no
		// exception message.
		for (String call : Native.calls)
			assertTrue(call, call.contains("\"result\"") && !call.contains("exceptionMsg"));
		Engine.call(cross, "CrossShockEDK_CloseCrossActivityAndGo", "game://b");
		Intent go = shadowOf(LoaderActivity.m_Activity).getNextStartedActivity();
		// The view intent for the scheme is started on LoaderActivity.m_Activity, the activity the
		// extension drives CrossShock with.
		assertEquals(Intent.ACTION_VIEW + " game://b", go.getAction() + " " + go.getData());
	}

	@Test
	public void adbrixKeepsCallsInOrderUntilFlush() throws Exception {
		Engine.start();
		// pending is static, so entries left by another test would break the order check below.
		IgawCommon.pending.clear();
		Object adbrix = Engine.create("com.zentelio.adbrix.AdbrixEDK");
		Engine.call(adbrix, "AdbrixEDK_StartSession");
		Engine.call(adbrix, "AdbrixEDK_SetUserId", "u1");
		Engine.call(adbrix, "AdbrixEDK_SetAge", 30);
		Engine.call(adbrix, "AdbrixEDK_Retention_Param", "day", "2");
		Engine.call(adbrix, "AdbrixEDK_Buy", "gem");
		Engine.call(adbrix, "AdbrixEDK_SetCustomCohort", 2, "vip");
		// Each call is expected to add one entry, in call order; StartSession carries
		// com.zentelio.ros.google, and cohort 2 becomes COHORT_2.
		assertEquals("[startSession:com.zentelio.ros.google, userId:u1, age:30, retention:day:2, buy:gem, COHORT_2:vip]",
				IgawCommon.pending.toString());
		// Cohort numbers 0 and 4 are both expected to throw ArrayIndexOutOfBoundsException out of
		// the extension.
		assertEquals("ArrayIndexOutOfBoundsException ArrayIndexOutOfBoundsException", thrown(adbrix, "AdbrixEDK_SetCustomCohort", 0, "x")
				+ " " + thrown(adbrix, "AdbrixEDK_SetCustomCohort", 4, "x"));
		Engine.call(adbrix, "AdbrixEDK_ShowViralCPINotice");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Engine.call(adbrix, "AdbrixEDK_Flush");
		// Flush is expected to empty the queue the earlier calls built.
		assertEquals(0, IgawCommon.pending.size());
	}

	/** Starts the app, then initializes KakaoLink and sends a message, as the engine does. */
	private static void sendKakao(Object... message) throws Exception {
		Engine.start();
		Object kakao = Engine.create("com.zentelio.kakaolink.KakaoLinkEDK");
		Engine.call(kakao, "KakaoLinkEDK_Initialize");
		// message is passed on unchanged as the arguments of KakaoLinkEDK_SendMessage.
		Engine.call(kakao, "KakaoLinkEDK_SendMessage", message);
	}

	@Test
	public void kakaoLinkSendsJustTheGivenParts() throws Exception {
		// The image URL is empty with a 0x0 size, so objs is expected to hold two parts. The first
		// is the label, the second carries an action with the link URL. That action has one
		// actioninfo for android (exec and market) and one for ios, whose exec parameter is the
		// last argument.
		sendKakao("Hi", "Open", "", 0, 0, "http://game.test", "", "exec", "market", "ios");
		// The message goes out as the data URI of a started activity, with its JSON in the message
		// query parameter.
		Uri sent = shadowOf(LoaderActivity.m_Activity).getNextStartedActivity().getData();
		JSONArray parts = new JSONObject(sent.getQueryParameter("message")).getJSONArray("objs");
		assertEquals(2, parts.length());
		assertEquals("label Hi", Engine.fields(parts.getJSONObject(0), "objtype", "text"));
		JSONObject action = parts.getJSONObject(1).getJSONObject("action");
		JSONArray infos = action.getJSONArray("actioninfo");
		assertEquals("http://game.test", action.get("url"));
		assertEquals("android exec market ios ios", Engine.fields(infos.getJSONObject(0), "os", "execparam", "marketparam") + " "
				+ Engine.fields(infos.getJSONObject(1), "os", "execparam"));
	}

	@Test
	public void kakaoLinkShowsWhatItCantUse() throws Exception {
		sendKakao("Hi", "", "http://img.test/a.png", 0, 80, "", "", "", "", "");
		// An image URL with width 0 is expected to stop the send and show this dialog instead.
		assertEquals("invalid image: http://img.test/a.png 0x80", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		// Without the app key in the manifest meta-data, Initialize is expected to show a dialog
		// naming the key.
		Engine.metaData().remove("com.kakao.sdk.AppKey");
		Engine.call(Engine.create("com.zentelio.kakaolink.KakaoLinkEDK"), "KakaoLinkEDK_Initialize");
		assertEquals("com.kakao.sdk.AppKey is not set in the manifest",
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}
}
