package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.Tracker;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private Object ga;

	private void init(String propertyId) throws Exception {
		Context main = Engine.start();
		// No network here: hits stay in GA's local store.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Engine.reset("com.melmerel.GA", "gGA");
		Engine.reset("com.google.android.gms.analytics.internal.zzf", "zzQn");
		ga = Engine.create("com.melmerel.GoogleAnalyticsEDK");
		Engine.call(ga, "GAinitWithPropertyId", propertyId);
		Engine.launchNext();
	}

	/** Waits for GA to store count hits and returns their fields. */
	private static List<Map<String, String>> hits(int count) throws Exception {
		File db = LoaderActivity.m_Activity.getDatabasePath("google_analytics_v4.db");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (int i = 0; i < 300 && hits.size() < count; i++) {
			Thread.sleep(20);
			hits.clear();
			if (!db.exists())
				continue;
			try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
					Cursor c = d.rawQuery("select hit_string from hits2 order by hit_id", null)) {
				while (c.moveToNext()) {
					Map<String, String> hit = new HashMap<String, String>();
					for (String pair : c.getString(0).split("&"))
						hit.put(pair.split("=")[0], pair.split("=").length > 1 ? pair.split("=")[1] : "");
					hits.add(hit);
				}
			} catch (RuntimeException e) {
				// GA may still be creating its tables.
			}
		}
		assertEquals(count, hits.size());
		return hits;
	}

	@Test
	public void initSetsUpTheTrackerForThePropertyId() throws Exception {
		init("UA-1-1");
		Method getInstance = Class.forName("com.melmerel.GA").getMethod("getInstance");
		getInstance.setAccessible(true);
		Object gaWrapper = getInstance.invoke(null);
		Method getTracker = gaWrapper.getClass().getMethod("getTracker");
		getTracker.setAccessible(true);
		assertEquals("UA-1-1", ((Tracker) getTracker.invoke(gaWrapper)).get("&tid"));

		Engine.call(ga, "GAinitWithPropertyId", "UA-2-2");
		assertNull(shadowOf(LoaderActivity.m_Activity).getNextStartedActivity());
	}

	@Test
	public void screenAndEventHitsCarryTheirFields() throws Exception {
		init("UA-1-1");
		Engine.call(ga, "GAsendScreen", "Lobby");
		Engine.call(ga, "GAsendEvent", "battle", "win", "stage1", 5);
		List<Map<String, String>> hits = hits(2);
		assertEquals("screenview UA-1-1 Lobby", hits.get(0).get("t") + " " + hits.get(0).get("tid") + " " + hits.get(0).get("cd"));
		assertEquals("event battle win stage1 5", hits.get(1).get("t") + " " + hits.get(1).get("ec") + " "
				+ hits.get(1).get("ea") + " " + hits.get(1).get("el") + " " + hits.get(1).get("ev"));
	}

	@Test
	public void eCommerceHitsCarryParsedAmounts() throws Exception {
		init("UA-1-1");
		Engine.call(ga, "GAsendECommerceTransaction", "T1", "shop", "KRW", "12.5", "1.25");
		Engine.call(ga, "GAsendECommerceItem", "T1", "Gem", "gem10", "gems", "KRW", "3.5", 2);
		List<Map<String, String>> hits = hits(2);
		assertEquals("transaction T1 shop KRW 12.5 1.25", hits.get(0).get("t") + " " + hits.get(0).get("ti") + " "
				+ hits.get(0).get("ta") + " " + hits.get(0).get("cu") + " " + hits.get(0).get("tr") + " " + hits.get(0).get("tt"));
		assertEquals("item T1 Gem gem10 gems 3.5 2", hits.get(1).get("t") + " " + hits.get(1).get("ti") + " "
				+ hits.get(1).get("in") + " " + hits.get(1).get("ic") + " " + hits.get(1).get("iv") + " "
				+ hits.get(1).get("ip") + " " + hits.get(1).get("iq"));
	}

	@Test
	public void dispatchHandsTheStoredHitsToGA() throws Exception {
		init("UA-1-1");
		Engine.call(ga, "GAdispatch");
		assertEquals("com.google.android.gms.analytics.ANALYTICS_DISPATCH",
				shadowOf(LoaderActivity.m_Activity.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void nullFieldsAndCallsBeforeInitSendNothing() throws Exception {
		Engine.call(Engine.create("com.melmerel.GoogleAnalyticsEDK"), "GAsendScreen", "before init");
		init("UA-1-1");
		Engine.call(ga, "GAsendScreen", (Object) null);
		Engine.call(ga, "GAsendEvent", null, "win", "l", 1);
		Engine.call(ga, "GAsendEvent", "battle", null, "l", 1);
		Engine.call(ga, "GAsendECommerceTransaction", null, "shop", "KRW", "1", "0");
		Engine.call(ga, "GAsendECommerceTransaction", "T1", null, "KRW", "1", "0");
		Engine.call(ga, "GAsendECommerceItem", "T1", null, "sku", "c", "KRW", "1", 1);
		Engine.call(ga, "GAsendECommerceItem", "T1", "Gem", null, "c", "KRW", "1", 1);
		Engine.call(ga, "GAsendScreen", "last");
		assertEquals("last", hits(1).get(0).get("cd"));
		long nullErrors = ShadowLog.getLogsForTag("GA").stream().filter(l -> l.msg.endsWith("is null.")).count();
		assertEquals(7, nullErrors);
	}
}
