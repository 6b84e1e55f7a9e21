/*
 * Tests the NoticeEDK extension under Robolectric. Each test serves the extension's property JSON
 * from a local Engine.Server at /prop and calls the extension's methods by name through Engine. It
 * then checks the WebView children that appear in LoaderActivity's frame layout. Page events are
 * driven by calling each view's WebViewClient by hand: onPageFinished with a URL ending in #close
 * or #ignore stands for the page's link, and onReceivedError stands for a failed load. The tests
 * expect the f-notice page first when fnotice_stat is non-zero, then notice_url1 and notice_url2
 * in that order with empty ones skipped.
 */
package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Each start creates this server, closing the one it replaces, and stopServer closes it after
	 * the test; show counts its requests list to know that a fetch happened.
	 */
	private Engine.Server server;
	private Object notice;

	@After
	public void stopServer() {
		server.close();
	}

	/**
	 * Builds the /prop reply with the URLs inserted unescaped, so property(0, "", "u") gives
	 * notice_url1 an empty string, which the tests use for a notice that is absent.
	 */
	private String property(int fnotice, String url1, String url2) {
		return "{\"fnotice_stat\":" + fnotice + ",\"fnotice_msg\":\"Server check\",\"notice_url1\":\"" + url1
				+ "\",\"notice_url2\":\"" + url2 + "\"}";
	}

	/** Starts the app with the game's server answering /prop, and shows the notices it names. */
	private void start(String property) throws Exception {
		Engine.start();
		if (server != null)
			server.close();
		server = new Engine.Server(Map.of("/prop", property));
		// An empty property makes the server answer /prop with an empty reply, so no notice is
		// expected.
		show(property.length() > 0);
	}

	private void show(boolean expectNotice) throws Exception {
		// Counted before the call, so the wait below ends only once this show has fetched /prop,
		// even when the same server answered an earlier show.
		int fetched = server.requests.size();
		notice = Engine.create("com.melmerel.NoticeEDK");
		// The last four arguments are the view's left margin, top margin, width and height, as the
		// first test checks.
		Engine.call(notice, "NoticeEDKShow", server.url("/prop"), "fnotice.html", 10, 20, 300, 400);
		Engine.launchNext();
		Engine.until(() -> server.requests.size() > fetched);
		if (!expectNotice)
			Thread.sleep(300);
		Engine.until(() -> views().size() > 0 || !expectNotice);
	}

	private static List<WebView> views() {
		List<WebView> views = new ArrayList<WebView>();
		FrameLayout layout = LoaderActivity.m_Activity.m_FrameLayout;
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof WebView)
				views.add((WebView) layout.getChildAt(i));
		return views;
	}

	/** What the one notice view shows: its url, or its page for the f-notice. */
	private static String shown() {
		assertEquals(1, views().size());
		WebView view = views().get(0);
		// A notice page is loaded by URL, so getUrl is set; the f-notice page has no URL and is
		// read from the last loadDataWithBaseURL instead.
		return view.getUrl() != null ? view.getUrl() : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/** The page's link or load reaches the view's client as a finished load. */
	private static void load(String url) throws Exception {
		WebView view = views().get(0);
		// Calls the client on the test thread, as if the page had finished loading url.
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		Engine.until(() -> true);
	}

	@Test
	public void showRunsTheFNoticeThenBothNotices() throws Exception {
		start(property(1, "http://127.0.0.1:1/n1", "http://127.0.0.1:1/n2"));
		assertTrue(shown().contains("<h2>Server check</h2>"));
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) views().get(0).getLayoutParams();
		assertEquals("10 20 300 400", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
		load("about:blank");
		// Closing the f-notice is expected to replace it with notice_url1 rather than leave two
		// views, because shown asserts exactly one.
		load("about:blank#close");
		assertEquals("http://127.0.0.1:1/n1", shown());
		load("http://127.0.0.1:1/n1#close");
		assertEquals("http://127.0.0.1:1/n2", shown());
		load("http://127.0.0.1:1/n2#close");
		assertEquals(0, views().size());
		// The f-notice's about:blank load is expected to be reported to the native side.
		assertTrue(Native.calls.contains("NoticeEDKLoaded:1:about:blank"));
	}

	@Test
	public void pageLinksIgnoreTodayAndReportFailures() throws Exception {
		start(property(0, "http://127.0.0.1:1/n1", "http://127.0.0.1:1/n2"));
		// #ignore on the first notice is not expected to close it, because the next loads still
		// reach the only view.
		load("http://127.0.0.1:1/n1#ignore");
		WebView view = views().get(0);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; its description is expected in the
		// NoticeEDKFailed call.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "host lookup", "http://127.0.0.1:1/n1");
		assertTrue(Native.calls.contains("NoticeEDKFailed:1:host lookup"));
		load("http://127.0.0.1:1/n1#close");
		load("http://127.0.0.1:1/n2#close");
		// A second show against the same property fetches /prop again but is expected to add no
		// view.
		show(false);
		assertEquals(0, views().size());
	}

	@Test
	public void closeReleasesEveryNoticeView() throws Exception {
		start(property(0, "http://127.0.0.1:1/n1", ""));
		// Runs close off the main thread; get rethrows any failure from it as an
		// ExecutionException.
		FutureTask<Object> close = new FutureTask<Object>(() -> Engine.call(notice, "NoticeEDKClose"));
		new Thread(close).start();
		close.get();
		Engine.until(() -> views().size() == 0);
	}

	@Test
	public void loopBranchesAndAFailedFetch() throws Exception {
		// An empty notice_url1 is skipped, so notice_url2 is the first view.
		start(property(0, "", "http://127.0.0.1:1/n2"));
		assertEquals("http://127.0.0.1:1/n2", shown());
		load("http://127.0.0.1:1/n2#close");

		// Restarts with an empty reply; the old notice is closed below before the next start
		// reuses the notice field.
		start("");
		assertEquals(0, views().size());
		Engine.call(notice, "NoticeEDKClose");

		start(property(2, "http://127.0.0.1:1/n1", ""));
		load("about:blank#close");
		// fnotice_stat 2 is expected to kill this process when the f-notice closes.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(0, views().size());
	}
}
