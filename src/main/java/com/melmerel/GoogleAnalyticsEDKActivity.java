/*
 * A short-lived activity that initializes the GA singleton and then relays analytics calls to it.
 * onCreate publishes itself in the static m_ExtendedActivity, reads the "propertyId" extra, calls
 * GA.init with the loader's application context, and finishes at once. The static reference stays
 * set, so GoogleAnalyticsEDK keeps calling the relay methods on this finished instance. Each relay
 * method logs and forwards to GA.getInstance(), reordering arguments where GA's parameter order
 * differs.
 */
package com.melmerel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

public class GoogleAnalyticsEDKActivity extends Activity
{
	public static GoogleAnalyticsEDKActivity m_ExtendedActivity = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	Log.d("GoogleAnalyticsEDKActivity" ,"onCreate");
    	
    	// Assigned before init, so GoogleAnalyticsEDK's null check passes as soon as onCreate has
    	// run.
    	m_ExtendedActivity = this;
		
		Intent intent = getIntent();
		String propertyId = intent.getStringExtra("propertyId");
		
		GAinitWithPropertyId(propertyId);
    	
    	m_ExtendedActivity.finish();
    }
    
    public static Context context = null;

    public void GAinitWithPropertyId(String propertyId)
    {
    	Log.d("GoogleAnalyticsEDKActivity" ,"GAinitWithPropertyId");
    	// Uses the Marmalade loader activity's application context rather than this activity's. GA
    	// therefore holds a context that outlives this activity, which finishes immediately.
    	context = LoaderActivity.m_Activity.getApplicationContext();
    	GA.getInstance().init(context, propertyId);
    }

    public void GAdispatch()
    {
    	Log.d("GoogleAnalyticsEDKActivity" ,"GAdispatch");
    	GA.getInstance().dispatch();
    }
    
    public void GAsendScreen(String screen)
    {
    	Log.d("GoogleAnalyticsEDKActivity" ,"GAsendScreen");
    	GA.getInstance().sendScreen(screen);
    }
    
    public void GAsendEvent(String category, String action, String label, int value)
    {
    	Log.d("GoogleAnalyticsEDKActivity" ,"GAsendEvent");
    	// The int value widens to GA's long parameter.
    	GA.getInstance().sendEvent(category, action, label, value);
    }
    
    public void GAsendECommerceTransaction(String transactionId, String affiliation, String currencyCode,
			float revenue, float tax)
    {
    	Log.d("GoogleAnalyticsEDKActivity" ,"GAsendECommerceTransaction");
    	// Reorders the arguments: currencyCode moves from third place to last, after revenue and
    	// tax.
    	GA.getInstance().sendECommerceTransaction(transactionId, affiliation, revenue, tax, currencyCode);
    }
    
    public void GAsendECommerceItem(String transactionId, String name, String sku,
			String category, String currencyCode, int quantity, float price)
    {
    	Log.d("GoogleAnalyticsEDKActivity" ,"GAsendECommerceItem");
    	GA.getInstance().sendECommerceItem(transactionId, name, sku, category, price, quantity, currencyCode);
    }
}
