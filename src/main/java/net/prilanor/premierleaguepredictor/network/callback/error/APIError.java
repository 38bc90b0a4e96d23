package net.prilanor.premierleaguepredictor.network.callback.error;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error of an answer whose status is not "ok": {"status": "error", "errors": [{"code": ..,
 * "message": ..}]}.
 */
public class APIError {

	private String code;
	private String message;

	public APIError(JSONObject jsonObject) throws JSONException {
		code = jsonObject.getString("code");
		message = jsonObject.getString("message");
	}

	/**
	 * An answer without an "errors" array gives an empty list.
	 */
	public static ArrayList<APIError> errorsFromJson(JSONObject response) throws JSONException {
		ArrayList<APIError> errors = new ArrayList<APIError>();
		// optJSONArray gives null both when the key is absent and when its value is not an array.
		JSONArray data = response.optJSONArray("errors");
		for (int i = 0; data != null && i < data.length(); i++) {
			// Unlike the model parsers, a bad element throws out of here and no partial list is
			// returned.
			errors.add(new APIError(data.getJSONObject(i)));
		}
		return errors;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
