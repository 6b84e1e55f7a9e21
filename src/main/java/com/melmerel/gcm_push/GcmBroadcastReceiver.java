/*
 * Handles GCM/C2DM broadcasts, but only while google_gcm.m_bNotificationOnOff is true. A
 * registration intent carrying an id starts a background thread that posts the id, manifest
 * meta-data and the URL, user seq and MDN that google_gcm.StartGooglePush stored in static fields.
 * When the server replies "1", the id is saved to the private file pushSaveOpt.opt. A RECEIVE
 * intent decodes its "msg" extra and, if the manifest enables it, shows a notification that opens
 * the class named in meta-data.
 */
package com.melmerel.gcm_push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import dalvik.system.PathClassLoader;

import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "google_gcm_Broadcast";

	// log output ...
	private void printLog(Boolean view, String message) {
		// The view flag is not consulted, so every message goes to standard output.
		System.out.println(message);
	}

	// start Broadcast receive messages ...
	@Override
	public void onReceive(Context context, Intent intent) {
		// boolean onloff
		if (google_gcm.m_bNotificationOnOff) {
			// StartGooglePush sets the gate false when the URL, user seq or MDN is missing, and
			// the receiver then ignores both registration and incoming messages.
			System.out.println("onReceive Called!");
			System.out.println(intent.getAction());

			// regist success state ...
			if (intent.getAction().equals(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				handleRegistration(context, intent);
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {
				// start m2m receiver
				handleMessage(context, intent);
			}
		}
	}

	// start regist to m2m ...
	private void handleRegistration(Context context, Intent intent) {
		printLog(false, "handleRegistration");
		String registration = intent.getStringExtra("registration_id");
		// Checks run in order: error, then unregistered, then registration_id. An intent carrying
		// both error and registration_id only logs the error and never contacts the server.
		if (intent.getStringExtra("error") != null) {
			// Registration failed, should try again later.
			printLog(false, intent.getStringExtra("error"));
		} else if (intent.getStringExtra("unregistered") != null) {
			// unregistration done, new messages from the authorized sender will
			// be rejected
			printLog(false, intent.getStringExtra("unregistered"));
		} else if (registration != null) {
			printLog(false, registration);
			SendRegistCodeGCM(context, registration);
		}
	}

	// m2m Regist run ...
	private void SendRegistCodeGCM(final Context context, final String sReg) {
		// The HTTP post runs on its own thread because onReceive runs on the main thread, where
		// Android forbids network access.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// post send ...
					HttpClient httpclient = new DefaultHttpClient();
					// This static URL is filled by google_gcm.StartGooglePush before it registers
					// with GCM.
					String sURL = google_gcm.PUSH_REG_URL;
					printLog(true, sURL);
					HttpPost httppost = new HttpPost(sURL);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

					ApplicationInfo applicationInfo = context
							.getPackageManager().getApplicationInfo(
									context.getPackageName(),
									PackageManager.GET_META_DATA);
					Bundle bundle = applicationInfo.metaData;

					/* Read */
					String c2dm_game_id = bundle.getInt("c2dm_game_id") + "";
					// Bundle.getInt returns 0 for a missing key, or for one not stored as an int,
					// so absent meta-data is sent as "0".
					String c2dm_tel = bundle.getInt("c2dm_tel") + "";
					String ntCode = bundle.getInt("nt_code") + "";

					String sUseq = google_gcm.USER_SEQ + "";

					// Payload keys are nt, tel, gid, a fixed gver "1", uidx (user seq), ddiv (MDN)
					// and regid (the GCM id).
					JSONObject job = new JSONObject();
					// nt
					job.put("nt", ntCode);
					printLog(false, ntCode);
					// tel
					job.put("tel", c2dm_tel);
					printLog(false, c2dm_tel);
					// c2dm_game_id
					job.put("gid", c2dm_game_id);
					printLog(false, c2dm_game_id);
					// gver
					job.put("gver", "1");
					printLog(false, "1");
					// uidx
					job.put("uidx", sUseq);
					printLog(false, sUseq);
					// ddiv
					job.put("ddiv", google_gcm.USER_MDN);
					printLog(false, google_gcm.USER_MDN);
					// regid
					job.put("regid", sReg);
					printLog(false, ntCode);

					// The form body has two fields, enc "0" and param carrying the JSON text,
					// encoded as UTF-8 form data, e.g. enc=0&param=%7B%22nt%22...
					nameValuePairs
							.add(new BasicNameValuePair("enc", "0"));
					nameValuePairs.add(new BasicNameValuePair("param", job
							.toString()));

					UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
							nameValuePairs, "UTF-8");

					// log ...
					printLog(true, nameValuePairs.toString());

					httppost.setEntity(entityRequest);
					// 결과 값을 받아준다.
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity = response.getEntity();

					String line = null;
					if (resEntity != null) {

						// 문자열 변환
						line = EntityUtils.toString(resEntity);
						// Only an exact body of "1" counts as success, so a reply such as "1\n"
						// goes to the error branch.
						if (line.equals("1")) {
							// 파일 저장
							FileOutputStream fos = context.openFileOutput(
									"pushSaveOpt.opt", Context.MODE_PRIVATE);
							// Writes one byte of value 1, then the id bytes in the platform
							// default charset. MODE_PRIVATE replaces any earlier file, and a
							// reader must skip that leading byte.
							fos.write(1);
							fos.write(sReg.getBytes());
							fos.close();
						} else {
							printLog(false, "Error code : " + line);
						}
					} else {
						printLog(false, "resEntity is null");
					}
					sleep(100);
				} catch (Exception e) {
					// Any failure, including missing meta-data or an HTTP error, is printed and
					// the id is not stored. Nothing retries it.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	// start m2m messages
	private void handleMessage(Context context, Intent intent) {

		// Stays null if the class lookup fails. Title is then forced to null as well, so no
		// notification is built with a null target.
		Class cls = null;
		Resources resources = context.getResources();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// getBoolean defaults to false, so without c2dm_view_noti in the manifest, messages are
		// decoded but never shown.
		Bundle bundle = applicationInfo.metaData;

		/* Read */
		Boolean bIsViewNoti = bundle.getBoolean("c2dm_view_noti");

		try {
			// push message
			String sMessage = intent.getStringExtra("msg");
			// A missing "msg" extra makes decode throw, which the outer catch logs, and the
			// message is dropped.
			String msg = URLDecoder.decode(sMessage, "ksc5601");

			String packageName = context.getPackageName();
			String title = null;

			// instance main class ...
			int id = -1;
			try {
				title = bundle.getString("c2dm_title");
				// The meta-data value is relative to the package: package com.example.game with
				// value "Main" loads com.example.game.Main.
				String classpath = bundle.getString("c2dm_main_class");

				String sourceDir = context.getPackageManager()
						.getApplicationInfo(packageName, 0).sourceDir;
				// Loads from the app's own APK, and initialize=false means the class's static
				// initializers do not run here.
				ClassLoader classLoader = new PathClassLoader(sourceDir,
						ClassLoader.getSystemClassLoader());
				cls = Class.forName(packageName + "." + classpath, false, classLoader);

				// getIdentifier returns 0 when no "pushicon" drawable exists, and the notification
				// is still posted with that id.
				id = resources.getIdentifier("pushicon", "drawable",
						context.getPackageName());
			} catch (Exception ex) {
				System.out.println(ex);
				// Clearing the title on any lookup error is what suppresses the notification
				// below.
				title = null;
			}

			// title is not Null
			if (title != null && bIsViewNoti) {
				// set NotificationManger
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// set Notification
				Notification notificationMessage = new Notification(id, msg,
						System.currentTimeMillis());

				// set Context, title, message
				Context m2mContext = context.getApplicationContext();

				// set ContentIntent
				Intent notificationIntent = new Intent(context, cls);

				// Request code 1 and notification id 1 are constant, so each new push replaces the
				// one currently shown.
				PendingIntent pIntent = PendingIntent.getActivity(m2mContext,
						1, notificationIntent, 0);
				notificationMessage.setLatestEventInfo(m2mContext, title, msg,
						pIntent);

				// option ...
				// 진동(사용하기 위해서는 VIBRATE 권한이 필요하다)
				notificationMessage.defaults |= Notification.DEFAULT_VIBRATE;
				// 소리
				notificationMessage.defaults |= Notification.DEFAULT_SOUND;
				// 자동 취소
				notificationMessage.flags |= Notification.FLAG_AUTO_CANCEL;

				// send push message
				notificationManager.notify(1, notificationMessage);
			}
		} catch (Exception e) {
			// Catches decode, lookup and notification errors alike, so a bad message is only
			// logged.
			printLog(false, "handleMessage Error!");
			System.out.println(e);
		}
	}
}
