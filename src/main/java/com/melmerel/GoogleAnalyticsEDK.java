/*
 * Passes analytics calls from the Marmalade loader on to the GA singleton, by way of
 * GoogleAnalyticsEDKActivity. GAinitWithPropertyId must come first. It starts that activity with
 * the property id as an extra, and the activity's onCreate sets the static m_ExtendedActivity and
 * initializes GA. Each later call is passed on only when isInit is set and that static reference
 * is non-null. Calls made before the activity has been created are dropped without any error.
 * Prices, revenue and tax arrive here as strings and are parsed to float.
 */
package com.melmerel;

import android.content.Intent;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderAPI;

class GoogleAnalyticsEDK {
	
	/**
	 * Set before the activity has started, so it only records that initialization was requested. A
	 * second init call returns early even if the first launch never ran.
	 */
	public boolean isInit = false; 
	
	public void GAinitWithPropertyId(String propertyId)
	{
		Log.d("GoogleAnalyticsEDK", "Init");
		if(isInit) return;
		
		Intent intent = new Intent(LoaderAPI.getActivity().getApplicationContext(), GoogleAnalyticsEDKActivity.class);
		intent.putExtra("propertyId", propertyId);
		isInit = true;
		
		LoaderAPI.getActivity().startActivity(intent);
	}
	
	public void GAdispatch()
	{
		Log.d("GoogleAnalyticsEDK", "GAdispatch");
		if (isInit && GoogleAnalyticsEDKActivity.m_ExtendedActivity != null) {
			GoogleAnalyticsEDKActivity.m_ExtendedActivity.GAdispatch();
		}
	}
	
	public void GAsendScreen(String screen)
	{
		Log.d("GoogleAnalyticsEDK", "GAsendScreen");
		if (isInit && GoogleAnalyticsEDKActivity.m_ExtendedActivity != null) {
			GoogleAnalyticsEDKActivity.m_ExtendedActivity.GAsendScreen(screen);
		}
	}
	
	public void GAsendEvent(String category, String action, String label, int value)
	{
		Log.d("GoogleAnalyticsEDK", "GAsendEvent");
		if (isInit && GoogleAnalyticsEDKActivity.m_ExtendedActivity != null) {
			GoogleAnalyticsEDKActivity.m_ExtendedActivity.GAsendEvent(category, action, label, value);
		}
	}

	public void GAsendECommerceTransaction(String transactionId, String affiliation, String currencyCode,
			String revenue, String tax)
	{
		Log.d("GoogleAnalyticsEDK", "GAsendECommerceTransaction");
		if (isInit && GoogleAnalyticsEDKActivity.m_ExtendedActivity != null) {
			// Float.parseFloat turns text such as "12.5" into 12.5f. It throws
			// NumberFormatException for empty or non-numeric text, and nothing here catches it.
			float fRevenue = Float.parseFloat(revenue);
			float fTax = Float.parseFloat(tax);
			GoogleAnalyticsEDKActivity.m_ExtendedActivity.GAsendECommerceTransaction(transactionId, affiliation, currencyCode, fRevenue, fTax);
		}
	}
	
	public void GAsendECommerceItem(String transactionId, String name, String sku,
			String category, String currencyCode, String price, int quantity)
	{
		Log.d("GoogleAnalyticsEDK", "GAsendECommerceItem");
		if (isInit && GoogleAnalyticsEDKActivity.m_ExtendedActivity != null) { 
			float fPrice = Float.parseFloat(price);
			// The argument order differs from this method's own: quantity comes before price, to
			// match the activity's signature.
			GoogleAnalyticsEDKActivity.m_ExtendedActivity.GAsendECommerceItem(transactionId, name, sku, category, currencyCode, quantity, fPrice);
		}
	}
}
