/*
 * Bridges native (Marmalade loader) calls to the CrossShock singleton, and returns each
 * asynchronous result to native code as a JSON string through a matching static native callback.
 * CrossShockEDK_Init must run first. It stores the user and app keys and hands the loader's
 * activity to the SDK. CrossShockEDK_GameStart sends those stored keys, which are null before
 * Init. Each request method passes its callback's exceptionMsg and result through CompletedToJSON,
 * then calls its own native method with the JSON text.
 */
package com.melmerel.crossshock;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.aliceshock.crossshock.CrossShock;
import com.ideaworks3d.marmalade.LoaderAPI;

import org.json.JSONException;
import org.json.JSONObject;

class CrossShockEDK {

    /**
     * Written only by CrossShockEDK_Init and read by CrossShockEDK_GameStart, so both keys are
     * null until Init has run.
     */
    private String _userKey;
    private String _appKey;

    public void CrossShockEDK_Init(String userKey, String appKey){
        Log.d("CrossShockEDK", "CrossShockEDK_Init 1");
        // A null or empty user key is replaced by Settings.Secure.ANDROID_ID, so a caller can pass
        // "" and get a device-derived key instead.
        if(userKey == null || userKey.length() == 0){
            Log.d("CrossShockEDK", "CrossShockEDK_Init 2");
            userKey = Settings.Secure.getString(LoaderAPI.getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d("CrossShockEDK", "CrossShockEDK_Init 3");
        }
        _userKey = userKey;
        _appKey = appKey;
        Log.d("CrossShockEDK", "CrossShockEDK_Init 4");
        CrossShock cs = CrossShock.getInstance();
        Activity activity = LoaderAPI.getActivity();
        // The loader's current activity is attached to the shared singleton here, while
        // CrossShockEDK_CrossShock passes the activity again on its own call.
        cs.setDrivingActivity(activity);
        Log.d("CrossShockEDK", "CrossShockEDK_Init 5");
    }

    public void CrossShockEDK_GameStart(){
        CrossShock cs = CrossShock.getInstance();
        // Uses the keys captured by Init rather than taking them as arguments, so calling this
        // before Init sends null keys.
        cs.gameStart(_userKey, _appKey, new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeGameStartCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    public void CrossShockEDK_GetList(){
        CrossShock cs = CrossShock.getInstance();
        cs.getList(new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeGetListCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    public void CrossShockEDK_Click(final String scheme){
        CrossShock cs = CrossShock.getInstance();
        cs.click(scheme, new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeClickCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    public void CrossShockEDK_GameFeed(String eventId, String eventQuantity){
        CrossShock cs = CrossShock.getInstance();
        cs.gameFeed(eventId, eventQuantity, new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeGameFeedCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    public void CrossShockEDK_RankingFeed(int rank){
        CrossShock cs = CrossShock.getInstance();
        cs.rankingFeed(rank, new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeRankingCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    public void CrossShockEDK_RewardCheck(int exceptionTime){
        CrossShock cs = CrossShock.getInstance();
        // exceptionTime is passed to the SDK unchanged; this wrapper does not interpret it.
        cs.rewardCheck(exceptionTime, new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeRewardCheckCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    public void CrossShockEDK_CrossShock(){
        final CrossShock cs = CrossShock.getInstance();
        Activity activity = LoaderAPI.getActivity();
        cs.crossShock(activity, new CrossShock.ApiCallback() {
            @Override
            public void onCompleted(String exceptionMsg, String result) {
                nativeCrossShockCallback(CompletedToJSON(exceptionMsg, result).toString());
            }
        });
    }

    /**
     * The only wrapper without an ApiCallback, so native code gets no result for this call.
     */
    public void CrossShockEDK_CloseCrossActivityAndGo(String scheme){
        CrossShock cs = CrossShock.getInstance();
        cs.closeCrossActivityAndGo(scheme);
    }

    /**
     * These are JNI entry points whose bodies live in the native library, which must be loaded
     * with matching symbols or the first callback throws UnsatisfiedLinkError.
     */
    public static native void nativeGameStartCallback(String data);

    public static native void nativeGetListCallback(String data);

    public static native void nativeClickCallback(String data);

    public static native void nativeGameFeedCallback(String data);

    public static native void nativeRankingCallback(String data);

    public static native void nativeRewardCheckCallback(String data);

    public static native void nativeCrossShockCallback(String data);

    /**
     * putOpt skips a key whose value is null. A success with exceptionMsg null and result "ok"
     * yields {"result":"ok"}, and both null yields {}, so native code must treat each key as
     * optional.
     */
    private JSONObject CompletedToJSON(String exceptionMsg, String result){
        JSONObject json = new JSONObject();
        try {
            json.putOpt("exceptionMsg", exceptionMsg);
            json.putOpt("result", result);
        } catch(JSONException e){
            // keys are constant, so this cannot happen
        }
        return json;
    }
}
