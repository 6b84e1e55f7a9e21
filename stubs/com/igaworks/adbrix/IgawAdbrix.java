/*
 * Stand-in for the Adbrix SDK's IgawAdbrix (an ad service, not served): events and cohorts wait in
 * IgawCommon.pending until flush hands them on; the viral notice is a dialog on the activity.
 */
package com.igaworks.adbrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.interfaces.ADBrixInterface;

public class IgawAdbrix {
	public static void firstTimeExperience(String name) {
		IgawCommon.record("fte:" + name);
	}

	public static void firstTimeExperience(String name, String param) {
		IgawCommon.record("fte:" + name + ":" + param);
	}

	public static void retention(String name) {
		IgawCommon.record("retention:" + name);
	}

	public static void retention(String name, String param) {
		IgawCommon.record("retention:" + name + ":" + param);
	}

	public static void buy(String name) {
		IgawCommon.record("buy:" + name);
	}

	public static void buy(String name, String param) {
		IgawCommon.record("buy:" + name + ":" + param);
	}

	public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
		IgawCommon.record(cohort + ":" + value);
	}

	public static void showViralCPINotice(Activity activity) {
		new AlertDialog.Builder(activity).setMessage("Adbrix").setPositiveButton("OK", null).show();
	}

	public static void flush() {
		synchronized (IgawCommon.pending) {
			for (String entry : IgawCommon.pending) {
				Log.i("IgawAdbrix", "flush " + entry);
			}
			IgawCommon.pending.clear();
		}
	}
}
