/*
 * An AsyncTask that fetches a JSON object from the URL in params[0] on a background thread. It
 * copies the top-level keys and values into a HashMap and hands the map to the callback in
 * params[1]. An empty body or any exception, including a network or JSON parse error, ends in
 * onProcessFailed. Both callbacks run on the background thread, not the UI thread.
 */
package com.melmerel;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class NoticeProcessProperty extends AsyncTask<Object, Object, Object> {
	private NoticeProcessPropertyCallback listener;

	@SuppressWarnings("null")
	@Override
	protected Void doInBackground(Object... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			Log.i("Property", (String) params[0]);
			listener = (NoticeProcessPropertyCallback) params[1];

			HttpGet get = new HttpGet((String) params[0]);

			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			line = sb.toString();

			is.close();

			Log.i("Property", "result: " + line);
			// An empty body gives a zero-length string here, which is reported as a failure.
			if (line != null && line.length() > 0) {
				Map<Object, Object> prop = new HashMap<Object, Object>();
				JSONObject json = new JSONObject(line);

				@SuppressWarnings("rawtypes")
				Iterator it = json.keys();
				while (it.hasNext()) {
					Object key = it.next();
					// Values keep their org.json types. Callers use toString(), so an
					// "fnotice_stat" of 2 becomes "2" before Integer.parseInt.
					Object value = json.get(key.toString());
					prop.put(key, value);
				}

				listener.onProcessCompleted(prop);
			} else {
				// Error
				listener.onProcessFailed();
			}
		} catch (Exception e) {
			Log.e("Property", e.toString());
			listener.onProcessFailed();
		} finally {
			// Shuts down the connection manager on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
