/*
 * Holds one player entry, with team details and a goal count, all kept as strings. The JSON
 * constructor reads each field by a fixed key, and playersFromJsonArray turns an array into a list
 * of players.
 */
package net.prilanor.premierleaguepredictor.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player {

	private String id;
	private String name;
	private String teamId;
	private String team;
	private String teamImage;
	private String goals;

	public Player() {
		id = "";
		name = "";
		teamId = "";
		team = "";
		teamImage = "";
		goals = "";
	}

	/**
	 * getString throws when a key is missing, so one absent field fails the whole object.
	 */
	public Player(JSONObject jsonObject) throws JSONException {
		this.setId(jsonObject.getString("player_id"));
		this.setName(jsonObject.getString("player"));
		this.setTeamId(jsonObject.getString("team_id"));
		this.setTeam(jsonObject.getString("team"));
		this.setTeamImage(jsonObject.getString("team_image"));
		this.setGoals(jsonObject.getString("goals"));
	}

	public static ArrayList<Player> playersFromJsonArray(JSONArray data) {

		ArrayList<Player> players = new ArrayList<Player>();

		// The try wraps the whole loop. On the first malformed element, parsing stops and the
		// players built so far are returned, so the list can be shorter than the array.
		try {
			for (int i = 0; i < data.length(); i++){
				players.add(new Player(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return players;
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

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getTeamImage() {
		return teamImage;
	}

	public void setTeamImage(String teamImage) {
		this.teamImage = teamImage;
	}

	public String getGoals() {
		return goals;
	}

	public void setGoals(String goals) {
		this.goals = goals;
	}

}
