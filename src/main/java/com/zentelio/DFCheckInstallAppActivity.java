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
        
        // This runs only on first creation, so recreating the activity after a configuration
        // change does not start a second check.
        if (savedInstanceState == null)
        {
            Intent intent = getIntent();
            String mType = intent.getStringExtra("ProcessType");
            if (mType.equals("checkInstallApp"))
            {
            	String connectUrlPath = intent.getStringExtra("connectUrlPath");

            	NoticeProcessProperty ts = new NoticeProcessProperty();
            	// The result comes back to this activity through onProcessCompleted or
            	// onProcessFailed.
            	ts.execute(connectUrlPath, this, null);
            }
            else
            {
            	ActivityEndCheck(false);
            }
        }
    }
    
    /**
     * Each path ends here: the native callback gets 1 or 0 and the activity closes.
     */
    void ActivityEndCheck(boolean returnvalue)
    {
    	int result = 0;
    	if (returnvalue == true) result = 1;
    	
        DFCheckInstallApp.checkInstallAppCallback(result);
        this.finish();
    }
    
    boolean jsonArrayBrojen(JSONArray pArr, PackageManager pm) throws JSONException
    {
    	boolean retuenValue = false;
		int len = pArr.length();
		for (int i = 0; i < len; i++)
		{
			Object o = pArr.get(i);
			if ( jsonValueCheck(o, pm) == false ) return retuenValue;
		}
		
		retuenValue = true;
		return retuenValue;
    }
    
    boolean jsonObjectBroken(JSONObject pData, PackageManager pm) throws JSONException
    {
    	boolean retuenValue = true;
        // Only values are checked; key names are ignored.
        for (Iterator<String> iComponetsName = pData.keys(); iComponetsName.hasNext(); )
        {
        	Object o = pData.get(iComponetsName.next());
        	
        	if ( jsonValueCheck(o, pm) == false )
        	{
        		retuenValue = false;
                break;
        	}
        }
        
        return retuenValue;
    }
    
    /**
     * Walks objects and arrays recursively and treats every other value's text as a package name.
     * It returns false as soon as one listed package is installed, and empty containers yield
     * true. For example, {"a":["com.x.y","foo"]} gives true unless com.x.y is installed.
     */
    boolean jsonValueCheck(Object o, PackageManager pm) throws JSONException
    {
    	boolean retuenValue = true;
    	
    	if ( o instanceof JSONObject )
		{
			retuenValue = jsonObjectBroken( (JSONObject)o, pm );
		}
		else if ( o instanceof JSONArray )
		{
			retuenValue = jsonArrayBrojen( (JSONArray)o, pm);
		}
		else
		{
			String packageName = o.toString();
			retuenValue = DFCheckInstallApp.isPackageInstalled(packageName, pm);
		}
    	
    	return retuenValue;
    }
    
	@Override
	public void onProcessCompleted(JSONObject data)
	{
		PackageManager pm = LoaderActivity.m_Activity.getPackageManager();
		try
		{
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
