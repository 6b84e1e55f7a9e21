/*
 * Fetches a URL on a background thread and passes the response body, parsed as a JSON object, to a
 * callback. The caller passes the URL string as the first argument and the callback as the second.
 * The whole body is read as UTF-8 lines. onProcessCompleted receives the parsed object;
 * onProcessFailed is called for an empty body or any exception. Both callbacks run on the
 * background thread, because doInBackground returns null and no onPostExecute is overridden.
 */
package com.zentelio;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class NoticeProcessProperty extends AsyncTask<Object, Object, Object> {
    private NoticeProcessPropertyCallback listener;

    @Override
    protected Void doInBackground(Object... param) {
        HttpClient httpClient = new DefaultHttpClient();
        try {

            Log.i("df_EDK", (String)param[0]);

            // Assigned before any network work, so that failures in the request or parsing can be
            // reported to it from the catch block.
            listener = (NoticeProcessPropertyCallback) param[1];

            HttpGet httpGet = new HttpGet((String)param[0]);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream stream = httpResponse.getEntity().getContent();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"), 8);

            String line = null;
            StringBuilder builder = new StringBuilder();

            while ((line = bufferedReader.readLine()) != null) {
                // Every line gets a newline appended, so a body of "{}" becomes "{}\n".
                builder.append(line + "\n");
            }

            String result = builder.toString();
            stream.close();

            // A non-empty body that is not a JSON object throws, and like any other failure it is
            // reported through onProcessFailed.
            if (result != null && result.length() > 0) {
                listener.onProcessCompleted(new JSONObject(result));
            }
            else
                listener.onProcessFailed();

        } catch (Exception e) {
            Log.e("df_EDK", e.toString());
            listener.onProcessFailed();
        } finally {
            // Runs on every path, including failures, to release the client's connections.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }
}
