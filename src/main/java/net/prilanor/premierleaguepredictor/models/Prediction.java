/*
 * Represents one fixture with both teams, the world's predicted score and the user's own predicted
 * score, all kept as strings. Predictions are built from JSON by the constructor or by
 * predictionsFromJsonArray. getMyPredictionsInJSONArray turns those whose own scores are filled in
 * into an array of fixture and score objects.
 */
package net.prilanor.premierleaguepredictor.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prediction {

	private String id;
	private String date;
	private String homeId;
	private String home;
	private String homeShort;
	private String homeImage;
	private String worldPredictionHome;
	private String myPredictionHome;
	private String awayId;
	private String away;
	private String awayShort;
	private String awayImage;
	private String worldPredictionAway;
	private String myPredictionAway;
	private String status;

	/**
	 * Leaves every field null. getMyPredictionsInJSONArray calls equals on both my-prediction
	 * fields, so they must be set before it runs.
	 */
	public Prediction() {
	}
	
	/**
	 * Every key must be present or getString throws. A JSON null value arrives as the text "null",
	 * which is why the export checks for that string.
	 */
	public Prediction(JSONObject jsonObject) throws JSONException {
		this.setId(jsonObject.getString("id"));
		this.setDate(jsonObject.getString("date"));
		this.setHomeId(jsonObject.getString("home_id"));
		this.setHome(jsonObject.getString("home"));
		this.setHomeShort(jsonObject.getString("homeshort"));
		this.setHomeImage(jsonObject.getString("home_image"));
		this.setWorldPredictionHome(jsonObject.getString("world_prediction_home"));
		this.setMyPredictionHome(jsonObject.getString("my_prediction_home"));
		this.setAwayId(jsonObject.getString("away_id"));
		this.setAway(jsonObject.getString("away"));
		this.setAwayShort(jsonObject.getString("awayshort"));
		this.setAwayImage(jsonObject.getString("away_image"));
		this.setWorldPredictionAway(jsonObject.getString("world_prediction_away"));
		this.setMyPredictionAway(jsonObject.getString("my_prediction_away"));
		this.setStatus(jsonObject.getString("status"));
	}

	public static ArrayList<Prediction> predictionsFromJsonArray(JSONArray data) {

		ArrayList<Prediction> predictions = new ArrayList<Prediction>();

		// The try spans the loop, so the first bad element ends parsing and the predictions read
		// before it are returned.
		try {
			for (int i = 0; i < data.length(); i++){
				predictions.add(new Prediction(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return predictions;
	}
	
	public static JSONArray getMyPredictionsInJSONArray(ArrayList<Prediction> predictions){
		
		JSONArray jsonArray = new JSONArray();
		
		// A fixture is included only when both own scores are filled in. For example, home "2"
		// with away "" is skipped, and so is any fixture with a side holding "null".
		for (Prediction prediction : predictions) {
			if (!prediction.getMyPredictionHome().equals("") && !prediction.getMyPredictionAway().equals("") && 
					!prediction.getMyPredictionHome().equals("null") && !prediction.getMyPredictionAway().equals("null")){
				// On a fresh object, accumulate acts like put for these distinct keys. The scores
				// are sent as the strings held, not as numbers.
				JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.accumulate("fixture_id", prediction.getId());
						jsonObject.accumulate("home_id", prediction.getHomeId());
						jsonObject.accumulate("home_score", prediction.getMyPredictionHome());
						jsonObject.accumulate("away_id", prediction.getAwayId());
						jsonObject.accumulate("away_score", prediction.getMyPredictionAway());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonArray.put(jsonObject);
			}
		}
		return jsonArray;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHomeId() {
		return homeId;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getHomeShort() {
		return homeShort;
	}

	public void setHomeShort(String homeShort) {
		this.homeShort = homeShort;
	}

	public String getHomeImage() {
		return homeImage;
	}

	public void setHomeImage(String homeImage) {
		this.homeImage = homeImage;
	}

	public String getWorldPredictionHome() {
		return worldPredictionHome;
	}

	public void setWorldPredictionHome(String worldPredictionHome) {
		this.worldPredictionHome = worldPredictionHome;
	}

	public String getMyPredictionHome() {
		return myPredictionHome;
	}

	/**
	 * Together with myPredictionAway, this decides whether the fixture is included by
	 * getMyPredictionsInJSONArray.
	 */
	public void setMyPredictionHome(String myPredictionHome) {
		this.myPredictionHome = myPredictionHome;
	}

	public String getAwayId() {
		return awayId;
	}

	public void setAwayId(String awayId) {
		this.awayId = awayId;
	}

	public String getAway() {
		return away;
	}

	public void setAway(String away) {
		this.away = away;
	}

	public String getAwayShort() {
		return awayShort;
	}

	public void setAwayShort(String awayShort) {
		this.awayShort = awayShort;
	}

	public String getAwayImage() {
		return awayImage;
	}

	public void setAwayImage(String awayImage) {
		this.awayImage = awayImage;
	}

	public String getWorldPredictionAway() {
		return worldPredictionAway;
	}

	public void setWorldPredictionAway(String worldPredictionAway) {
		this.worldPredictionAway = worldPredictionAway;
	}

	public String getMyPredictionAway() {
		return myPredictionAway;
	}

	public void setMyPredictionAway(String myPredictionAway) {
		this.myPredictionAway = myPredictionAway;
	}
	
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
