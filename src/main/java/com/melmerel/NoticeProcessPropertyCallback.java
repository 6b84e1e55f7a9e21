/*
 * Receives the result of NoticeProcessProperty, either the parsed property map or a failure
 * signal, on its background thread.
 */
package com.melmerel;

import java.util.Map;

interface NoticeProcessPropertyCallback {
	public void onProcessCompleted(Map<Object, Object> prop);

	public void onProcessFailed();
}
