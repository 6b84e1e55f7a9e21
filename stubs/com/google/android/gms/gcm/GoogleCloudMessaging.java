/*
 * Stand-in for Google Cloud Messaging (not served): it does the service's part on this device.
 * register makes this app's registration id for the senders and delivers it to the app as the
 * REGISTRATION broadcast; unregister delivers the broadcast with the extra "unregistered".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context.getApplicationContext());
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("MISSING_SENDER");
		}
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		String registrationId = UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString();
		deliver(new Intent(REGISTRATION).putExtra("registration_id", registrationId));
		return registrationId;
	}

	public void unregister() throws IOException {
		deliver(new Intent(REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	private void deliver(Intent intent) {
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
