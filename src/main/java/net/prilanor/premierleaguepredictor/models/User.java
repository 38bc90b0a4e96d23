/*
 * Holds a user's id, name, Facebook id, points, accuracy and prediction count as strings.
 * Instances are built from JSON by the constructor, or from an array by usersFromJsonArray. Unlike
 * PLPUser, it is a plain value object and nothing is persisted.
 */
package net.prilanor.premierleaguepredictor.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private String id;
	private String name;
	private String facebookId;
	private String points;
	private String accuracy;
	private String predictions;

	public User() {
		id = "";
		name = "";
		facebookId = "";
		points = "";
		accuracy = "";
		predictions = "";
	}
	
	/**
	 * The Facebook id is read from the key "fbid". Any missing key makes getString throw and fails
	 * the whole object.
	 */
	public User(JSONObject jsonObject) throws JSONException {
		this.setId(jsonObject.getString("id"));
		this.setName(jsonObject.getString("name"));
		this.setFacebookId(jsonObject.getString("fbid"));
		this.setPoints(jsonObject.getString("points"));
		this.setAccuracy(jsonObject.getString("accuracy"));
		this.setPredictions(jsonObject.getString("predictions"));

	}

	public static ArrayList<User> usersFromJsonArray(JSONArray data) {

		ArrayList<User> users = new ArrayList<User>();

		// The whole loop sits in one try, so a malformed element stops parsing and the users read
		// before it are returned.
		try {
			for (int i = 0; i < data.length(); i++){
				users.add(new User(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getPredictions() {
		return predictions;
	}

	public void setPredictions(String predictions) {
		this.predictions = predictions;
	}
	
}
