/*
 * Callback that receives a JSON array result together with caller-supplied data.
 */
package com.alrozo.reallife_exp.call_back_interface;

import org.json.JSONArray;

public interface PushGetServiceListener {
	public void onPushGetService(JSONArray result, Object userData);
}
