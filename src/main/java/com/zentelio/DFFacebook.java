/*
 * Starts Facebook operations for native code. FacebookActivateAppCheck acts at once, passing the
 * applicationId string resource to AppEventsLogger.activateApp. Every other method packs its
 * arguments into intent extras and starts DFFacebookActivity from the loader's activity, with the
 * operation named in ProcessType. Those methods return nothing, and the static native methods at
 * the end are the routes back into native code, taking a string or an int.
 */
package com.zentelio;

import android.content.Context;
import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.ideaworks3d.marmalade.LoaderAPI;

class DFFacebook
{
	/**
	 * The only method here that does its work directly instead of through DFFacebookActivity.
	 */
	public void FacebookActivateAppCheck()
	{
        Context ctx = LoaderAPI.getActivity().getApplicationContext();
        String id = ctx.getResources().getString(R.string.applicationId);
		AppEventsLogger.activateApp(ctx, id);
	}
	
	public void FacebookLogin(boolean newSessionCheck, boolean extraPermissions)
	{
        // Both flags travel as boolean extras under their own parameter names.
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		myIntent.putExtra("ProcessType", "FacebookLogin");
		myIntent.putExtra("newSessionCheck", newSessionCheck);
		myIntent.putExtra("extraPermissions", extraPermissions);
        LoaderAPI.getActivity().startActivity(myIntent);
	}
	
	public void FacebookLogout()
	{
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		myIntent.putExtra("ProcessType", "FacebookLogout");
        LoaderAPI.getActivity().startActivity(myIntent);
	}
	
	public void GetFacebookFriendList()
	{
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		myIntent.putExtra("ProcessType", "GetFacebookFriendList");
        LoaderAPI.getActivity().startActivity(myIntent);
	}
	
	/**
	 * Friend id and file path are passed through unchanged; this class neither checks nor opens
	 * the path.
	 */
	public void GetFacebookFriendPicture(String pUID, String savePath)
	{
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		myIntent.putExtra("ProcessType", "GetFacebookFriendPicture");
		myIntent.putExtra("pUID", pUID);
		myIntent.putExtra("savePath", savePath);
        LoaderAPI.getActivity().startActivity(myIntent);
	}

	/**
	 * Reuses the pUID key that the picture request uses, with ProcessType telling the two apart.
	 */
	public void RequestInviteFriend(String pUID, String pMsg)
	{
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		myIntent.putExtra("ProcessType", "RequestInviteFriend");
		myIntent.putExtra("pUID", pUID);
		myIntent.putExtra("pMsg", pMsg);
        LoaderAPI.getActivity().startActivity(myIntent);
	}

	public void RequestPostPicture(String imgPath, String pMsg, String mainLinkSRC, String description, String caption, String commentLinkText, String commentLinkSRC)
	{
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFFacebookActivity.class);
		// Extra key names must match what DFFacebookActivity reads.
		myIntent.putExtra("ProcessType", "RequestPostPicture");
		
		// Each of the seven strings is stored as given, null included, under its own key.
		myIntent.putExtra("imgPath", imgPath);
		myIntent.putExtra("pMsg", pMsg);
		myIntent.putExtra("mainLinkSRC", mainLinkSRC);
		myIntent.putExtra("description", description);
		myIntent.putExtra("caption", caption);
		myIntent.putExtra("commentLinkText", commentLinkText);
		myIntent.putExtra("commentLinkSRC", commentLinkSRC);
		
        LoaderAPI.getActivity().startActivity(myIntent);
	}
	
	/**
	 * Login, friend list, picture and post callbacks take strings; logout and invite take ints.
	 */
	public static native void FacebookLoginCallback(String i_Result);
	
	public static native void FacebookLogoutCallback(int i_Result);
	
	public static native void GetFacebookFriendListCallback(String i_Result);
	
	public static native void GetFacebookFriendPictureCallback(String i_Result);
	
	public static native void FacebookInviteCallback(int i_Result);

	public static native void RequestPostPictureCallback(String i_Result);
}
