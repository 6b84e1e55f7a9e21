/*
 * Tests the Google Analytics extension by reading the hits it stores, not network traffic. init
 * clears static state left by earlier tests and starts the engine activity with no active network.
 * It then initializes the extension, sends one hit before the activity it starts exists, and
 * launches that activity. hits polls GA's SQLite store, and each test compares hit types and
 * chosen fields as space-joined strings.
 */
package com.zentelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
		// These static fields outlive a test, so each run starts without a tracker or activity
		// from the one before.
		Engine.reset("com.melmerel.GA", "gGA");
		Engine.reset("com.google.android.gms.analytics.internal.zzf", "zzQn");
		Engine.reset("com.melmerel.GoogleAnalyticsEDKActivity", "m_ExtendedActivity");
		ga = Engine.create("com.melmerel.GoogleAnalyticsEDK");
		Engine.call(ga, "GAinitWithPropertyId", propertyId);
		// Before Android has started GA's activity, a hit is dropped.
		Engine.call(ga, "GAsendScreen", "too early");
		// Launches the activity that GAinitWithPropertyId started; hits sent after this are
		// expected to be stored.
		Engine.launchNext();
	}

	/** Waits for GA to store count hits; each is given as the values of the keys, space-separated. */
	private static List<String> hits(int count, String... keys) throws Exception {
		File db = LoaderActivity.m_Activity.getDatabasePath("google_analytics_v4.db");
		List<String> hits = new ArrayList<String>();
		// Up to 300 tries 20 ms apart, about 6 seconds. Each try rereads the whole table, so the
		// list holds all rows from the last read.
		for (int i = 0; i < 300 && hits.size() < count; i++) {
			Thread.sleep(20);
			hits.clear();
			try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
					Cursor c = d.rawQuery("select hit_string from hits2 order by hit_id", null)) {
				while (c.moveToNext()) {
					// The made-up scheme and host let Uri parse the stored query string.
					Uri hit = Uri.parse("hit://h?" + c.getString(0));
					// A hit whose t is event and whose ec, ea, el and ev are battle, win, stage1
					// and 5 gives "event battle win stage1 5".
					StringBuilder values = new StringBuilder(hit.getQueryParameter("t"));
					for (String key : keys)
						values.append(' ').append(hit.getQueryParameter(key));
					hits.add(values.toString());
				}
			} catch (RuntimeException e) {
				// GA has not made its store yet.
			}
		}
		// The count must match exactly, so a stray extra hit also fails. In each test this proves
		// that the "too early" hit was dropped.
		assertEquals(count, hits.size());
		return hits;
	}

	@Test
	public void initSetsUpTheTrackerForThePropertyIdOnce() throws Exception {
		init("UA-1-1");
		// A second init with another id starts no activity, and later hits still carry UA-1-1.
		Engine.call(ga, "GAinitWithPropertyId", "UA-2-2");
		assertNull(shadowOf(LoaderActivity.m_Activity).getNextStartedActivity());
		Engine.call(ga, "GAsendScreen", "Lobby");
		assertEquals("screenview UA-1-1", hits(1, "tid").get(0));
	}

	@Test
	public void screenAndEventHitsCarryTheirFields() throws Exception {
		init("UA-1-1");
		Engine.call(ga, "GAsendScreen", "Lobby");
		Engine.call(ga, "GAsendEvent", "battle", "win", "stage1", 5);
		assertEquals("screenview Lobby", hits(2, "cd").get(0));
		assertEquals("event battle win stage1 5", hits(2, "ec", "ea", "el", "ev").get(1));
	}

	@Test
	public void eCommerceHitsCarryParsedAmounts() throws Exception {
		init("UA-1-1");
		// The transaction amounts go in as strings and are expected back as parsed numbers.
		Engine.call(ga, "GAsendECommerceTransaction", "T1", "shop", "KRW", "12.5", "1.25");
		Engine.call(ga, "GAsendECommerceItem", "T1", "Gem", "gem10", "gems", "KRW", "3.5", 2);
		assertEquals("transaction T1 shop KRW 12.5 1.25", hits(2, "ti", "ta", "cu", "tr", "tt").get(0));
		assertEquals("item T1 Gem gem10 gems 3.5 2", hits(2, "ti", "in", "ic", "iv", "ip", "iq").get(1));
	}
	@Test
	public void dispatchHandsTheStoredHitsToGA() throws Exception {
		init("UA-1-1");
		// Dispatch is seen as the start of GA's dispatch service.
		Engine.call(ga, "GAdispatch");
		assertEquals("com.google.android.gms.analytics.ANALYTICS_DISPATCH",
				shadowOf(LoaderActivity.m_Activity.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void nullFieldsAndCallsBeforeInitSendNothing() throws Exception {
		// A fresh extension that was never initialized must send nothing.
		Engine.call(Engine.create("com.melmerel.GoogleAnalyticsEDK"), "GAsendScreen", "before init");
		init("UA-1-1");
		// The cast makes null a single argument rather than a null varargs array.
		Engine.call(ga, "GAsendScreen", (Object) null);
		Engine.call(ga, "GAsendEvent", null, "win", "l", 1);
		Engine.call(ga, "GAsendEvent", "battle", null, "l", 1);
		Engine.call(ga, "GAsendECommerceTransaction", null, "shop", "KRW", "1", "0");
		Engine.call(ga, "GAsendECommerceTransaction", "T1", null, "KRW", "1", "0");
		Engine.call(ga, "GAsendECommerceItem", "T1", null, "sku", "c", "KRW", "1", 1);
		Engine.call(ga, "GAsendECommerceItem", "T1", "Gem", null, "c", "KRW", "1", 1);
		Engine.call(ga, "GAsendScreen", "last");
		assertEquals("screenview last", hits(1, "cd").get(0));
		// Each of the seven calls with a null field logs one GA message ending "is null.", and
		// none of them stores a hit.
		long nullErrors = ShadowLog.getLogsForTag("GA").stream().filter(l -> l.msg.endsWith("is null.")).count();
		assertEquals(7, nullErrors);
	}
}
