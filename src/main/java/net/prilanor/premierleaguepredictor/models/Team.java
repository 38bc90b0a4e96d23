/*
 * Holds one team's row of the league table, read from a JSON object. It has twelve string fields,
 * each taken from the key that is the field's name in lower case, so nameShort comes from
 * "nameshort". teamsFromJsonArray builds the list that SelectTeamSpinnerAdapter shows by name. The
 * getters return the stored strings without converting them to numbers.
 */
package net.prilanor.premierleaguepredictor.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team {

	private String id;
	private String name;
	private String nameShort;
	private String image;
	/**
	 * The table columns below stay as text, so any sums or sorting need the caller to parse them.
	 */
	private String gp;
	private String w;
	private String d;
	private String l;
	private String gf;
	private String ga;
	private String gd;
	private String pts;

	/**
	 * Every key is required; getString throws if one is absent.
	 */
	public Team(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		name = jsonObject.getString("name");
		nameShort = jsonObject.getString("nameshort");
		image = jsonObject.getString("image");
		gp = jsonObject.getString("gp");
		w = jsonObject.getString("w");
		d = jsonObject.getString("d");
		l = jsonObject.getString("l");
		gf = jsonObject.getString("gf");
		ga = jsonObject.getString("ga");
		gd = jsonObject.getString("gd");
		pts = jsonObject.getString("pts");
	}

	/**
	 * Parsing stops at the first bad element; the ones read before it are returned.
	 */
	public static ArrayList<Team> teamsFromJsonArray(JSONArray data) {

		ArrayList<Team> teams = new ArrayList<Team>();

		// The loop sits inside the try, so one bad element ends the parsing. A null array throws
		// outside this catch.
		try {
			for (int i = 0; i < data.length(); i++){
				teams.add(new Team(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return teams;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNameShort() {
		return nameShort;
	}

	public String getImage() {
		return image;
	}

	public String getGp() {
		return gp;
	}

	public String getW() {
		return w;
	}

	public String getD() {
		return d;
	}

	public String getL() {
		return l;
	}

	public String getGf() {
		return gf;
	}

	public String getGa() {
		return ga;
	}

	public String getGd() {
		return gd;
	}

	public String getPts() {
		return pts;
	}

}
