package net.prilanor.premierleaguepredictor.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One notification entry read from the server, made of a title and a body.
 */
public class Message {

	private String title;
	private String message;

	/**
	 * Every key is required; getString throws if one is absent.
	 */
	public Message(JSONObject jsonObject) throws JSONException {
		title = jsonObject.getString("title");
		message = jsonObject.getString("message");
	}

	/**
	 * Parsing stops at the first bad element; the ones read before it are returned.
	 */
	public static ArrayList<Message> notificationsFromJsonArray(JSONArray data) {

		// An empty array gives an empty list.
		ArrayList<Message> messages = new ArrayList<Message>();

		try {
			for (int i = 0; i < data.length(); i++){
				messages.add(new Message(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// An element that is not an object, or that lacks a key, ends the loop here.
			e.printStackTrace();
		}
		return messages;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

}
