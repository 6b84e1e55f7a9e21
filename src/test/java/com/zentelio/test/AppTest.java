/*
 * Tests the app's own Android parts: Main becoming the engine activity, killing other processes,
 * and the installed-app check. For the install check, a local HTTP server serves JSON package
 * lists. Each check calls DFCheckInstallApp, launches the activity it starts, then waits for its
 * native callback.
 */
package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zentelio.DFCheckInstallAppActivity;
import com.zentelio.ros.google.Main;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void mainStartsTheEngineActivity() throws Exception {
		Main main = Engine.start();
		assertSame(main, LoaderActivity.m_Activity);
		// The engine's frame layout must be the first child of the activity's content view.
		assertSame(main.m_FrameLayout, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
	}

	@Test
	public void killAllProcessKillsEveryOtherProcess() throws Exception {
		Main main = Engine.start();
		// Uses the test's own pid, so this entry counts as the app itself and must be left alone.
		RunningAppProcessInfo self = new RunningAppProcessInfo("self", android.os.Process.myPid(), null);
		RunningAppProcessInfo first = new RunningAppProcessInfo("com.other.one", 101, null);
		RunningAppProcessInfo second = new RunningAppProcessInfo("com.other.two", 102, null);
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(first, self, second));

		// The call answers 0. Both other processes end at IMPORTANCE_EMPTY, while self keeps
		// importance 0.
		assertEquals(0, Engine.call(Engine.create("s3eKillAllProcess"), "s3eKillAllProcess"));
		assertEquals(RunningAppProcessInfo.IMPORTANCE_EMPTY, first.importance);
		assertEquals(RunningAppProcessInfo.IMPORTANCE_EMPTY, second.importance);
		assertEquals(0, self.importance);
		// The shadow keeps the last package killed; in list order that is com.other.two.
		assertEquals("com.other.two", shadowOf(am).getBackgroundPackage());
	}

	private String checkInstall(String url) throws Exception {
		Engine.call(Engine.create("com.zentelio.DFCheckInstallApp"), "checkInstallApp", url);
		Engine.launchNext();
		// The answer is "checkInstallAppCallback:" followed by 0 or 1, taken off the list so the
		// next check waits afresh.
		return Engine.await("checkInstallAppCallback");
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(LoaderActivity.m_Activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void installedAppCheckAnswersWhetherAListedPackageIsInstalled() throws Exception {
		Engine.start();
		// Package names appear both directly in an array and inside a nested object.
		try (Engine.Server server = new Engine.Server(Map.of("/apps",
				"{\"games\":[\"com.other.game\",{\"more\":[\"com.third.game\"]}]}"))) {
			// With neither package installed the answer is 1; once the nested com.third.game is
			// installed it is 0.
			assertEquals("checkInstallAppCallback:1", checkInstall(server.url("/apps")));
			install("com.third.game");
			assertEquals("checkInstallAppCallback:0", checkInstall(server.url("/apps")));
		}
	}

	@Test
	public void installedAppCheckFailures() throws Exception {
		Engine.start();
		try (Engine.Server server = new Engine.Server(Map.of("/short", "{\"a\":\"com.other\"}"))) {
			install("com.other");
			assertEquals("checkInstallAppCallback:1", checkInstall(server.url("/short")));
			// A path the server does not know gets a 404 with no body and is expected to answer 0.
			assertEquals("checkInstallAppCallback:0", checkInstall(server.url("/missing")));
		}
		// Nothing listens on port 1 of the loopback address, so the request fails and the answer
		// is expected to be 0.
		assertEquals("checkInstallAppCallback:0", checkInstall("http://127.0.0.1:1/apps"));
		// Starting the activity directly with a ProcessType other than the check's own must still
		// answer 0.
		Intent other = new Intent(LoaderActivity.m_Activity, DFCheckInstallAppActivity.class).putExtra("ProcessType", "other");
		Robolectric.buildActivity(DFCheckInstallAppActivity.class, other).setup();
		assertEquals("checkInstallAppCallback:0", Engine.await("checkInstallAppCallback"));
	}
}
