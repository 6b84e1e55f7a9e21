/*
 * Creates JavaScript-enabled WebViews on the engine activity and keeps each one in a SparseArray
 * under an int handle. NoticeWebViewCreate has to come first. The other methods look the handle
 * up, and all of them except Release call straight into the view that the lookup returns. Each
 * view's client reports finished pages and load errors, tagged with the handle, to the NoticeEDK
 * given at construction.
 */
package com.melmerel;

import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Notice web views on the engine activity's frame layout. Each view is known by the int handle
 * that NoticeWebViewCreate returns; its finished and failed loads are told to NoticeEDK.
 */
class NoticeWebView
{
	private final NoticeEDK m_Notice;
	private final SparseArray<WebView> m_Views = new SparseArray<WebView>();
	private int m_NextHandle = 1;

	public NoticeWebView(NoticeEDK notice)
	{
		m_Notice = notice;
	}

	public int NoticeWebViewCreate(boolean transparentBackground)
	{
		// Handles start at 1 and only grow, so one instance never reuses a released handle: the
		// first view gets 1 and the next gets 2.
		final int handle = m_NextHandle++;
		WebView view = new WebView(LoaderActivity.m_Activity);
		view.getSettings().setJavaScriptEnabled(true);
		// Colour 0 is fully transparent in ARGB, so the activity shows behind the page.
		if (transparentBackground)
			view.setBackgroundColor(0);
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView v, String url)
			{
				m_Notice._NoticeEDKLoaded(handle, url);
			}

			@Override
			public void onReceivedError(WebView v, int errorCode, String description, String failingUrl)
			{
				m_Notice._NoticeEDKFailed(handle, description);
			}
		});
		m_Views.put(handle, view);
		return handle;
	}

	public void NoticeWebViewNavigate(int handle, String url)
	{
		m_Views.get(handle).loadUrl(url);
	}

	public void NoticeWebViewNavigateWithString(int handle, String contents)
	{
		// With a null base URL and a null history URL, the string is shown as given, as UTF-8
		// text/html.
		m_Views.get(handle).loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);
	}

	public void NoticeWebViewShow(int handle, int x, int y, int width, int height)
	{
		// The view is width by height pixels, offset from the layout's top-left by the margins;
		// (10, 20, 300, 200) gives a 300x200 view 10 px in and 20 px down.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		LoaderActivity.m_Activity.m_FrameLayout.addView(m_Views.get(handle), params);
	}

	public void NoticeWebViewRelease(int handle)
	{
		WebView view = m_Views.get(handle);
		// An unknown or already released handle does nothing.
		if (view == null)
			return;
		m_Views.remove(handle);
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		view.destroy();
	}

	public void NoticeWebViewReleaseAll()
	{
		LoaderActivity.m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Each release removes the entry at index 0, so the loop always takes the new
				// first key and ends when the array is empty.
				while (m_Views.size() > 0)
					NoticeWebViewRelease(m_Views.keyAt(0));
			}
		});
	}
}
