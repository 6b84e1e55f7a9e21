/*
 * Starts the install check from the loader's activity and supplies the per-package test it relies
 * on: checkInstallApp sends the URL path to DFCheckInstallAppActivity, which applies
 * isPackageNotInstalled to each value it receives and reports 1 or 0 through
 * checkInstallAppCallback.
 */
package com.zentelio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;

import java.util.StringTokenizer;

class DFCheckInstallApp
{
	public void checkInstallApp(String connectUrlPath)
	{
        Intent myIntent = new Intent(LoaderAPI.getActivity().getApplicationContext(), DFCheckInstallAppActivity.class);
		myIntent.putExtra("ProcessType", "checkInstallApp");
		myIntent.putExtra("connectUrlPath", connectUrlPath);
        LoaderAPI.getActivity().startActivity(myIntent);
    }
	
	// Returns false only when a package name with at least three parts is found on the device.
	public static boolean isPackageNotInstalled(String packagename, PackageManager pm)
	{
		boolean returnValue = true;
		
        // StringTokenizer skips empty tokens, so "a..b" counts 2 and returns true without any
        // lookup.
        StringTokenizer stk = new StringTokenizer(packagename, ".");
        int tokenCount = stk.countTokens();
        if ( tokenCount < 3 )
        {
        	returnValue = true;
        }
        else
        {
	        try
	        {
	            // An absent package throws and returns true; reaching the log below means the
	            // package exists.
	            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        }
	        catch (PackageManager.NameNotFoundException e)
			{
	        	return returnValue;
			}
	        Log.e("df_EDK", "Not NameNotFoundException : " + packagename);
	        returnValue = false;
        }
        
        return returnValue;
	}

	/** Receives 1 for true, 0 for false. */
	public static native void checkInstallAppCallback(int i_Result);
}
