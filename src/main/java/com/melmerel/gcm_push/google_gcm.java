package com.melmerel.gcm_push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ideaworks3d.marmalade.LoaderAPI;

import java.io.IOException;

class google_gcm {
	private static final String TAG = "google_gcm";

	// push global variable
	// Regist url
	public static String PUSH_REG_URL = "";

	// User Seq
	public static int USER_SEQ = 0;

	// Mobile Number
	public static String USER_MDN = "";

	// On Off variable
	public static Boolean m_bNotificationOnOff = true;

	// Regist id
	private String m_sRegid = "";

	// set to m2m
	private GoogleCloudMessaging m_gcm = null;

	// Log View div
	public static final Boolean VIEWDEBUGLOG = false;

	// message up
	private void printLog(int logdiv, String sMsg) {
		if (VIEWDEBUGLOG) {
			// switch div
			switch (logdiv) {
			// Error LogCat
			case 0:
				Log.e(TAG, sMsg);
				break;

			// Debug Logcat
			case 1:
				Log.d(TAG, sMsg);
				break;

			// Info LogCat
			case 2:
				Log.i(TAG, sMsg);
				break;

			default:
				break;
			}
		}
	}

	// begin google push ...
	public void StartGooglePush(String sURL, int nUseq, String sMDN) {
		// check gcm null ...
		if (m_gcm == null) {
			m_gcm = GoogleCloudMessaging.getInstance(GetContext());
		}

		// no permission ...
		if (sURL.length() == 0 || nUseq < 0 || sMDN.length() == 0) {
			// close
			try {
				// no permission close
				m_gcm.unregister();
			} catch (IOException e) {
				// error message ...
				String sErr = e.getMessage();
				printLog(1, sErr);
			}
			// set global boolean false ...
			m_bNotificationOnOff = false;
		}
		// do permission ...
		else {
			// store registration settings ...
			sendRegistrationIdToBackend(sURL, nUseq, sMDN);

			// receive
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						m_sRegid = m_gcm.register(SENDER_ID(GetContext()));
						msg = "Device registered, registration ID=" + m_sRegid;
						printLog(1, msg);
						// registration successful
						m_bNotificationOnOff = true;
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {
					printLog(1, msg);
				}
			}.execute(null, null, null);
		}
	}

	// store request info ...
	private void sendRegistrationIdToBackend(String sURL, int nUseq, String sMDN) {
		PUSH_REG_URL = sURL;
		USER_SEQ = nUseq;
		USER_MDN = sMDN;
	}

	// GCM sender id
	private String SENDER_ID(Context context) {
		return "YOUR_GCM_SENDER_ID";
	}

	private Context GetContext() {
		return LoaderAPI.getActivity().getApplicationContext();
	}
}
