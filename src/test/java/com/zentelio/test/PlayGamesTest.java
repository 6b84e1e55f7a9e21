/*
 * Tests the googlePlayGame extension against the Games stub, which signs in as the device's first
 * com.google account. start clears the class's static mHelper and bar fields and keeps a fresh
 * extension in game, so no connection carries over between tests. Each answer is read with
 * Engine.await as a "Name:payload" native call string. Screens the extension opens are read as
 * activities started for result on LoaderActivity.m_Activity.
 */
package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.view.View;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.event.ActivityResultEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private Object game;

	/** Starts the app on a device with the given Google account (none for null). */
	private void start(String account) throws Exception {
		Engine.start();
		Engine.reset("com.zentelio.googlePlayGame", "mHelper");
		Engine.reset("com.zentelio.googlePlayGame", "bar");
		// Null leaves the device without any account, which is the failing sign-in case.
		if (account != null)
			shadowOf(AccountManager.get(LoaderActivity.m_Activity)).addAccount(new Account(account, "com.google"));
		game = Engine.create("com.zentelio.googlePlayGame");
	}

	private String signIn(String account) throws Exception {
		start(account);
		Engine.call(game, "GooglePlay_SignIn");
		// Returns the whole GooglePlayLogIn call, whose payload is the account name on success and
		// empty on failure.
		return Engine.await("GooglePlayLogIn");
	}

	private String startedAction() {
		// The shadow hands out each started intent once, so every call reads the next one.
		return shadowOf(LoaderActivity.m_Activity).getNextStartedActivityForResult().intent.getAction();
	}

	@Test
	public void signInReportsTheAccountAndHidesTheSpinner() throws Exception {
		assertEquals("GooglePlayLogIn:kim@gmail.com", signIn("kim@gmail.com"));
		// Child 0 of the frame layout is expected to be hidden once sign-in has answered.
		assertEquals(View.INVISIBLE, LoaderActivity.m_Activity.m_FrameLayout.getChildAt(0).getVisibility());
	}

	@Test
	public void signOutAndGetAccount() throws Exception {
		start("kim@gmail.com");
		Engine.call(game, "GooglePlay_GetAccount");
		assertEquals("GooglePlayGetAccount:kim@gmail.com", Engine.await("GooglePlayGetAccount"));
		Engine.call(game, "GooglePlay_SignOut");
		// Sign-out is expected to answer true through GooglePlayLogOut.
		assertEquals("GooglePlayLogOut:true", Engine.await("GooglePlayLogOut"));
	}

	@Test
	public void achievementsActOnThePlayerAndLoadAsJson() throws Exception {
		// The last constructor argument is the total step count: a3 is incremental with 10 steps,
		// while a1 and a2 have 0.
		Games.Achievements.define(new Achievement("a1", "First", "Win once", 0));
		Games.Achievements.define(new Achievement("a2", "Secret", "Find it", 0));
		Games.Achievements.define(new Achievement("a3", "Grind", "Win ten times", 10));
		signIn("achiever@gmail.com");
		Engine.call(game, "GooglePlay_AchievementsComplete", "a1");
		Engine.call(game, "GooglePlay_AchievementsUnlock", "a2");
		Engine.call(game, "GooglePlay_AchievementsIncrement", "a3", 2, true);
		// The currentSteps expected below is 5, not 2 + 5 = 7, so these two calls are not both
		// expected to add their counts.
		Engine.call(game, "GooglePlay_AchievementsIncrement", "a3", 5, false);
		Engine.call(game, "GooglePlay_AchievementsLoad");
		// substring(17) drops "GooglePlayResult:", leaving a JSON array in definition order.
		JSONArray loaded = new JSONArray(Engine.await("GooglePlayResult").substring(17));
		assertEquals("a1 First Win once 0", Engine.fields(loaded.getJSONObject(0), "id", "name", "description", "status"));
		// After Complete, a1 is expected at status 0; after Unlock, a2 is expected at status 1.
		assertEquals("a2 1", Engine.fields(loaded.getJSONObject(1), "id", "status"));
		assertEquals("1 5 10", Engine.fields(loaded.getJSONObject(2), "status", "currentSteps", "totalSteps"));
		Engine.call(game, "GooglePlay_AchievementsViewWindow");
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", startedAction());
	}

	@Test
	public void leaderboardsShowTheirScreensAndTakeScores() throws Exception {
		signIn("kim@gmail.com");
		Engine.call(game, "GooglePlay_LeaderboardsViewAll");
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", startedAction());
		Engine.call(game, "GooglePlay_LeaderboardsView", "lb1");
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", startedAction());
		Engine.call(game, "GooglePlay_LeaderboardsSubmitScore", "lb1", 1200L);
		// Scores are kept under the key "account/leaderboard id".
		assertEquals(Long.valueOf(1200), Games.Leaderboards.scores.get("kim@gmail.com/lb1"));
	}

	@Test
	public void activityResultsDisconnectOrGoToTheHelper() throws Exception {
		signIn("kim@gmail.com");
		// This activity result event, built with 0 and 10001, is expected to leave the client
		// disconnected.
		Engine.call(game, "onActivityResultEvent", new ActivityResultEvent(0, 10001, null));
		assertFalse((Boolean) Engine.call(game, "isConnected"));
		// Request code 9001 with RESULT_OK is expected to reach the helper, connect again and
		// report sign-in once more.
		shadowOf(LoaderActivity.m_Activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
		assertEquals("GooglePlayLogIn:kim@gmail.com", Engine.await("GooglePlayLogIn"));
	}

	@Test
	public void withoutAnAccountSignInFailsAndNothingActs() throws Exception {
		start(null);
		int scores = Games.Leaderboards.scores.size();
		Engine.call(game, "GooglePlay_SignIn");
		// With no account a chooser is started for result; checking for it also takes that intent
		// off the shadow's queue.
		Engine.until(() -> shadowOf(LoaderActivity.m_Activity).getNextStartedActivityForResult() != null);
		// Cancelling the chooser is expected to end sign-in with an empty payload.
		shadowOf(LoaderActivity.m_Activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals("GooglePlayLogIn:", Engine.await("GooglePlayLogIn"));
		Engine.call(game, "GooglePlay_AchievementsLoad");
		Engine.call(game, "GooglePlay_LeaderboardsSubmitScore", "lb1", 5L);
		Engine.until(() -> true);
		// Without a connection, loading achievements is expected to send no result and the score
		// is expected to go unrecorded.
		assertFalse(Native.calls.toString().contains("GooglePlayResult"));
		assertEquals(scores, Games.Leaderboards.scores.size());
	}
}
