/*
 * Tests the DFFacebook extension against a local GraphServer that Native.FacebookConnection points
 * the SDK at. Each case calls an extension method, launches the activity it starts, and plays the
 * web dialog's redirect where the SDK opens one. It then reads the JSON answer from the recorded
 * native callback. login walks the SDK's login hand-off by hand, and @After closes the server and
 * any open session so that tests share no login.
 */
package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.graph.GraphServer;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private GraphServer graph;

	@Before
	public void start() throws Exception {
		Engine.start();
		// Token T1 belongs to user 1001 with two friends, one not installed and one installed;
		// token T2 belongs to 1002, who has no friends added.
		graph = new GraphServer().addUser("T1", "1001", "Kim", "kim@example.com").addUser("T2", "1002", "Choi", "choi@example.com")
				.addFriend("T1", "2001", "Lee", false).addFriend("T1", "2002", "Park", true);
		// A static field read by the connection shadow, so it is set again for each test's new
		// server.
		Native.FacebookConnection.graph = graph;
	}

	@After
	public void stop() {
		graph.close();
		// The active session is static and would otherwise carry a login into the next test.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().closeAndClearTokenInformation();
	}

	/** The engine calls DFFacebook; Android launches the activity it starts. */
	private static Activity run(String method, Object... args) throws Exception {
		Engine.call(Engine.create("com.zentelio.DFFacebook"), method, args);
		return Engine.launchNext();
	}

	/** Plays the person on the SDK's open web dialog: Facebook's page redirects to url. */
	private static void dialogRedirect(String url) throws Exception {
		// getWebView is not public, so it is reached by reflection on the latest dialog.
		WebView view = ReflectionHelpers.callInstanceMethod(ShadowDialog.getLatestDialog(), "getWebView");
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		// A condition that is already true idles the main looper exactly once, so work posted by
		// the redirect runs before the test reads callbacks.
		Engine.until(() -> true);
	}

	/** Logs in through the SDK's login dialog, which redirects to redirect, and returns the callback. */
	private static JSONObject login(String redirect) throws Exception {
		Activity facebook = run("FacebookLogin", true, false);
		ShadowActivity.IntentForResult started;
		// The extension's activity may start several activities; this skips to the LoginActivity.
		do
			started = shadowOf(facebook).getNextStartedActivityForResult();
		while (!started.intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, started.intent);
		// Set before setup, so it is in place when LoginActivity's onCreate runs.
		shadowOf(controller.get()).setCallingPackage(facebook.getPackageName());
		LoginActivity login = controller.setup().get();
		dialogRedirect(redirect);
		// Hands LoginActivity's result code and intent back to the activity that started it, as
		// Android would.
		shadowOf(facebook).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		return callback("FacebookLoginCallback");
	}

	private static JSONObject login() throws Exception {
		// Token T1 in the fragment makes the session user 1001, Kim.
		return login("fbconnect://success#access_token=T1&expires_in=3600");
	}

	private static JSONObject callback(String name) throws Exception {
		String call = Engine.await(name);
		// A callback reads "name:json", so the JSON starts after the name and its colon; for
		// FacebookLoginCallback that is index 22.
		return new JSONObject(call.substring(name.length() + 1));
	}

	@Test
	public void activateAppSendsTheActivationEvent() throws Exception {
		Engine.call(Engine.create("com.zentelio.DFFacebook"), "FacebookActivateAppCheck");
		// The SDK sends its logged events every 15 seconds.
		for (int i = 0; i < 200 && !graph.posts.toString().contains("fb_mobile_activate_app"); i++)
			Thread.sleep(100);
		// The activation event is expected as a post to an activities path on the Graph server.
		assertTrue(graph.posts.toString().contains("/100000000000001/activities"));
		assertTrue(graph.posts.toString().contains("fb_mobile_activate_app"));
	}

	@Test
	public void loginAnswersTheTokenAndTheUser() throws Exception {
		JSONObject answer = login();
		// Expects function FACEBOOK_LOG_IN, request True and token T1.
		assertEquals("FACEBOOK_LOG_IN True T1", Engine.fields(answer, "function", "request", "Token"));
		JSONObject user = answer.getJSONObject("UserInfo");
		assertEquals("1001 Kim kim@example.com", Engine.fields(user, "id", "name", "email"));
	}

	@Test
	public void logoutClearsTheSession() throws Exception {
		login();
		run("FacebookLogout");
		assertEquals("FacebookLogoutCallback:1", Engine.await("FacebookLogoutCallback"));
		// After logout, a login with false as its first argument must fail to open a session.
		run("FacebookLogin", false, false);
		assertEquals("session open fail", callback("FacebookLoginCallback").get("returnString"));
	}

	@Test
	public void friendListPutsInvitableFriendsFirst() throws Exception {
		login();
		run("GetFacebookFriendList");
		JSONArray friends = callback("GetFacebookFriendListCallback").getJSONArray("FriendList");
		// Lee, not installed, comes first; Park, installed, comes second, with a picture URL on
		// the Graph server.
		assertEquals("Lee False", Engine.fields(friends.getJSONObject(0), "UserName", "installed"));
		assertEquals(graph.url() + "/pictures/2002 Park True", Engine.fields(friends.getJSONObject(1), "picture", "UserName", "installed"));
	}

	@Test
	public void friendPictureIsSavedAtThePath() throws Exception {
		login();
		File saved = new File(LoaderActivity.m_Activity.getFilesDir(), "2001.png");
		run("GetFacebookFriendPicture", "2001", saved.getPath());
		JSONObject answer = callback("GetFacebookFriendPictureCallback");
		assertEquals("True 2001 " + saved.getPath(), Engine.fields(answer, "request", "pUID", "savePath"));
		// ISO-8859-1 maps each byte to one char, so the first four bytes can be compared with the
		// PNG signature.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("\u0089PNG"));
	}

	@Test
	public void inviteAnswersOneWhenTheDialogCompletes() throws Exception {
		login();
		run("RequestInviteFriend", "2001", "Come and play");
		// The encoded to%5B0%5D is to[0], the invited friend's id.
		dialogRedirect("fbconnect://success?request=77&to%5B0%5D=2001");
		assertEquals("FacebookInviteCallback:1", Engine.await("FacebookInviteCallback"));
	}

	@Test
	public void postPictureAnswersThePostId() throws Exception {
		login();
		run("RequestPostPicture", "http://img.test/a.png", "Look", "http://game.test", "desc", "cap", "Play", "http://game.test/play");
		dialogRedirect("fbconnect://success?post_id=1001_9");
		assertEquals("1001_9", callback("RequestPostPictureCallback").get("post_id"));
	}

	@Test
	public void failures() throws Exception {
		// Logout with no session answers 0.
		run("FacebookLogout");
		assertEquals("FacebookLogoutCallback:0", Engine.await("FacebookLogoutCallback"));
		assertEquals("False", login("fbconnect://cancel").get("request"));

		login("fbconnect://success#access_token=T2&expires_in=3600");
		run("GetFacebookFriendList");
		// User T2 has no friends added, and the list request is expected to answer False.
		assertEquals("False", callback("GetFacebookFriendListCallback").get("request"));
		// The directory does not exist, so saving must fail.
		run("GetFacebookFriendPicture", "2001", "/no/such/dir/2001.png");
		assertEquals("picture save failed", callback("GetFacebookFriendPictureCallback").get("returnString"));
		run("RequestInviteFriend", "2001", "Come");
		dialogRedirect("fbconnect://success?error_code=4201&error_message=User+canceled");
		assertEquals("FacebookInviteCallback:0", Engine.await("FacebookInviteCallback"));
		// Each pair is an image source and the redirect to play. A null redirect means no dialog
		// is expected and the answer comes at once. answers holds the expected returnString at the
		// same index.
		String[][] posts = { { "http://img.test/a.png", "fbconnect://success" }, { "http://img.test/a.png", "fbconnect://cancel" },
				{ "", null }, { "img.png", null } };
		String[] answers = { "Publish cancelled", "Publish cancelled", "imgPath is empty.", "is not http src" };
		for (int i = 0; i < posts.length; i++) {
			run("RequestPostPicture", posts[i][0], "m", "", "", "", "", "");
			if (posts[i][1] != null)
				dialogRedirect(posts[i][1]);
			assertEquals(answers[i], callback("RequestPostPictureCallback").get("returnString"));
		}
	}
}
