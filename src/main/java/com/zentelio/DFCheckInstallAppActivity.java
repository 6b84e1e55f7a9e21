/*
 * Runs the install check in a short-lived activity. onCreate hands the URL path to
 * NoticeProcessProperty with itself as callback, and onProcessCompleted then walks the returned
 * JSON depth-first, treating each leaf as a package name. Every outcome, including an unknown
 * process type, a JSON error or failed processing, ends in ActivityEndCheck, which reports to
 * native code and finishes the activity.
 */
package com.zentelio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFCheckInstallAppActivity extends Activity implements NoticeProcessPropertyCallback
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Skipped on recreation from saved state, so the check is not started a second time.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            String processType = intent.getStringExtra("ProcessType");
            if (processType.equals("checkInstallApp"))
            {
            	String connectUrlPath = intent.getStringExtra("connectUrlPath");

            	NoticeProcessProperty ts = new NoticeProcessProperty();
            	ts.execute(connectUrlPath, this, null);
            }
            else
            {
            	ActivityEndCheck(false);
            }
        }
    }
    
    /**
     * Each outcome path calls this once: true becomes 1, false becomes 0.
     */
    void ActivityEndCheck(boolean returnvalue)
    {
    	int result = 0;
    	if (returnvalue == true) result = 1;
    	
        DFCheckInstallApp.checkInstallAppCallback(result);
        this.finish();
    }
    
    /**
     * Stops at the first failing element; an empty array gives true, as does an empty object
     * below.
     */
    boolean jsonArrayBroken(JSONArray pArr, PackageManager pm) throws JSONException
    {
		int len = pArr.length();
		for (int i = 0; i < len; i++)
		{
			Object o = pArr.get(i);
			if ( jsonValueCheck(o, pm) == false ) return false;
		}
		
		return true;
    }
    
    boolean jsonObjectBroken(JSONObject pData, PackageManager pm) throws JSONException
    {
    	boolean returnValue = true;
        for (Iterator<String> keys = pData.keys(); keys.hasNext(); )
        {
        	Object o = pData.get(keys.next());
        	
        	if ( jsonValueCheck(o, pm) == false )
        	{
        		returnValue = false;
                break;
        	}
        }
        
        return returnValue;
    }
    
    boolean jsonValueCheck(Object o, PackageManager pm) throws JSONException
    {
    	boolean returnValue = true;
    	
    	if ( o instanceof JSONObject )
		{
			returnValue = jsonObjectBroken( (JSONObject)o, pm );
		}
		else if ( o instanceof JSONArray )
		{
			returnValue = jsonArrayBroken( (JSONArray)o, pm);
		}
		else
		{
			// Non-container leaves are stringified, so 42 becomes "42", a single token, and counts
			// as not installed.
			String packageName = o.toString();
			returnValue = DFCheckInstallApp.isPackageNotInstalled(packageName, pm);
		}
    	
    	return returnValue;
    }
    
	@Override
	public void onProcessCompleted(JSONObject data)
	{
		// Takes the package manager from the loader's main activity, not from this activity.
		PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
		try
		{
			// True only if no leaf names an installed package with three or more dot parts.
			boolean returnvalue = jsonValueCheck(data, pm);
			ActivityEndCheck(returnvalue);
		}
		catch (JSONException e)
		{
			Log.e("df_EDK", "JSONException : " + e.toString());
			ActivityEndCheck(false);
		}
	}
    
    @Override
	public void onProcessFailed()
    {
		ActivityEndCheck(false);
	}
}
