/*
 * Turns one GoogleApiClient's connection callbacks into sign-in success, sign-in failure and
 * sign-out calls on the listener. setup must run before anything that touches the client, and
 * onStart connects it. mFailure and mUserInitiated carry state between calls. A failed connect is
 * kept, and if the user asked to sign in, either at that time or later, the kept failure goes to
 * resolution instead of a plain failure report.
 */
package com.zentelio;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Keeps the Games API client for googlePlayGame: it connects on start and tells the listener of
 * a sign-in, a failed sign-in and a sign-out. A user-initiated sign-in first tries the failure's
 * resolution, started for result; onActivityResult then connects again on RESULT_OK.
 */
class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GameHelper";
    /**
     * onActivityResult reacts only to this request code.
     */
    static final int RC_RESOLVE = 9001;

    public static final int USER_ACTION_NONE = 0;
    public static final int USER_ACTION_SIGN_IN = 1;
    public static final int USER_ACTION_SIGN_OUT = 2;
    public static final int USER_ACTION_GET_ACCOUNT = 3;

    public interface GameHelperListener {
        void onSignInFailed();
        void onSignInSucceeded(String accountId);
        void onSignOutReturn();
    }

    private Activity mActivity;
    /**
     * A bit mask of clients; setup tests only the CLIENT_GAMES bit.
     */
    private final int mClients;
    private GameHelperListener mListener;
    private GoogleApiClient mClient;
    private boolean mDebugLog = false;
    /**
     * In this class it is read only by the debug log.
     */
    private int mUserAction = USER_ACTION_NONE;
    private boolean mUserInitiated = false;
    private ConnectionResult mFailure = null;

    public GameHelper(Activity activity, int clients) {
        mActivity = activity;
        mClients = clients;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }

    public void setup(GameHelperListener listener, Activity activity) {
        mListener = listener;
        mActivity = activity;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
        if ((mClients & googlePlayGame.CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        mClient = builder.build();
    }

    public void onStart() {
        debugLog("onStart: connecting");
        mClient.connect();
    }

    public void setUserAction(int userAction) {
        debugLog("user action " + userAction);
        mUserAction = userAction;
    }

    /**
     * If already connected, the listener is answered at once. If a failure is kept, it is
     * resolved. Otherwise the method connects, unless an attempt is already in flight.
     */
    public void beginUserInitiatedSignIn() {
        mUserInitiated = true;
        if (mClient.isConnected()) {
            mListener.onSignInSucceeded(GetAccount());
        } else if (mFailure != null) {
            resolveFailure();
        } else if (!mClient.isConnecting()) {
            mClient.connect();
        }
    }

    public void signOut() {
        if (mClient.isConnected()) {
            Games.signOut(mClient);
            mClient.disconnect();
        }
        // The listener is told even when nothing was connected.
        mListener.onSignOutReturn();
    }

    public String GetAccount() {
        // Answers "" when not connected.
        return mClient.isConnected() ? Games.getCurrentAccountName(mClient) : "";
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void disconnect() {
        mClient.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // A successful resolution only makes another attempt; the result arrives later through
            // onConnected or onConnectionFailed.
            mClient.connect();
        } else {
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Clearing both means a later failure is not treated as user-initiated.
        mFailure = null;
        mUserInitiated = false;
        mListener.onSignInSucceeded(GetAccount());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("connection failed: " + result + " during user action " + mUserAction);
        mFailure = result;
        // Without a user request the failure is kept, so a later beginUserInitiatedSignIn can
        // resolve it.
        if (mUserInitiated) {
            resolveFailure();
        } else {
            mListener.onSignInFailed();
        }
    }

    private void resolveFailure() {
        // Both pieces of state are used up here, so later automatic failures only report
        // onSignInFailed until the user asks again.
        mUserInitiated = false;
        ConnectionResult failure = mFailure;
        mFailure = null;
        if (failure.hasResolution()) {
            try {
                failure.startResolutionForResult(mActivity, RC_RESOLVE);
                // On success the answer comes back through onActivityResult, so the listener is
                // not told here.
                return;
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, e.toString());
            }
        }
        // Reached when the failure has no resolution or its intent could not be sent.
        mListener.onSignInFailed();
    }
}
