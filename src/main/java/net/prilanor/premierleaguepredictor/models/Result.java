/*
 * Holds one fixture's result, read from a JSON object. It has a date, each side's short name,
 * image and goals, and a prediction, all kept as strings. resultsFromJsonArray turns a server
 * array into a list, and the getters only hand the stored strings back.
 */
package net.prilanor.premierleaguepredictor.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Result {

	private String date;
	private String homeShort;
	private String homeImage;
	private String homeGoals;
	private String awayShort;
	private String awayImage;
	private String awayGoals;
	private String prediction;

	/**
	 * Every key is required; getString throws if one is absent.
	 */
	public Result(JSONObject jsonObject) throws JSONException {
		date = jsonObject.getString("date");
		homeShort = jsonObject.getString("homeshort");
		homeImage = jsonObject.getString("home_image");
		homeGoals = jsonObject.getString("home_goals");
		awayShort = jsonObject.getString("awayshort");
		awayImage = jsonObject.getString("away_image");
		awayGoals = jsonObject.getString("away_goals");
		prediction = jsonObject.getString("prediction");
	}

	/**
	 * Parsing stops at the first bad element; the ones read before it are returned.
	 */
	public static ArrayList<Result> resultsFromJsonArray(JSONArray data) {

		ArrayList<Result> results = new ArrayList<Result>();

		// Because the try wraps the whole loop, the first bad element ends the parsing. A null
		// array would throw outside this catch.
		try {
			for (int i = 0; i < data.length(); i++){
				results.add(new Result(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}

	public String getDate() {
		return date;
	}

	public String getHomeShort() {
		return homeShort;
	}

	public String getHomeImage() {
		return homeImage;
	}

	public String getHomeGoals() {
		return homeGoals;
	}

	public String getAwayShort() {
		return awayShort;
	}

	public String getAwayImage() {
		return awayImage;
	}

	public String getAwayGoals() {
		return awayGoals;
	}

	public String getPrediction() {
		return prediction;
	}

}
