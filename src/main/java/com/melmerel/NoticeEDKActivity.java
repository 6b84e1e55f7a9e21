/*
 * Shows a chain of notice pages in web views, driven by a JSON property object fetched over HTTP.
 * For NOTICE_SHOW, onCreate loads any saved ignore date and creates the handler. NoticeEDKShow
 * stores the bounds and starts the fetch on the UI thread. onProcessCompleted stores the map, sets
 * state FNOTICE and posts message 0. Each message calls ShowNoticeWithState, which moves the state
 * FNOTICE → NOTICE1 → NOTICE2 → EXIT and shows at most one page per call. "#close" loads reported
 * through _NoticeEDKLoaded post the next step, and "#ignore" loads toggle the stored ignore date.
 */
package com.melmerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Map;

public class NoticeEDKActivity extends Activity implements
		NoticeProcessPropertyCallback {

	private enum Notistate
	{
		NONE,
		FNOTICE,
		NOTICE1,
		NOTICE2,
		EXIT
	}
	
	private enum ProcessList
	{
		NOTICE_SHOW,
		NOTICE_CLOSE,
		NOTICE_NONE
	}
	
	private final static String TAG = "NoticeEDKActivity";
	public static NoticeEDKActivity m_ExtendedActivity = null;

	private Context context;
	private NoticeEDK mNotice;
	private NoticeWebView mWebView = null;
	
	/**
	 * Handle of the most recently created web view, as returned by NoticeWebViewCreate; it is -1
	 * until one exists.
	 */
	private int normNotice = -1;
	// 오늘 하루 무시 설정
	private boolean ignored = false;
	private boolean ignoredFlag = false;
	/**
	 * Stored day key built as getYear()*10000 + getMonth()*100 + getDate(). java.util.Date counts
	 * years from 1900 and months from 0, and -1 means no key is saved.
	 */
	private int date = -1;
	
	/**
	 * Taken from "fnotice_stat". When it is 2, closing a notice finishes the activity and kills
	 * the whole process.
	 */
	public int fnotice = -1;
	
	private Notistate nostate = Notistate.NONE;
	private int _x, _y, _width, _height;
	private Map<Object, Object> _prop;
	
	private String localDirectory = "";
	
	private int closeCounter = 0;

	public NoticeEDKActivity() {
		// Publishes this instance before onCreate runs. mNotice is null if no NoticeEDK has been
		// constructed yet.
		m_ExtendedActivity = this;

		this.mNotice = NoticeEDK.m_NoticeEDK;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String callProcess = intent.getStringExtra("CallProcess");

		if(callProcess.equals("NOTICE_SHOW"))
		{
			// Any saved key, even one from an earlier day, sets ignored. The comparison with today
			// is made later, in ShowNoticeWithState.
			date = this.getSharedPreferences("NoticeEDKActivity", MODE_PRIVATE).getInt("ignordate", -1);
			if(date != -1) {
				ignored = true;
			}
			
			// Created on the main thread. Messages posted from the fetch callback on the
			// background thread are therefore handled on the main thread, where the web views
			// live.
			mMainHandler = new SendMessageHandler();
		}

		// 각각 프로세스 호출
		if (callProcess.equals("NOTICE_SHOW")) {
			CallProcess(ProcessList.NOTICE_SHOW);
		} else if (callProcess.equals("NOTICE_CLOSE")) {
			CallProcess(ProcessList.NOTICE_CLOSE);
		}
	}
	
	public void CallProcess(ProcessList _list)
	{
		Intent intent = getIntent();
		switch(_list)
		{
		case NOTICE_SHOW:
			// Missing bounds default to 0. The "localNotice" extra becomes localDirectory, the
			// asset path read by FNoticeWriteMessage.
			NoticeEDKShow(mNotice, intent.getStringExtra("urlProperty"), intent.getStringExtra("localNotice"), intent.getIntExtra("x", 0), intent.getIntExtra("y", 0), intent.getIntExtra("width", 0), intent.getIntExtra("height", 0));
			break;
			
		case NOTICE_CLOSE:
			NoticeEDKClose();
			break;
			
		default:
			break;
		}
	}

	public void _NoticeEDKLoaded(int noticeHandle, String url) {
		Log.e(TAG, url);
		
		// close
		if (url.indexOf("about:blank") != -1) {
			// The view is released only when the second about:blank load arrives. Later
			// about:blank loads (count 3, 4 and so on) do nothing, because the test is for exactly
			// 2.
			++closeCounter;
			if(closeCounter == 2) {
				mWebView.NoticeWebViewRelease(noticeHandle);
				if(fnotice == 2) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}
			}
		}
		
		if (url.indexOf("#close") != -1) {
			mWebView.NoticeWebViewRelease(noticeHandle);
			if(fnotice == 2) {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				return;
			}
			// Unless fnotice is 2, posts message 0 so the handler shows the page for the next
			// state.
			mMainHandler.sendEmptyMessage(0);
		}
		
		// 오늘 하루 무시 설정
		if(url.indexOf("#ignore") != -1)	{
			// Each "#ignore" hit flips the flag. An odd number of hits saves today's key. An even
			// number saves nDate - 1, which on the same day never equals today's key, so the
			// notices show again.
			ignoredFlag = !ignoredFlag;
			SharedPreferences prefs = this.getSharedPreferences("NoticeEDKActivity", MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			Date today = new Date();
			int nDate = today.getYear() * 10000 + today.getMonth() * 100 + today.getDate();
			
			editor.putInt("ignordate", ignoredFlag ? nDate : nDate - 1);
			editor.commit();
		}
	}

	public void NoticeEDKShow(NoticeEDK notice, String urlProperty, String localDirectory, final int x, final int y, final int width, final int height) {
		Log.e(TAG, "NoticeEDKShow Start");

		// 변수 저장
		_x = x;
		_y = y;
		_width = width;
		_height = height;
		mNotice = notice;
		this.localDirectory = localDirectory;
		
		
		// The runnable only starts the AsyncTask. It is run through the UI thread because
		// AsyncTask.execute must be called there.
		m_ExtendedActivity.runOnUiThread(new NoticeEDKShowRunnable(urlProperty, this));
		// The activity finishes right after the fetch starts. It still receives the callbacks
		// through m_ExtendedActivity and mMainHandler.
		m_ExtendedActivity.finish();
	}

	void WebViewShow(String url) {
		if (mWebView == null)
			mWebView = new NoticeWebView(mNotice);
		// One NoticeWebView is reused. Each show creates a new view handle and overwrites
		// normNotice.
		normNotice = mWebView.NoticeWebViewCreate(false);
		mWebView.NoticeWebViewNavigate(normNotice, url);
		mWebView.NoticeWebViewShow(normNotice, _x, _y, _width, _height);
	}

	void WebViewShowWithString(String contents) {
		if (mWebView == null)
			mWebView = new NoticeWebView(mNotice);
		normNotice = mWebView.NoticeWebViewCreate(false);
		mWebView.NoticeWebViewNavigateWithString(normNotice, contents);
		mWebView.NoticeWebViewShow(normNotice, _x, _y, _width, _height);
	}

	public void NoticeEDKClose() {

		// With the state at EXIT, later handler messages match no show branch and display nothing.
		nostate = Notistate.EXIT;
		
		if (mWebView != null)
			mWebView.NoticeWebViewReleaseAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/* Notice Page Processes */
	boolean ShowNoticeWithState(Map<Object, Object> prop, Notistate state) {

		// 1. F-Notice
		if (state == Notistate.FNOTICE) {
			// The state moves to NOTICE1 before fnotice is checked. If fnotice_stat is 0 or less,
			// the same call falls through to the NOTICE1 step.
			state = nostate = Notistate.NOTICE1;
			fnotice = Integer.parseInt(prop.get("fnotice_stat").toString());
			// 3. for f-notice
			if (fnotice > 0) {
				WebViewShowWithString(FNoticeWriteMessage(prop.get("fnotice_msg")
						.toString()));
				return true;
			}
		}

		// 무시설정 날짜를 읽어오고,
		if(ignored) {
			// 현재일 깜짝창이 안뜸. 내일부터 다시 시작.
			date = this.getSharedPreferences("NoticeEDKActivity", MODE_PRIVATE).getInt("ignordate", -1);
			Date today = new Date();
			int nDate  = today.getYear() * 10000 + today.getMonth() * 100 + today.getDate();

			// The ignore check only guards the two URL notices, not the f-notice above. Returning
			// false leaves nostate at its current stage.
			if (date != -1 && date == nDate) {
				return false;
			}
			// Cleared once the saved key differs from today, so preferences are not read again for
			// the next steps.
			ignored = false;
		}
		if (state == Notistate.NOTICE1) {
			Log.e(TAG, "ShowNoticeWithState1");
			state = nostate = Notistate.NOTICE2;
			// Each step moves the state forward before checking its URL, so a missing or empty URL
			// skips to the next step in the same call. For example, with notice_url1 empty and
			// notice_url2 set, this call shows url2 and leaves the state at EXIT.
			if (prop.get("notice_url1") != null && prop.get("notice_url1").toString().length() > 0) {
				Log.e(TAG, "ShowNoticeWithState2");
				WebViewShow(prop.get("notice_url1").toString());
				Log.e(TAG, "ShowNoticeWithState3");
				return true;
			}
		}
		if (state == Notistate.NOTICE2) {
			state = nostate = Notistate.EXIT;
			if (prop.get("notice_url2") != null && prop.get("notice_url2").toString().length() > 0) {
				WebViewShow(prop.get("notice_url2").toString());
				return true;
			}
		}
		return false;
	}

	String FNoticeWriteMessage(String msg) {
		AssetManager assets = m_ExtendedActivity.getAssets();

		InputStream stream;
		BufferedReader reader;
		StringBuilder builder = new StringBuilder();
		String line = "";

		try
		{
			// Reads the asset at localDirectory and joins its lines with no separators. It then
			// replaces the "<!--msg-->" placeholder with msg. If reading fails, an empty page is
			// shown.
			stream = assets.open(localDirectory);
			reader = new BufferedReader(new InputStreamReader(stream));
			while((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			stream.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "ERROR Open file : " + e.getMessage());
			return "";
		}

		return builder.toString().replace("<!--msg-->", msg);
	}

	String FNoticeHTMLRead(String msg) {
		String rev = "<html>" +
						"<head>" +
					    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
					    "<title>긴급 공지</title>" +
					  "</head>" +
					  "<body>" +
					  	"<table width=\"100%\" height=\"100%\">" +
					  	  "<tr>" +
					  		"<td align=\"center\">" +
					  		  "<h2>" + msg + "</h2>" + 
					  		"</td>" +
					  	  "</tr>" +
					  	  "<tr>" +
					  		"<td align=\"right\" valign=\"bottom\" height=26>" +
					  		  "<a href=\"#close\">[X]Close</a>" +
					  		"</td>" +
					  	  "</tr>" +
					  	"</table>" +
					  "</body>" +
					"</html>";
		return rev;
	}

	/**
	 * Called on NoticeProcessProperty's background thread. Only the stored map and the state
	 * change happen here; the display is moved to the main thread through mMainHandler.
	 */
	public void onProcessCompleted(Map<Object, Object> prop) {
		_prop = prop;
		
		// Print all properties to debug
		for (Object key : prop.keySet()) {
			Object o = prop.get(key);
			Log.i("NoticeEDKActivity", key.toString() + " : " + o.toString());
		}

		// 2. start Loop.
		nostate = Notistate.FNOTICE;

		mMainHandler.sendEmptyMessage(0);
	}

	public void onProcessFailed() {
	}
	
	public SendMessageHandler mMainHandler = null;

	// 핸들러 클래스 선언
	class SendMessageHandler extends Handler {



		// 핸들러 메소드 오버라이딩
		// 메인에서 메시지를 받아 화면을 연속적으로 업데이트 한다.
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			// Message code 0 is the only one used. It advances the notice chain from the current
			// nostate.
			case 0: {
				ShowNoticeWithState(_prop, nostate);
				break;
			}

			}

		}

	}
}
