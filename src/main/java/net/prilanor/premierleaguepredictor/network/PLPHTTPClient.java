/*
 * Sends every request the app makes to one remote JSON API and hands the parsed answers back
 * through callbacks. Each public method builds form parameters, most of them with the session
 * token held by PLPUser, and posts them to API_URL plus an endpoint name through one shared
 * AsyncHttpClient. Each response then takes one of three routes. A "status" of "ok" turns the
 * "data" field into models passed to notifyCompleted. Any other status goes to notifyErrors as
 * parsed APIError objects, and a JSONException or transport failure goes to notifyError. Most
 * methods show the owner's progress dialog before posting and dismiss it on every outcome, and the
 * client must be obtained through getInstance, which sets it up.
 */
package net.prilanor.premierleaguepredictor.network;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.activities.MenuActivity;
import net.prilanor.premierleaguepredictor.activities.PLPBaseActivity;
import net.prilanor.premierleaguepredictor.models.Message;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.models.Player;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.models.Result;
import net.prilanor.premierleaguepredictor.models.Team;
import net.prilanor.premierleaguepredictor.models.User;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.VoidOperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;
import net.prilanor.premierleaguepredictor.services.NotificationServise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a single AsyncHttpClient that every request method reuses; the constructor is private and
 * leaves asyncHttpClient unset, so the object is only usable when it comes from getInstance.
 */
public class PLPHTTPClient {


    /**
     * Static, so every caller of getInstance shares this one object once it has been created on
     * the first call.
     */
    private static PLPHTTPClient uniqueInstance;

    /**
     * getAbsoluteUrl puts this base in front of each endpoint name; it ends in a slash so names
     * append directly, e.g. "getTeams" becomes the base followed by getTeams.
     */
    private static final String API_URL = "https://league-service.example/api/";
    /**
     * Assigned only inside getInstance; every request method posts through it.
     */
    private AsyncHttpClient asyncHttpClient;

    /**
     * 60 * 1000 = 60000 milliseconds, so one minute, passed to setTimeout on the shared client
     * when it is created.
     */
    private static final int TIMEOUT = 60 * 1000;

    /**
     * Value of the response "status" field that counts as success; every handler compares against
     * it, and any other string, even a different case, takes the APIError route.
     */
    private static final String OK = "ok";

    /**
     * Lets a caller that is not a PLPBaseActivity supply progress show/dismiss behaviour;
     * resetPredictions takes its owner through this type.
     */
    public interface ProgressDialogInterface {
        void showProgressDialog();

        void dismissProgressDialog();
    }

    /**
     * The method is synchronized on the class, so the null check and the creation run under one
     * lock; the first call builds and configures the client, and later calls return the same
     * object.
     */
    public static synchronized PLPHTTPClient getInstance() {
        if (uniqueInstance == null) {
            synchronized (PLPHTTPClient.class) {
                uniqueInstance = new PLPHTTPClient();
                // The HTTP client and its timeout are set inside the lock before the instance is
                // returned, so no caller receives an object without them.
                uniqueInstance.asyncHttpClient = new AsyncHttpClient();
                uniqueInstance.asyncHttpClient.setTimeout(TIMEOUT);
            }
        }
        return uniqueInstance;
    }

    /**
     * Private so that getInstance is the only place an instance is made.
     */
    private PLPHTTPClient(){

    }


    /**
     * Registers the user: posts the Facebook id, name, email and date of birth stored in PLPUser
     * together with the given imei to "createUser"; on "ok" it stores data.id into PLPUser and
     * hands data.token to the callback. The owner's dialog is shown first and dismissed on every
     * outcome.
     */
    public void createUser(String imei, final MainActivity owner, final OperationCallback<String> callback) {
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        // PLPUser.getInstance(owner) is read for each field, so these values must already be
        // stored in PLPUser before this call.
        paramsMap.put("fbid", PLPUser.getInstance(owner).getFacebookId());
        paramsMap.put("name", PLPUser.getInstance(owner).getName());
        paramsMap.put("email", PLPUser.getInstance(owner).getEmail());
        paramsMap.put("imei", imei);
        paramsMap.put("dob",PLPUser.getInstance(owner).getDateOfBirth());
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("createUser"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // readStatus throws JSONException when "status" is absent, which lands in the
                    // catch below rather than in either branch.
                    if (readStatus(response).equals(OK)) {
                        JSONObject jsonObject = response.getJSONObject("data");

                        // The id is stored before notifyCompleted runs, so the callback can
                        // already read it from PLPUser.
                        PLPUser.getInstance(owner).setId(jsonObject.getString("id"));

                        callback.notifyCompleted(jsonObject.getString("token"));
                    } else {
                        // A non-ok status is not an exception: the error list is parsed from the
                        // same response body and reported through notifyErrors.
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }

                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Placed after the try/catch so the dialog closes whichever of completed, errors
                // or exception was reported; it runs after the callback has returned.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                // Failure whose body arrived as text: the dialog is dismissed first, then the
                // library's default handling runs, then the error reaches the callback.
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                // The Throwable is cast to Exception to match notifyError's parameter type.
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Failure whose body parsed as a JSON object: the body is ignored and only the
                // throwable is passed on.
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Logs in with the stored email plus the given imei at "userLogin" and passes data.token to
     * the callback; unlike createUser, this method writes nothing into PLPUser itself.
     */
    public void loginUser(String imei,final MenuActivity owner, final OperationCallback<String> callback) {
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("email", PLPUser.getInstance(owner).getEmail());

        paramsMap.put("imei", imei);
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("userLogin"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // The token is read only on "ok"; a missing "data" or "token" key throws and
                    // is reported through notifyError instead.
                    if (readStatus(response).equals(OK)) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        callback.notifyCompleted(jsonObject.getString("token"));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }

                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Dismissed after any of the three outcomes of the try/catch, matching the show at
                // the top of the method.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Same dismissal and forwarding as the text-body failure, without calling the
                // superclass.
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Posts a subject and message with the session token to "contactUs"; only the status is
     * checked and no "data" is read, so success carries no payload.
     */
    public void sentMessage(String subject,String message,final PLPBaseActivity owner,final VoidOperationCallback callback){
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        paramsMap.put("subject",subject);
        paramsMap.put("message",message);
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("contactUs"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // VoidOperationCallback completes without a value, so "ok" alone is enough.
                    if (readStatus(response).equals(OK)) {
                        callback.notifyCompleted();
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }

                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Closes the dialog shown at the start whichever path the handler took.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Loads the live table from "getTeams" as a Team list. The dialog is always shown, but it is
     * dismissed only when closeDialog is true; with false it stays up after any outcome and the
     * caller must dismiss it.
     */
    public void getTableLive(final PLPBaseActivity owner,final boolean closeDialog, final OperationCallback<ArrayList<Team>> callback) {
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());

        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("getTeams"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        // Here "data" must be an array; getJSONArray throws if it is missing or an
                        // object, which routes to notifyError.
                        JSONArray teams = response.getJSONArray("data");
                        callback.notifyCompleted(Team.teamsFromJsonArray(teams));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // The same closeDialog check guards all three handlers so success and both failure
                // kinds treat the dialog alike.
                if(closeDialog)owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                if(closeDialog)owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // JSON-body failure: the closeDialog rule still applies before the error is
                // forwarded.
                if(closeDialog)owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }


        });
    }

    /**
     * Fetches "getTopScorers" and converts the "data" array into Player objects; the dialog is
     * shown before posting and dismissed on every outcome.
     */
    public void getTopScore(final PLPBaseActivity owner,final OperationCallback<ArrayList<Player>> callback) {
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());

        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("getTopScorers"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray players = response.getJSONArray("data");
                        // Player.playersFromJsonArray does the per-element conversion; a
                        // JSONException thrown there is also caught below.
                        callback.notifyCompleted(Player.playersFromJsonArray(players));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Dismissed whether the list was delivered, errors were reported or parsing
                // failed.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Fetches results from "getResults" as Result objects. No progress dialog is shown or
     * dismissed here. teamId must not be null because equals is called on it.
     */
    public void getFixturesResults(final PLPBaseActivity owner,String teamId,final OperationCallback<ArrayList<Result>> callback){
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        // An empty teamId leaves the filter out: "" sends only token, while "5" sends token and
        // team_id=5.
        if(!teamId.equals(""))paramsMap.put("team_id",teamId);
        RequestParams params = new RequestParams(paramsMap);
        // Logs to logcat at error level when the request starts and again when a success response
        // arrives.
        Log.e("START","START");
        asyncHttpClient.post(getAbsoluteUrl("getResults"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.e("SUCCESS","SUCCESS");
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray results = response.getJSONArray("data");
                        // Result.resultsFromJsonArray builds the list that is handed to the
                        // callback unchanged.
                        callback.notifyCompleted(Result.resultsFromJsonArray(results));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                // With no dialog involved, failures only run the default handling and pass the
                // throwable to the callback.
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Loads one page of fixtures with the user's predictions from "getFixtures". page is sent as
     * the "offset" parameter unchanged, e.g. page 3 becomes offset "3". The dialog is always shown
     * but only dismissed when closeDialog is true.
     */
    public void getFixturesPredictions(final PLPBaseActivity owner,String teamId,final int page,final boolean closeDialog, final OperationCallback<ArrayList<Prediction>> callback) {
        owner.showProgressDialog();
        Log.e("START", "getFixtures");
        Log.e("offset", Integer.toString(page));
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        // As in getFixturesResults, an empty teamId omits team_id, and teamId must be non-null.
        if(!teamId.equals(""))paramsMap.put("team_id",teamId);
        // Integer.toString turns the int into the form value; a negative page would be sent as is,
        // e.g. "-1".
        paramsMap.put("offset",Integer.toString(page));

        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("getFixtures"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                Log.e("SUCCESS","getFixtures");
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray results = response.getJSONArray("data");

                        // The "data" array becomes Prediction objects through
                        // Prediction.predictionsFromJsonArray.
                        callback.notifyCompleted(Prediction.predictionsFromJsonArray(results));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Left open when closeDialog is false, so the caller decides when the dialog goes
                // away.
                if(closeDialog)owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                if(closeDialog)owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                if(closeDialog)owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Fetches "getTopUsers" and converts the "data" array into User objects; the dialog is shown
     * before posting and dismissed on each outcome.
     */
    public void getTopUsers(final PLPBaseActivity owner,final OperationCallback<ArrayList<User>> callback) {
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());

        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("getTopUsers"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray users = response.getJSONArray("data");
                        // User.usersFromJsonArray builds the list; its JSONException is caught by
                        // the same handler.
                        callback.notifyCompleted(User.usersFromJsonArray(users));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Runs after the callback for each of the three outcomes.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Refreshes the stored profile from "myProfile": on "ok" it copies id, name, fbid, email,
     * points, predictions and accuracy from "data" into PLPUser, then completes without a payload.
     */
    public void getMyProfile(final MenuActivity owner, final VoidOperationCallback callback){
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("myProfile"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Every field is read with getString, which throws on a missing key;
                        // setters that ran before the missing key stay applied, and the exception
                        // goes to notifyError instead of notifyCompleted.
                        PLPUser.getInstance(owner).setId(jsonObject.getString("id"));
                        PLPUser.getInstance(owner).setName(jsonObject.getString("name"));
                        PLPUser.getInstance(owner).setFacebookId(jsonObject.getString("fbid"));
                        PLPUser.getInstance(owner).setEmail(jsonObject.getString("email"));
                        PLPUser.getInstance(owner).setPoints(jsonObject.getString("points"));
                        PLPUser.getInstance(owner).setPredictions(jsonObject.getString("predictions"));
                        PLPUser.getInstance(owner).setAccuracy(jsonObject.getString("accuracy"));
                        // Called only after all seven fields have been stored, so the callback
                        // sees a fully updated PLPUser.
                        callback.notifyCompleted();
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }

                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // The dialog closes after success, API errors or a parse failure alike.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }
    /**
     * Sends one prediction to "postPrediction": fixture id, both team ids and the user's predicted
     * home and away scores as strings, together with the token. Success carries no payload.
     */
    public void postPrediction(Prediction prediction,final PLPBaseActivity owner, final VoidOperationCallback callback){
        owner.showProgressDialog();

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        // prediction.getId() is sent as fixture_id, so the prediction's id is expected to be the
        // fixture's id.
        paramsMap.put("fixture_id",prediction.getId());
        paramsMap.put("home_id",prediction.getHomeId());
        paramsMap.put("home_score",prediction.getMyPredictionHome());
        paramsMap.put("away_id",prediction.getAwayId());
        paramsMap.put("away_score",prediction.getMyPredictionAway());
        RequestParams params = new RequestParams(paramsMap);
        asyncHttpClient.post(getAbsoluteUrl("postPrediction"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only the status is checked; any "data" in the response is ignored.
                    if (readStatus(response).equals(OK)) {

                        callback.notifyCompleted();
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }

                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Dismissed after whichever outcome the try/catch produced.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }
    /**
     * Sends several predictions in one request to the same "postPrediction" endpoint as
     * postPrediction, differing only in the parameters: a single "predictions" field instead of
     * per-fixture fields.
     */
    public void postPredictions(ArrayList<Prediction> predictions,final PLPBaseActivity owner, final VoidOperationCallback callback){
        owner.showProgressDialog();

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        // The JSON array built by Prediction.getMyPredictionsInJSONArray is serialised with
        // toString and sent as one form value next to the token.
        paramsMap.put("predictions", Prediction.getMyPredictionsInJSONArray(predictions).toString());
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("postPrediction"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // As with the single post, success is judged by the status alone.
                    if (readStatus(response).equals(OK)) {

                        callback.notifyCompleted();
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }

                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // Closes the dialog opened at the start on every outcome.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Fetches the user's own table from "myTable" and parses it with the same Team conversion as
     * getTableLive, but always dismisses the dialog.
     */
    public void getMyTable(final PLPBaseActivity owner, final OperationCallback<ArrayList<Team>> callback){
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("myTable"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray teams = response.getJSONArray("data");
                        // The same Team.teamsFromJsonArray is used for the live, personal and
                        // world tables, so all three responses share one element format.
                        callback.notifyCompleted(Team.teamsFromJsonArray(teams));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                // No closeDialog option here: the dialog is dismissed on every outcome.
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Fetches "worldTable" into Team objects, showing the dialog before posting and dismissing it
     * on every outcome.
     */
    public void getWorldTable(final PLPBaseActivity owner,final OperationCallback<ArrayList<Team>> callback){
        owner.showProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(owner).getToken());
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("worldTable"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray teams = response.getJSONArray("data");
                        // A "data" value that is not an array throws here and is reported through
                        // notifyError.
                        callback.notifyCompleted(Team.teamsFromJsonArray(teams));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                owner.dismissProgressDialog();
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }

    /**
     * Resets the user's predictions at "resetPredictions". The token is read through a plain
     * Context and progress goes through ProgressDialogInterface, so the caller need not be a
     * PLPBaseActivity. The callback's Void type means success carries null.
     */
    public void resetPredictions(Context context,final ProgressDialogInterface owner,final OperationCallback<Void> callback){
        HashMap<String, String> paramsMap = new HashMap<>();

        paramsMap.put("token", PLPUser.getInstance(context).getToken());
        RequestParams params = new RequestParams(paramsMap);
        // Shown only after the parameters are built, just before the request is sent.
        owner.showProgressDialog();
        asyncHttpClient.post(getAbsoluteUrl("resetPredictions"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        // null is the only value a Void callback can receive.
                        callback.notifyCompleted(null);
                    } else {
                        callback.notifyErrors(APIError.errorsFromJson(response));
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
                owner.dismissProgressDialog();
                // The superclass success handling runs after the callback and dismissal.
                super.onSuccess(response);

            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                // Logs the failure body text before dismissing and forwarding the error.
                Log.e("tag", "on SUxx " + responseString);
                owner.dismissProgressDialog();
                super.onFailure(throwable, responseString);
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Logs the JSON failure body; its content is not forwarded to the callback.
                Log.e("tag", "on SUxx " + errorResponse);
                owner.dismissProgressDialog();
                callback.notifyError((Exception) e);
            }

        });
    }


    /**
     * Fetches pending notifications from "getNotifications" using only the imei, with no session
     * token and no progress dialog, and converts the "data" array into Message objects.
     */
    public void getNotification(String imei,final NotificationServise owner,final OperationCallback<ArrayList<Message>> callback){

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("imei", imei);
        RequestParams params = new RequestParams(paramsMap);

        asyncHttpClient.post(getAbsoluteUrl("getNotifications"), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (readStatus(response).equals(OK)) {
                        JSONArray data = response.getJSONArray("data");
                        // Message.notificationsFromJsonArray builds the list handed to the
                        // callback.
                        callback.notifyCompleted(Message.notificationsFromJsonArray(data));
                    } else {
                        ArrayList<APIError> jsonErrors = APIError.errorsFromJson(response);
                        callback.notifyErrors(jsonErrors);
                    }
                } catch (JSONException e) {
                    callback.notifyError(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                // Only the callback hears about failures; nothing is shown to the user from here.
                callback.notifyError((Exception) throwable);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                callback.notifyError((Exception) e);
            }

        });
    }


    // Builds the full API URL, escaping a few characters that are not valid in URLs.
    private String getAbsoluteUrl(String relativeUrl) {
        // Example: "getTeams" only gains the base prefix, while "a b" would become the base
        // followed by a%20b; the replacements never produce one another's characters, so their
        // order does not matter.
        return (API_URL + relativeUrl).replace(" ", "%20").replace("\"", "%22").replace("{", "%7B").replace("}","%7D");
    }

    /**
     * Reads the "status" field every handler branches on; getString throws JSONException when it
     * is absent, so each caller's catch reports a missing status through notifyError.
     */
    private String readStatus(JSONObject object) throws JSONException {
        String status = object.getString("status");
        // Each status read is written to logcat at error level under the "RESPONSE" tag.
        Log.e("RESPONSE", status);
        return status;
    }

}
