/*
 * Stand-in for the CrossShock cross-promotion SDK (an ad service, not served). It keeps what the
 * game reports in memory and answers each call from that state: a call before it has a driving
 * activity, or before gameStart, answers with an exception message.
 */
package com.aliceshock.crossshock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrossShock {

    public interface ApiCallback {
        void onCompleted(String exceptionMsg, String result);
    }

    private static CrossShock instance;

    private Activity drivingActivity;
    private String userKey;
    private String appKey;
    private int rank;
    private final JSONArray clicks = new JSONArray();
    private final Map<String, Integer> feeds = new LinkedHashMap<String, Integer>();

    public static synchronized CrossShock getInstance() {
        if (instance == null) {
            instance = new CrossShock();
        }
        return instance;
    }

    public void setDrivingActivity(Activity activity) {
        drivingActivity = activity;
    }

    public void gameStart(String userKey, String appKey, ApiCallback callback) {
        if (drivingActivity == null) {
            callback.onCompleted("driving activity is not set", null);
        } else if (userKey == null || appKey == null) {
            callback.onCompleted("user key and app key are required", null);
        } else {
            this.userKey = userKey;
            this.appKey = appKey;
            answer(callback, "userKey", userKey, "appKey", appKey);
        }
    }

    public void getList(ApiCallback callback) {
        if (started(callback)) {
            callback.onCompleted(null, clicks.toString());
        }
    }

    public void click(String scheme, ApiCallback callback) {
        if (started(callback)) {
            clicks.put(scheme);
            answer(callback, "scheme", scheme, "clicks", clicks.length());
        }
    }

    public void gameFeed(String eventId, String eventQuantity, ApiCallback callback) {
        if (started(callback)) {
            try {
                Integer total = feeds.get(eventId);
                total = (total == null ? 0 : total) + Integer.parseInt(eventQuantity);
                feeds.put(eventId, total);
                answer(callback, "eventId", eventId, "total", total);
            } catch (NumberFormatException e) {
                callback.onCompleted("invalid event quantity: " + eventQuantity, null);
            }
        }
    }

    public void rankingFeed(int rank, ApiCallback callback) {
        if (started(callback)) {
            if (rank < 1) {
                callback.onCompleted("invalid rank: " + rank, null);
            } else {
                this.rank = rank;
                answer(callback, "rank", rank, "userKey", userKey);
            }
        }
    }

    public void rewardCheck(int exceptionTime, ApiCallback callback) {
        if (started(callback)) {
            answer(callback, "exceptionTime", exceptionTime, "rewards", clicks.length());
        }
    }

    public void crossShock(Activity activity, ApiCallback callback) {
        drivingActivity = activity;
        if (started(callback)) {
            answer(callback, "list", clicks, "rank", rank);
        }
    }

    public void closeCrossActivityAndGo(String scheme) {
        if (drivingActivity != null) {
            drivingActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme)));
        }
    }

    private boolean started(ApiCallback callback) {
        if (drivingActivity == null || appKey == null) {
            callback.onCompleted("gameStart has not been called", null);
            return false;
        }
        return true;
    }

    private void answer(ApiCallback callback, String key1, Object value1, String key2, Object value2) {
        try {
            callback.onCompleted(null, new JSONObject().put(key1, value1).put(key2, value2).toString());
        } catch (JSONException e) {
            callback.onCompleted(e.getMessage(), null);
        }
    }
}
