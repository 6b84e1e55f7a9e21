/*
 * An Android activity that runs one Facebook SDK operation per launch and hands the outcome to a
 * static callback on DFFacebook before finishing. onCreate starts checkActiveSession, which maps
 * the "ProcessType" intent extra to an EndListControl value and opens the active session. When the
 * session reaches OPENED it routes through CallProcess to login, logout, friend list, picture
 * download, invite or feed post. Each of these ends in returnCallFunctionControl, which wraps the
 * result as JSON-like text, picks the callback and calls finish(). onActivityResult passes a
 * successful login UI result back to the session, or reports a cancel as a failure.
 */
package com.zentelio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.internal.Utility;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DFFacebookActivity extends Activity {
	private static final String TAG = "df_facebook";

	/**
	 * One value per operation the activity can run; FACEBOOK_NON_ACTION marks a ProcessType string
	 * that matches none of them.
	 */
	private enum EndListControl{
		FACEBOOK_LOG_IN,
		FACEBOOK_LOG_OUT,
		FACEBOOK_FRIEND_LIST,
		FACEBOOK_FRIEND_PICTURE,
		FACEBOOK_FRIEND_INVITE,
		FACEBOOK_POST_PICTURE,
		FACEBOOK_NON_ACTION
	}

	/**
	 * Receives the comma-joined friend objects once a friend-list request completes, which lets
	 * GetFacebookFriendList chain two requests; the string is empty both on a request error and on
	 * an empty list.
	 */
	interface friendListControl{
		public void endFriendListValue(Session session, String resultString);
	}
	
	/**
	 * Builds one JSON member without braces. With isValue false the value is quoted, its quotes and
	 * backslashes escaped, e.g. ("id", false, "42") gives "id" : "42"; with isValue true it is
	 * inserted as is, for nested objects or arrays, e.g. ("FriendList", true, "[...]") gives
	 * "FriendList" : [...].
	 */
	String jsonTokenCreate(String key, boolean isValue, String value){
		// The key is never escaped, so callers pass fixed keys. A null value in the quoted branch
		// becomes the text "null" through String.valueOf.
		if(isValue)
			return "\"" + key + "\" : " + value;
		else
			return "\"" + key + "\" : \"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
	
	/**
	 * Gives the two leading members without braces, e.g. ("FACEBOOK_LOG_IN", true) yields
	 * "function" : "FACEBOOK_LOG_IN","request" : "True"; returnCallFunctionControl adds the
	 * braces.
	 */
	String getBaseJsonResult(String functionName, boolean result){
		String returnString;
		
		returnString = jsonTokenCreate("function", false, functionName) + ",";
		returnString = returnString + jsonTokenCreate("request", false, result? "True" : "False");
		
		return returnString;
	}
	
	/**
	 * Reports a failure to the callback of the current ProcessType; an unrecognised type falls
	 * back to the login callback with ", non intent" appended to the text.
	 */
	void exitCallFunction(String errorString){
		EndListControl nowAction = getCallFunction();
		
		if(nowAction != EndListControl.FACEBOOK_NON_ACTION)
			returnCallFunctionControl(nowAction, false, errorString);
		else
			returnCallFunctionControl(EndListControl.FACEBOOK_LOG_IN, false, errorString + ", non intent");
	}
	
	/**
	 * On failure resultText is quoted into a returnString member; on success it is spliced in raw,
	 * so success callers must pass ready-made comma-separated JSON members. The logout and invite
	 * callbacks receive only 1 or 0, so their text is dropped.
	 */
	void returnCallFunctionControl(EndListControl callFunction, boolean succeeded, String resultText){
		Log.e(TAG, "end Process : " + callFunction + ", result : "+ succeeded);
		
		String resultValue = "";
		
		// successful results may carry the access token, so only failure messages are logged
		Log.e(TAG, "returnString : { " + (succeeded ? "..." : resultText) + " }.........!");
		
		// e.g. (FACEBOOK_FRIEND_LIST, false, "x") gives {"function" :
		// "FACEBOOK_FRIEND_LIST","request" : "False","returnString" : "x"}.
		if(succeeded == false) {
			resultValue = jsonTokenCreate("returnString", false, resultText);
			resultValue = "{" + getBaseJsonResult(callFunction.toString(), false) + "," + resultValue + "}";
		}
		else{
			resultValue = "{" + getBaseJsonResult(callFunction.toString(), true) + "," + resultText + "}";
		}
		
		switch (callFunction) {
		case FACEBOOK_LOG_IN:
			DFFacebook.FacebookLoginCallback(resultValue);
			break;
		case FACEBOOK_FRIEND_LIST:
			DFFacebook.GetFacebookFriendListCallback(resultValue);
			break;
		case FACEBOOK_FRIEND_PICTURE:
			DFFacebook.GetFacebookFriendPictureCallback(resultValue);
			break;
		case FACEBOOK_LOG_OUT:
			DFFacebook.FacebookLogoutCallback(succeeded ? 1 : 0 );
			break;
		case FACEBOOK_FRIEND_INVITE:
			DFFacebook.FacebookInviteCallback(succeeded ? 1 : 0 );
			break;
		case FACEBOOK_POST_PICTURE:
			DFFacebook.RequestPostPictureCallback(resultValue);
			break;
		default:
			returnCallFunctionControl(EndListControl.FACEBOOK_LOG_IN, false, "endList select Fail");
			break;
		}
		
		// Ending the activity here ties each launch to exactly one reported result.
		finish();
	}
	
	/**
	 * Matching on the extra is exact and case-sensitive, and any other string maps to
	 * FACEBOOK_NON_ACTION. The launching intent must carry "ProcessType", because equals is called
	 * on it directly.
	 */
	EndListControl getCallFunction(){
		Intent intent = getIntent();
		EndListControl returnValue;
		
		String callFunction = intent.getStringExtra("ProcessType");
		
		Log.e(TAG, "call Process, this value : " + callFunction + "........");
		
		returnValue = EndListControl.FACEBOOK_NON_ACTION;
		if(callFunction.equals("FacebookLogin"))
			returnValue = EndListControl.FACEBOOK_LOG_IN;
		else if(callFunction.equals("FacebookLogout"))
			returnValue = EndListControl.FACEBOOK_LOG_OUT;
		else if(callFunction.equals("GetFacebookFriendList"))
			returnValue = EndListControl.FACEBOOK_FRIEND_LIST;
		else if(callFunction.equals("GetFacebookFriendPicture"))
			returnValue = EndListControl.FACEBOOK_FRIEND_PICTURE;
		else if(callFunction.equals("RequestInviteFriend"))
			returnValue = EndListControl.FACEBOOK_FRIEND_INVITE;
		else if(callFunction.equals("RequestPostPicture"))
			returnValue = EndListControl.FACEBOOK_POST_PICTURE;
		
		return returnValue;
	}
	
	/**
	 * Operation-specific inputs are read from the launching intent: the picture download uses pUID
	 * and savePath, the invite uses pUID and pMsg, and the feed post uses seven extras.
	 */
	public void CallProcess(Session session, EndListControl actionValue){
		Intent intent = getIntent();
		
		switch (actionValue) {
		case FACEBOOK_LOG_IN:
			FacebookLogin(actionValue, session);
			break;
		case FACEBOOK_FRIEND_LIST:
			GetFacebookFriendList(actionValue, session);
			break;
		case FACEBOOK_FRIEND_PICTURE:
			GetFacebookFriendPicture(actionValue, session, intent.getStringExtra("pUID"), intent.getStringExtra("savePath"));
			break;
		case FACEBOOK_LOG_OUT:
			FacebookLogout(actionValue, session);
			break;
		case FACEBOOK_FRIEND_INVITE:
			RequestInviteFriend(actionValue, session, intent.getStringExtra("pUID"), intent.getStringExtra("pMsg"));
			break;
		case FACEBOOK_POST_PICTURE:
			RequestPostPicture(actionValue, session,
					intent.getStringExtra("imgPath"),
					intent.getStringExtra("pMsg"),
					intent.getStringExtra("mainLinkSRC"),
					intent.getStringExtra("description"),
					intent.getStringExtra("caption"),
					intent.getStringExtra("commentLinkText"),
					intent.getStringExtra("commentLinkSRC")
					);
			break;
		default:
			returnCallFunctionControl(EndListControl.FACEBOOK_LOG_IN,false,"onActivityResult, non intent");
			break;
		}
	}
	
	void checkActiveSession(){
		final EndListControl endProcess = getCallFunction();
		
		// An unknown ProcessType is reported through the login callback before any session work
		// starts.
		if(endProcess == EndListControl.FACEBOOK_NON_ACTION){
			returnCallFunctionControl(EndListControl.FACEBOOK_LOG_IN,false,"onActivityResult, non intent");
		}
		else{
			boolean newSession = getIntent().getBooleanExtra("newSessionCheck", false);
			
			// Only the OPENED state dispatches work. Other states send nothing from here, and a
			// cancelled login reaches the caller through onActivityResult instead.
			Session.StatusCallback statusCallback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (state == SessionState.OPENED){
						CallProcess(session, endProcess);
					}
				}
			};
			
			// With newSessionCheck true, the session opens with login UI allowed and asks for
			// email, public_profile and user_friends; the UI result comes back through
			// onActivityResult.
			if(newSession){
				List<String> permissions = Arrays.asList("email", "public_profile", "user_friends");
				
			    Session.openActiveSession(this, true,permissions,statusCallback);
			}
			else{
				// Without UI the session can open only from a cached token; a null return means
				// nothing could be opened, so the operation fails at once.
				if(Session.openActiveSession(this, false, statusCallback) == null){
					returnCallFunctionControl(endProcess,false,"session open fail");
				}
			}
		}
	}
	
	/**
	 * Posts a MOBILE_APP_INSTALL activity for this app id in the background; the response is
	 * ignored.
	 */
	void InstallCheckThisApp(){
		// Records an app activation through the SDK's event logger before building the install
		// activity.
		AppEventsLogger.activateApp(this);
		
		String applicationId = Utility.getMetadataApplicationId(this);
		GraphObject publishParams = GraphObject.Factory.create();
		publishParams.setProperty("event", "MOBILE_APP_INSTALL");
		// Attribution fields carry the hashed device and app id and the limit-event-usage setting,
		// so the post respects that user setting.
		Utility.setAppEventAttributionParameters(
				publishParams, 
				null, 
				Utility.getHashedDeviceAndAppID(this, applicationId), 
				Settings.getLimitEventAndDataUsage(this)
				);
		publishParams.setProperty("auto_publish", true);
		publishParams.setProperty("application_package_name", getPackageName());
	
	    // The request has no session and no callback, so it is posted as the app rather than the
	    // user.
	    Request publishRequest = Request.newPostRequest(
	    		null, 
	    		String.format("%s/activities", applicationId), 
	    		publishParams, 
	    		null
	    	);

	    publishRequest.executeAsync();
	}
	
	/**
	 * Builds a GET on graphPath limited to the listed fields. Passing them through a HashSet
	 * removes duplicates but does not keep their order, e.g. {"id","name","email"} becomes
	 * fields=id,name,email in any order.
	 */
	Request createRequest(Session session, String graphPath, String[] valueList){
		Request request = Request.newGraphPathRequest(session, graphPath, null);

		Set<String> fields = new HashSet<String>();

		fields.addAll(Arrays.asList(valueList));
		Bundle parameters = request.getParameters();
		parameters.putString("fields", TextUtils.join(",", fields));
		    
		request.setParameters(parameters);
		
		return request;
	}
	
	String returnUserData(GraphObject resultData, String findName){
		String resultList = "";
			
		try {
			// A property that cannot be read, e.g. email when it was not granted, throws here and
			// is turned into an empty value, giving "email" : "".
			resultList = resultData.getProperty(findName).toString();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			resultList = "";
		}
		
		return jsonTokenCreate(findName,false,resultList);
	}
	
	/**
	 * On success the payload is "Token" : "<access token>","UserInfo" : {"id" : ...,"name" :
	 * ...,"email" : ...}, which returnCallFunctionControl places after the function and request
	 * members.
	 */
	void FacebookLogin(final EndListControl callFunction, final Session session){
		Request request = createRequest(session, "/me", new String[]{"id", "name", "email"});
		
		request.setCallback(new Request.Callback() {
			  @Override
			  public void onCompleted(Response response) {
				  FacebookRequestError error = response.getError();
				 
				if (error != null) { 
					Log.e(TAG, "Get UserData Error : " + error.getErrorMessage());
					returnCallFunctionControl(callFunction, false, "User is not Find");
				}
				else {
					String requestResult = "";

					GraphObject facebookUser = response.getGraphObjectAs(GraphObject.class);
					
					if(facebookUser != null){
						Log.d(TAG, facebookUser.toString());
						
						// The install activity is posted before the result is reported, on each
						// successful login.
						InstallCheckThisApp();
						
						String UserId = returnUserData(facebookUser, "id");
						String UserName = returnUserData(facebookUser, "name");
						String UserEmail = returnUserData(facebookUser, "email");
						String Token = jsonTokenCreate("Token", false, session.getAccessToken());
						
						requestResult = "{" + UserId + "," + UserName + "," + UserEmail + "}";
						requestResult = Token + "," + jsonTokenCreate("UserInfo", true, requestResult);
						
						returnCallFunctionControl(callFunction, true, requestResult);
					}
					else
						returnCallFunctionControl(callFunction, false, "User is not Find");
				}
			  }
			});
		
		request.executeAsync();
	}
	
	void FacebookLogout(EndListControl callFunction, Session session){
		if(session != null){
			// Clears the cached token as well as closing the session, so a later launch with
			// newSessionCheck false has no cached token to reopen. Unsetting the active session
			// drops the closed instance.
			session.closeAndClearTokenInformation();
			session.close();
			Session.setActiveSession(null);
			returnCallFunctionControl(callFunction, true, "FacebookLogout complete");
		}
		else{
			returnCallFunctionControl(callFunction, false, "FacebookLogout False");
		}
	}
	
	String returnFriendValue(GraphUser user){
		String result = "";
		
		JSONObject facebookUserPicture;
		String StringUrl;
		boolean UserInstall;
		
		// A missing installed property counts as not installed.
		if(user.getProperty("installed") != null)
			UserInstall = ((Boolean) user.getProperty("installed")).booleanValue();
		else
			UserInstall = false;
		
		facebookUserPicture = (JSONObject) user.getProperty("picture");
		try {
			// The URL normally sits at picture.data.url. If data is absent, the lookup below runs
			// on the outer picture object, and a missing url leaves the empty string.
			facebookUserPicture = (JSONObject) facebookUserPicture.get("data");
		} catch (JSONException e) { /* nop */ }
		StringUrl = "";
		try {
			StringUrl = (String) facebookUserPicture.get("url");
		} catch (JSONException e) { /* nop */ }
		
		result = "{" + jsonTokenCreate("UserId", false, user.getId()) + "," +
				jsonTokenCreate("installed", false, UserInstall ? "True" : "False")+ "," +
				jsonTokenCreate("picture", false, StringUrl)+ "," +
				jsonTokenCreate("UserName", false, user.getName())+ "}";
		
		return result;
	}
	
	/**
	 * Requests id, name, picture and installed for each entry at facebookUrl, then passes the
	 * entries joined by commas, without brackets, to callBackFriendList.
	 */
	void requestFriendListControl(final Session session, String facebookUrl, final friendListControl callBackFriendList) {
			
		Request request = createRequest(session, facebookUrl, new String[]{"id", "name", "picture", "installed"});
		
		request.setCallback(new Request.Callback() {
			  @Override
			  public void onCompleted(Response response) {
				  FacebookRequestError error = response.getError();
				  String stringResult = "";
				  
				if (error != null) { 
					Log.e(TAG, "Get Friend List Error : " + error.getErrorMessage());
				}
				else {

					GraphMultiResult facebookResult = response.getGraphObjectAs(GraphMultiResult.class);
					if(facebookResult != null){

						List<GraphUser> friendList = facebookResult.getData().castToListOf(GraphUser.class);
						if(friendList != null){

							int listLength = friendList.size();
							
							if (listLength > 0){
								stringResult = returnFriendValue(friendList.get(0));
								
								// Starting at index 1 after seeding with the first entry keeps
								// commas only between entries.
								for(int i = 1; i < listLength; i++){
									stringResult += "," + returnFriendValue(friendList.get(i));
								}
							}
						}
					}
				}
				
				callBackFriendList.endFriendListValue(session, stringResult);
			  }
			});
		
		request.executeAsync();
	}
	
	/**
	 * Second step of the friend list: fetches /me/friends and joins the result after the invitable
	 * list from the first step.
	 */
	void getInstallFriendList(final EndListControl callFunction, final Session session, final String nonInstallList){
		
		requestFriendListControl(session, "/me/friends", new friendListControl() {

			@Override
			public void endFriendListValue(Session session, String installList) {
				
				int nonInstallListLength, installListLength;
				
				nonInstallListLength = nonInstallList.length();
				installListLength = installList.length();
				
				// Fails only when both lists are empty. e.g. nonInstallList "{A}" and installList
				// "{B}" give [{A},{B}], and "{A}" with "" gives [{A}].
				if(nonInstallListLength > 0 || installListLength > 0){
					
					if(nonInstallListLength > 0 )
						if(installListLength > 0 ) installList = nonInstallList + "," + installList;
						else installList = nonInstallList;
					
					installList = "[" + installList + "]";
					returnCallFunctionControl(callFunction, true, jsonTokenCreate("FriendList", true, installList));
				}
				else  returnCallFunctionControl(callFunction, false, "GetFacebookFriendList, size is zero,");
				
			}
		});
	}
	
	/**
	 * First step: fetch /me/invitable_friends, then pass that text on to getInstallFriendList.
	 */
	void GetFacebookFriendList(final EndListControl callFunction, final Session session){
		
		requestFriendListControl(session, "/me/invitable_friends", new friendListControl() {

			@Override
			public void endFriendListValue(Session session, String stringResult) {
					
				getInstallFriendList(callFunction, session, stringResult);
			}
		});

	}
	
	void RequestInviteFriend(final EndListControl callFunction, final Session session, String targetUserId, String msgText)
    {
        // Any dialog error, including a cancel, counts as failure. Only 1 or 0 reaches the invite
        // callback, so the text does not.
        WebDialog.OnCompleteListener dialogCallback = new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle bundle, FacebookException error) {

                if (error != null) {
                    returnCallFunctionControl(callFunction, false, error.toString());
                } else {
                    returnCallFunctionControl(callFunction, true, "invite complete");
                }
            }
        };

        Bundle params = new Bundle();
        params.putString("message", msgText);
        params.putString("to", targetUserId);
        	
        WebDialog dialog = (new WebDialog.RequestsDialogBuilder(this, session, params)).setOnCompleteListener(dialogCallback).build();
        dialog.show();

    }
    
    /**
     * Treats both null and "" as empty.
     */
    boolean checkStringIsNotEmpty(String pValue){
    	if(pValue != null && pValue.length() > 0)
    		return true;
    	else
    		return false;
    }
	
	void RequestPostPicture(final EndListControl callFunction, Session session,
			String imgPath,
			String pMessage,
			String mainLinkSRC,
			String pDescription,
			String pCaption,
			String pSubLinkText,
			String pSubLinkSRC
			){
		// The image must be a web URL; a local file path is rejected before any dialog opens.
		if(imgPath != null && imgPath.length() > 0){
			
			Bundle postParams = new Bundle();
			String[] findHttp = imgPath.split("http");
			boolean isValid;
			
			isValid = findHttp.length > 1;
			
			if(isValid){
				postParams.putString("picture", imgPath);
				if(checkStringIsNotEmpty(pMessage)) postParams.putString("message",pMessage);
				if(checkStringIsNotEmpty(pDescription)) postParams.putString("description",pDescription);
				if(checkStringIsNotEmpty(pCaption)) postParams.putString("caption",pCaption);
				// A main link that fails the same check is left out and the post still goes ahead.
				if(checkStringIsNotEmpty(mainLinkSRC)){
					findHttp = mainLinkSRC.split("http");
					isValid = findHttp.length > 1;
					if(isValid) postParams.putString("link",mainLinkSRC);
				}
				// The action link is added only when both its text and an http link are given; the
				// values are concatenated into the array text as is.
				if(checkStringIsNotEmpty(pSubLinkText) && checkStringIsNotEmpty(pSubLinkSRC)){
					findHttp = pSubLinkSRC.split("http");
					isValid = findHttp.length > 1;
					if(isValid) postParams.putString("actions", "[{ 'name':'"+pSubLinkText+"', 'link':'"+pSubLinkSRC+"'}]");
				}
				
				
				WebDialog feedDialog = (
						new WebDialog.FeedDialogBuilder(this, session, postParams)
						    ).setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(Bundle values, FacebookException error) {
								if (error == null) {
				                    // When the story is posted, echo the success
				                    // and the post Id.
				                    final String postId = values.getString("post_id");
				                    if (postId != null) {
				                    	returnCallFunctionControl(callFunction, true, jsonTokenCreate("post_id", false, postId));
				                    } else {
				                        // User clicked the Cancel button
				                        returnCallFunctionControl(callFunction, false, "Publish cancelled");
				                    }
				                } else if (error instanceof FacebookOperationCanceledException) {
				                    // User clicked the "x" button
				                	returnCallFunctionControl(callFunction, false, "Publish cancelled");
				                } else {
				                    // Generic, ex: network error
				                	returnCallFunctionControl(callFunction, false, "Error posting story");
				                }
							}
						}).build();
				    feedDialog.show();
				
			}
			else{
	    		returnCallFunctionControl(callFunction, false, "is not http src");
			}
		}
		else{
			returnCallFunctionControl(callFunction, false, "imgPath is empty.");
		}
    }

	/**
	 * Fetches the user's profile picture through the Graph API with the open session, off the UI
	 * thread, and saves it at localFilePath. Success carries both as JSON members; any failure
	 * reports "picture save failed".
	 */
	void GetFacebookFriendPicture(final EndListControl callFunction, final Session session, final String targetUserId, final String localFilePath){
		
		// Runs on a separate thread because executeAndWait and the image download both block.
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle params = new Bundle();
					// With redirect=false the Graph API returns JSON holding data.url instead of
					// the image bytes.
					params.putString("redirect", "false");
					Response response = new Request(session, targetUserId + "/picture", params, HttpMethod.GET).executeAndWait();
					JSONObject data = (JSONObject) response.getGraphObject().getProperty("data");
					InputStream in = new URL(data.getString("url")).openStream();
					FileOutputStream out = new FileOutputStream(localFilePath);
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read returns -1 at end of stream.
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
					out.close();
					in.close();
					// Reported from the worker thread, so the callback and finish() are called off
					// the UI thread. Any exception in the steps above lands in the catch instead.
					returnCallFunctionControl(callFunction, true, jsonTokenCreate("pUID", false, targetUserId) + "," + jsonTokenCreate("savePath", false, localFilePath));
				} catch (Exception e) {
					Log.e(TAG, "GetFacebookFriendPicture : " + e);
					returnCallFunctionControl(callFunction, false, "picture save failed");
				}
			}
		}.start();
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Log.e(TAG, "onActivityResult resultCode : " + resultCode);
        
        // A cancelled login UI reports failure to the current operation's callback. Other result
        // codes besides RESULT_OK are ignored.
        if(resultCode == Activity.RESULT_CANCELED){
        	exitCallFunction("onActivityResult Fail");
        }
        else if(resultCode == Activity.RESULT_OK){
        	// Hands the login result to the active session, whose status callback then dispatches
        	// the operation through CallProcess once the state is OPENED.
        	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation opens the session, so a recreated activity does not start the
        // operation a second time.
        if (savedInstanceState == null) {
        	checkActiveSession();
        }
    }

	/**
	 * Logs the Base64 SHA digest of each signing signature of this package, then finishes the
	 * activity.
	 */
	void getKeyHashCode(){
		Log.e(TAG, "getKeyHashCode start");
		try{
		    
			Log.e(TAG, "getKeyHashCode try");
		    PackageInfo info = getPackageManager().getPackageInfo(
		            getPackageName(),
		            PackageManager.GET_SIGNATURES);
		    
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        Log.e(TAG, "KeyHash: "+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "NameNotFoundException : " + e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "NoSuchAlgorithmException : " + e);
		}
		
		Log.e(TAG, "getKeyHashCode end");
		
		finish();
	}
}
