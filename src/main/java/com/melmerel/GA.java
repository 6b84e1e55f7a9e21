package com.melmerel;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * GA - Google Analytics SDK wrapper.
 */
class GA {
    /*
     * The tracker names.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    /*
     * The Constant TAG.
     */
    private static final String TAG = "GA";

    /**
     * Gets the single instance of GA.
     * This class should be a singleton.
     *
     * @return single instance of GA
     */
    public static GA getInstance() {
        if (gGA == null) {
            synchronized (GA.class) {
                if (gGA == null)
                    gGA = new GA();
            }
        }
        return gGA;
    }

    /**
     * Init.
     *
     * @param context    the context
     * @param propertyId the property id
     */
    public void init(Context context, String propertyId) {
        this.mContext = context;
        this.mPropertyId = propertyId;

        // Initiate the first tracker!
        getTracker();

        Log.i(TAG, "initialized.");
    }

    /**
     * Gets the tracker.
     *
     * @return the tracker
     */
    synchronized public Tracker getTracker() {
        if (mContext == null) {
            Log.e(TAG, "getTracker() - Activity is null.");
            return null;
        }

        if (mPropertyId == null) {
            Log.e(TAG, "getTracker() - mPropertyId is null.");
            return null;
        }

        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            mTracker = analytics.newTracker(mPropertyId);
        }

        return mTracker;
    }

    /**
     * Dispatch local hits.
     */
    synchronized public void dispatch() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        analytics.dispatchLocalHits();

        Log.i(TAG, "dispatch.");
    }

    /**
     * Send screen.
     *
     * @param screen the screen
     */
    synchronized public void sendScreen(String screen) {
        if (screen == null) {
            Log.e(TAG, "sendScreen() - screen is null.");
            return;
        }

        getTracker().setScreenName(screen);
        getTracker().send(new HitBuilders.AppViewBuilder().build());

        Log.i(TAG, screen + " screen sent.");
    }

    /**
     * Send event.
     *
     * @param category the category
     * @param action   the action
     * @param label    the label
     * @param value    the value
     */
    synchronized public void sendEvent(String category, String action, String label, long value) {
        if (category == null) {
            Log.e(TAG, "sendEvent() - category is null.");
            return;
        }

        if (action == null) {
            Log.e(TAG, "sendEvent() - action is null.");
            return;
        }

        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());

        Log.i(TAG, category + " event sent.");
    }

    /**
     * Send e commerce transaction.
     *
     * @param transactionId the transaction id
     * @param affiliation   the affiliation
     * @param revenue       the revenue
     * @param tax           the tax
     * @param currencyCode  the currency code
     */
    synchronized public void sendECommerceTransaction(String transactionId, String affiliation,
                                                      float revenue, float tax, String currencyCode) {
        if (transactionId == null) {
            Log.e(TAG, "sendECommerceTransaction() - transactionId is null.");
            return;
        }

        if (affiliation == null) {
            Log.e(TAG, "sendECommerceTransaction() - affiliation is null.");
            return;
        }

        getTracker().send(new HitBuilders.TransactionBuilder().setTransactionId(transactionId)
                .setAffiliation(affiliation).setRevenue(revenue).setTax(tax).setShipping(0)
                .setCurrencyCode(currencyCode).build());

        Log.i(TAG, transactionId + " ECommerce transaction sent.");
    }

    /**
     * Send e commerce item.
     *
     * @param transactionId the transaction id
     * @param name          the name
     * @param sku           the sku
     * @param category      the category
     * @param price         the price
     * @param quantity      the quantity
     * @param currencyCode  the currency code
     */
    synchronized public void sendECommerceItem(String transactionId, String name, String sku,
                                               String category, float price, int quantity,
                                               String currencyCode) {
        if (transactionId == null) {
            Log.e(TAG, "sendECommerceItem() - transactionId is null.");
            return;
        }

        if (name == null) {
            Log.e(TAG, "sendECommerceItem() - name is null.");
            return;
        }

        if (sku == null) {
            Log.e(TAG, "sendECommerceItem() - sku is null.");
            return;
        }

        getTracker().send(new HitBuilders.ItemBuilder().setTransactionId(transactionId).setName(name)
                .setSku(sku).setCategory(category).setPrice(price).setQuantity(quantity)
                .setCurrencyCode(currencyCode).build());

        Log.i(TAG, transactionId + " " + name + " ECommerce item sent.");
    }


    private static volatile GA gGA = null;
    private Context mContext = null;
    private Tracker mTracker = null;
    private String mPropertyId = null;
}
