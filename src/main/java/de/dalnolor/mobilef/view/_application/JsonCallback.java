package de.dalnolor.mobilef.view._application;

import de.dalnolor.mobilef.data.net.AppError;

import org.json.JSONObject;

public interface JsonCallback {
	/**
	 * Receives the status code, response object and error in one call.
	 */
	void onResponse(int code, JSONObject response, AppError error);
}
