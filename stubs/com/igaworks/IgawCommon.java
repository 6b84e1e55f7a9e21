/*
 * Stand-in for the Adbrix attribution SDK's IgawCommon (an ad service, not served). Sessions,
 * user data and the events of IgawAdbrix wait in order in {@link #pending} until flush.
 */
package com.igaworks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IgawCommon {
	public static final List<String> pending = new ArrayList<String>();

	public static void record(String entry) {
		synchronized (pending) {
			pending.add(entry);
		}
	}

	public static void startApplication(Context context) {
		record("startApplication:" + context.getPackageName());
	}

	public static void startSession(Context context) {
		record("startSession:" + context.getPackageName());
	}

	public static void endSession() {
		record("endSession");
	}

	public static void setUserId(String userId) {
		record("userId:" + userId);
	}

	public static void setAge(int age) {
		record("age:" + age);
	}

	public static void setGender(int gender) {
		record("gender:" + gender);
	}
}
