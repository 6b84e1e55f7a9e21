package com.zentelio.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.zentelio.ros.google.Main;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Object push;

	private Main start() throws Exception {
		Main main = Engine.start();
		ReflectionHelpers.setStaticField(Class.forName("com.melmerel.gcm_push.google_gcm"), "m_bNotificationOnOff", true);
		push = Engine.create("com.melmerel.gcm_push.google_gcm");
		return main;
	}

	/** Starts push against the game's push server answering reply, and returns what it was sent. */
	private String register(String reply) throws Exception {
		try (Engine.Server server = new Engine.Server(Map.of("/push", reply))) {
			Engine.call(push, "StartGooglePush", server.url("/push"), 7, "01012345678");
			Engine.until(() -> server.requests.size() > 0);
			Thread.sleep(200);
			return server.requests.get(0);
		}
	}

	private static File saved() {
		return new File(LoaderActivity.m_Activity.getFilesDir(), "pushSaveOpt.opt");
	}

	private static Notification receive(String text) throws Exception {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", URLEncoder.encode(text, "ksc5601"));
		LoaderActivity.m_Activity.sendBroadcast(message.setPackage(LoaderActivity.m_Activity.getPackageName()));
		Engine.until(() -> true);
		return shadowOf((NotificationManager) LoaderActivity.m_Activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void registrationIsSentToThePushServerAndSaved() throws Exception {
		start();
		String request = register("1");
		assertTrue(request.startsWith("POST /push enc=0&param="));
		JSONObject param = new JSONObject(URLDecoder.decode(request.substring(request.indexOf("param=") + 6), "UTF-8"));
		String regid = param.getString("regid");
		assertEquals("3 2 1 1 7 01012345678", Engine.fields(param, "nt", "tel", "gid", "gver", "uidx", "ddiv"));
		Engine.until(() -> saved().length() > 0);
		assertArrayEquals(("\u0001" + regid).getBytes("UTF-8"), Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void aPushedMessageIsNotified() throws Exception {
		start();
		Notification notification = receive("점검 안내");
		assertEquals("ROS", shadowOf(notification).getContentTitle().toString());
		assertEquals("점검 안내", shadowOf(notification).getContentText().toString());
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void unregisterOtherRepliesAndHiddenNotifications() throws Exception {
		start();
		register("0");
		assertFalse(saved().exists());

		Engine.metaData().putBoolean("c2dm_view_noti", false);
		assertNull(receive("hidden"));

		Engine.call(push, "StartGooglePush", "", 7, "01012345678");
		Engine.metaData().putBoolean("c2dm_view_noti", true);
		assertNull(receive("after unregister"));
	}
}
