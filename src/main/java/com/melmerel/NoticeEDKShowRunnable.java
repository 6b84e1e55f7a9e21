/*
 * Run on the UI thread. It starts a NoticeProcessProperty fetch of the property URL and passes the
 * activity as the result listener.
 */
package com.melmerel;

class NoticeEDKShowRunnable implements Runnable
{
	String m_urlProperty = "";
	NoticeEDKActivity m_activity = null;

	public NoticeEDKShowRunnable(String urlProperty, NoticeEDKActivity activity)
	{
		m_urlProperty = urlProperty;
		m_activity = activity;
	}

	public void run()
	{		
		// doInBackground reads only the first two parameters, so the null third one is ignored.
		new NoticeProcessProperty().execute(m_urlProperty, m_activity, null);
	}
}
