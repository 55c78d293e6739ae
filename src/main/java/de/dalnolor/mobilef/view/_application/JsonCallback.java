package de.dalnolor.mobilef.view._application;

import de.dalnolor.mobilef.data.net.AppError;

import org.json.JSONObject;

public interface JsonCallback {
	/**
	 * Receives the server level, response object and error in one call.
	 */
	void onResponse(int level, JSONObject response, AppError error);
}
