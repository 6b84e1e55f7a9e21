/*
 * Receives either the parsed JSON object or a failure signal from NoticeProcessProperty.
 */
package com.zentelio;

import org.json.JSONObject;

interface NoticeProcessPropertyCallback {
    void onProcessCompleted(JSONObject object);
    void onProcessFailed();
}
