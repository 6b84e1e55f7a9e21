/*
 * Java side of the notice feature for native code. NoticeEDKShow packs the property URL, the local
 * asset path and the view bounds into an intent and starts NoticeEDKActivity. The
 * underscore-prefixed methods relay web-view load and failure events to native callbacks. The
 * constructor publishes the instance in m_NoticeEDK, which NoticeEDKActivity reads in its own
 * constructor.
 */
package com.melmerel;

import android.content.Intent;

import com.ideaworks3d.marmalade.LoaderAPI;

class NoticeEDK
{
	public static NoticeEDK m_NoticeEDK;
	private boolean isInit = false;
	
	public NoticeEDK()
	{
		m_NoticeEDK = this;
	}
	
	
	public boolean _NoticeEDKLoaded(int noticeHandle, String url)
	{
		// Lets the activity react to the URL first (close, about:blank and ignore markers). It
		// then returns whatever the native callback answers.
		NoticeEDKActivity.m_ExtendedActivity._NoticeEDKLoaded(noticeHandle, url);
		return NoticeEDKLoaded(noticeHandle, url);
	}
	
	public void _NoticeEDKFailed(int noticeHandle, String reason)
	{
		NoticeEDKFailed(noticeHandle, reason);
	}
	
	public void NoticeEDKShow(String urlProperty,final String localNotice, final int x, final int y, final int width, final int height)
	{
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), NoticeEDKActivity.class);
		intent.putExtra("CallProcess", "NOTICE_SHOW");
		intent.putExtra("urlProperty", urlProperty);
		intent.putExtra("localNotice", localNotice);
		intent.putExtra("x", x);
		intent.putExtra("y", y);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		// Marks that a show was requested, which enables NoticeEDKClose.
		isInit = true;
		
		LoaderAPI.getActivity().startActivity(intent);
	}
	
	public void NoticeEDKClose()
	{	
		// Closes only if a show was requested since the last close. Before any show, the
		// activity's static reference may not exist yet.
		if (isInit) {
			NoticeEDKActivity.m_ExtendedActivity.NoticeEDKClose();
			isInit = false;
		}
	}
	

	// Native, Callback
	private native void NoticeEDKFailed(int noticeHandle, String reason);
	private native boolean NoticeEDKLoaded(int noticeHandle, String url);
}
