/*
 * Keeps the signed-in user's profile and stats in one shared instance, backed by a private
 * SharedPreferences file. getInstance creates the instance once. On every call it then rebinds the
 * instance to the given Context's preferences and reloads all fields, so values already committed
 * to the file are picked up. Every setter changes one field and then writes all fields back with a
 * blocking commit, so the stored copy matches memory after each call. Missing keys load as empty
 * strings or false.
 */
package net.prilanor.premierleaguepredictor.models;

import android.content.Context;
import android.content.SharedPreferences;

public class PLPUser {
	
	// Singleton Instance
	private static PLPUser uniqueInstance = null;
	/**
	 * Assigned by getInstance on every call. Both load and save use it, so no setter can work on
	 * an instance that has not come from getInstance.
	 */
	private SharedPreferences sharedPreferences = null;
	
	// Keys used to save the object in the shared preferences
	private final static String USER_SAVED = "plp_user_saved";
	private final static String TOKEN = "token";
	private final static String ID = "id";
	private final static String FACEBOOK_ID = "facebook_id";
	private final static String NAME = "name";
	private final static String EMAIL = "email";
	private final static String DATE_OF_BIRTH = "date_of_birth";
	private final static String POINTS = "points";
	private final static String ACCURACY = "accuracy";
	private final static String PREDICTIONS = "predictions";
	private final static String IS_USER_CREATED = "is_user_created";
	
	/**
	 * These start empty, matching the defaults that load uses for missing keys, so getters return
	 * "" rather than null.
	 */
	private String token = "";
	private String id = "";
	private String facebookId = "";
	private String name = "";
	private String email = "";
	private String dateOfBirth = "";
	private String points = "";
	private String accuracy = "";
	private String predictions = "";
	private boolean isUserCreated = false;

	// Private Constructor
	private PLPUser() {	}
	
	// Retrieve the uniqueInstance of the user
	public synchronized static PLPUser getInstance(Context activity){
		
		if (uniqueInstance == null){
			uniqueInstance = new PLPUser();
		}
		
		// Rebinding here means the instance uses whichever Context was passed last. Reloading
		// overwrites the fields, but every setter has already committed its value, so nothing set
		// earlier is lost.
		uniqueInstance.sharedPreferences = activity.getSharedPreferences(USER_SAVED, Context.MODE_PRIVATE);
		uniqueInstance.load();
		
		return uniqueInstance;
	}
	
	// Retrieve information in local memory
	private void load(){
		token = sharedPreferences.getString(TOKEN, ""); 
		id = sharedPreferences.getString(ID, "");
		facebookId = sharedPreferences.getString(FACEBOOK_ID, "");
		name = sharedPreferences.getString(NAME, "");
		email = sharedPreferences.getString(EMAIL, "");
		dateOfBirth = sharedPreferences.getString(DATE_OF_BIRTH, ""); 
		points = sharedPreferences.getString(POINTS, ""); 
		accuracy = sharedPreferences.getString(ACCURACY, ""); 
		predictions = sharedPreferences.getString(PREDICTIONS, ""); 
		isUserCreated = sharedPreferences.getBoolean(IS_USER_CREATED, false);
	}
	
	// Commit new data in local memory
	private void save(){
		// Every field is written, not only the one that changed, so each setter call rewrites the
		// whole record. commit writes synchronously before returning.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(TOKEN, token);
		editor.putString(ID, id);
		editor.putString(FACEBOOK_ID, facebookId);
		editor.putString(NAME, name);
		editor.putString(EMAIL, email);
		editor.putString(DATE_OF_BIRTH, dateOfBirth);
		editor.putString(POINTS, points);
		editor.putString(ACCURACY, accuracy);
		editor.putString(PREDICTIONS, predictions);
		editor.putBoolean(IS_USER_CREATED, isUserCreated);
		editor.commit();
	}
	
	// GETTERS AND SETTERS
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String tokenParam) {
		token = tokenParam;
		save();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String idParam) {
		id = idParam;
		save();
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookIdParam) {
		facebookId = facebookIdParam;
		save();
	}
	
	public String getName(){
		return name;
	}
	
	public void setName(String nameParam){
		name = nameParam;
		save();
	}
	
	public String getEmail(){
		return email;
	}
	
	public void setEmail(String emailParam){
		email = emailParam;
		save();
	}
	
	public String getDateOfBirth(){
		return dateOfBirth;
	}
	
	public void setDateOfBirth(String dateOfBirthParam){
		dateOfBirth = dateOfBirthParam;
		save();
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String pointsParam) {
		points = pointsParam;
		save();
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracyParam) {
		accuracy = accuracyParam;
		save();
	}

	public String getPredictions() {
		return predictions;
	}

	public void setPredictions(String predictionsParam) {
		predictions = predictionsParam;
		save();
	}
	
	public boolean isUserCreated(){
		return isUserCreated;
	}
	
	/**
	 * Like every other setter, this persists immediately through save.
	 */
	public void setUserCreated(boolean isUserCreatedParam){
		isUserCreated = isUserCreatedParam;
		save();
	}
	
	// Returns the user profile picture from facebook based on his facebook Id
	public String getProfilePicutureUrl(){
		return "http://graph.facebook.com/" + this.getFacebookId() + "/picture?height=200&width=200";
	}
	
}
