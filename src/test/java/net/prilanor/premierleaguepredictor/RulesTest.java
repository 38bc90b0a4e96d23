/*
 * Checks the app's helpers one by one: the JSON parsers of the models and of API errors, the
 * choice of predictions put into the JSON that is sent, date formatting, the connectivity checks,
 * the circular profile crop, the Facebook helpers and the user kept in shared preferences. Each
 * test builds its own input from JSON text, hand-made Prediction objects, bitmaps or shadowed
 * system services, and asserts on the result directly.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.prilanor.premierleaguepredictor.host.Device;
import net.prilanor.premierleaguepredictor.models.Message;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.models.Player;
import net.prilanor.premierleaguepredictor.models.Prediction;
import net.prilanor.premierleaguepredictor.models.Result;
import net.prilanor.premierleaguepredictor.models.Team;
import net.prilanor.premierleaguepredictor.models.User;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;
import net.prilanor.premierleaguepredictor.util.DateUtil;
import net.prilanor.premierleaguepredictor.util.FacebookUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the jobs rest on: parsing, the predictions sent, dates, connectivity, helpers (job 21). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** [good, bad, good]: each parser keeps the first and stops at the second. */
    private static JSONArray withBadSecond(String good) throws Exception {
        // The middle element is an empty object, so a size of 1 rather than 2 shows that a parser
        // stops at the bad element instead of skipping it.
        return new JSONArray().put(new JSONObject(good)).put(new JSONObject("{}")).put(new JSONObject(good));
    }

    @Test
    public void parsersKeepWhatPrecedesTheFirstBadElement() throws Exception {
        ArrayList<Team> teams = Team.teamsFromJsonArray(withBadSecond(
                "{id:1,name:Arsenal,nameshort:ARS,image:a,gp:4,w:2,d:1,l:1,gf:6,ga:6,gd:0,pts:7}"));
        assertEquals(1, teams.size());
        assertEquals("ARS", teams.get(0).getNameShort());
        assertEquals("7", teams.get(0).getPts());
        ArrayList<Result> results = Result.resultsFromJsonArray(withBadSecond("{date:'2014-08-16 15:00:00',homeshort:ARS,"
                + "home_image:a,home_goals:2,awayshort:TOT,away_image:t,away_goals:1,prediction:0}"));
        assertEquals(1, results.size());
        assertEquals("2", results.get(0).getHomeGoals());
        assertEquals("0", results.get(0).getPrediction());
        assertEquals(1, Message.notificationsFromJsonArray(withBadSecond("{title:T,message:M}")).size());
        assertEquals(1, Player.playersFromJsonArray(withBadSecond(
                "{player_id:1,player:P,team_id:1,team:T,team_image:i,goals:9}")).size());
        assertEquals(1, User.usersFromJsonArray(withBadSecond(
                "{id:1,name:N,fbid:2,points:3,accuracy:'50%',predictions:4}")).size());
        // Here the only element is bad, an id alone, so nothing comes before it and the list is
        // empty.
        assertEquals(0, Prediction.predictionsFromJsonArray(new JSONArray("[{id:1}]")).size());
    }

    @Test
    public void apiErrorsAreTheErrorsArray() throws Exception {
        ArrayList<APIError> errors = APIError.errorsFromJson(new JSONObject(
                "{status:error,errors:[{code:401,message:'Invalid token'},{code:404,message:'Unknown user'}]}"));
        assertEquals(2, errors.size());
        // Codes are read as strings, and the order of the errors array is kept.
        assertEquals("404", errors.get(1).getCode());
        assertEquals("Unknown user", errors.get(1).getMessage());
        // Without an errors array, the result is an empty list.
        assertTrue(APIError.errorsFromJson(new JSONObject("{status:error}")).isEmpty());
    }

    private static Prediction scored(String id, String home, String away) {
        Prediction prediction = new Prediction();
        prediction.setId(id);
        // Team ids follow from the fixture id, for example fixture 1 gets h1 and a1, so the sent
        // JSON can be matched exactly.
        prediction.setHomeId("h" + id);
        prediction.setAwayId("a" + id);
        prediction.setMyPredictionHome(home);
        prediction.setMyPredictionAway(away);
        return prediction;
    }

    @Test
    public void onlyFixturesWithBothScoresAreSent() throws Exception {
        JSONArray sent = Prediction.getMyPredictionsInJSONArray(new ArrayList<>(Arrays.asList(
                scored("1", "2", "1"), scored("2", "3", ""), scored("3", "null", "null"),
                scored("4", "", "0"), scored("5", "0", "0"))));
        assertEquals(2, sent.length());
        // The exact text fixes the key order and shows that every value is sent as a string.
        assertEquals("{\"fixture_id\":\"1\",\"home_id\":\"h1\",\"home_score\":\"2\",\"away_id\":\"a1\",\"away_score\":\"1\"}",
                sent.getJSONObject(0).toString());
        assertEquals("5", sent.getJSONObject(1).getString("fixture_id"));
    }

    @Test
    public void datesAreReadAsUtcAndShownInTheDevicesZone() {
        // The expected text is formatted in the device's default zone, so the check holds whatever
        // zone the tests run in; the second assertion shows that a string in another layout comes
        // back unchanged.
        assertEquals(new SimpleDateFormat("EE dd MMM yyyy HH:mm").format(new Date(1408201200000L)),
                DateUtil.getDateFormatted("2014-08-16 15:00:00"));
        assertEquals("16/08/2014", DateUtil.getDateFormatted("16/08/2014"));
    }

    @Test
    public void offlineActivitiesTellTheUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Online at first, so the activity check shows no toast.
        assertTrue(Utils.isOnlineActivity(activity));
        assertNull(toast());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Utils.isOnlineApp(app()));
        assertFalse(Utils.isOnlineActivity(activity));
        // Offline, the activity variant tells the user with the no-connection toast.
        assertEquals(app().getString(R.string.no_internet_connection), toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profilePicturesAreCroppedToACircle() {
        // A 40 by 20 picture is cropped to a circle on its shorter side, 20 by 20; the centre
        // keeps the colour, and the corner, outside the circle, is transparent. Native graphics
        // mode draws real pixels, which these pixel checks need.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Bitmap circle = Utils.getCircleBitmap(picture);
        assertEquals(20, circle.getWidth());
        assertEquals(20, circle.getHeight());
        assertEquals(Color.RED, circle.getPixel(10, 10));
        assertEquals(Color.TRANSPARENT, circle.getPixel(0, 0));
    }

    @Test
    public void facebookHelpersReadSessionSignatureAndApp() throws Exception {
        Device.prepare();
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        byte[] digest = MessageDigest.getInstance("SHA").digest(info.signatures[0].toByteArray());
        // The hash is the Base64 of the SHA digest of the app's first signature, with the default
        // flags and so a trailing line break.
        assertEquals(Base64.encodeToString(digest, Base64.DEFAULT), FacebookUtil.getMyHash(app()));

        Session.setActiveSession(null);
        assertFalse(FacebookUtil.isLoggedIn());
        // A token valid for one hour from now opens an active session, which isLoggedIn then
        // reports.
        Session.openActiveSessionWithAccessToken(app(), AccessToken.createFromExistingAccessToken("token-1",
                new Date(System.currentTimeMillis() + 3600000), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList("public_profile")), null);
        assertTrue(FacebookUtil.isLoggedIn());

        assertFalse(FacebookUtil.isFBInstalled(app()));
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        katana.applicationInfo = new android.content.pm.ApplicationInfo();
        katana.applicationInfo.packageName = katana.packageName;
        // The shadow package manager installs a package under the Facebook app's name, which
        // isFBInstalled then finds.
        shadowOf(app().getPackageManager()).installPackage(katana);
        assertTrue(FacebookUtil.isFBInstalled(app()));
    }

    @Test
    public void theUserIsKeptInPreferences() {
        user().setName("Ann Lee");
        user().setUserCreated(true);
        // Setters write through to the plp_user_saved preferences at once.
        assertEquals("Ann Lee", app().getSharedPreferences("plp_user_saved", 0).getString("name", null));
        app().getSharedPreferences("plp_user_saved", 0).edit().putString("email", "ann@example.com").commit();
        // The email written straight into the file is read back through getInstance; the token was
        // never set and comes back as an empty string.
        PLPUser reloaded = PLPUser.getInstance(app());
        assertEquals("ann@example.com", reloaded.getEmail());
        assertEquals("Ann Lee", reloaded.getName());
        assertTrue(reloaded.isUserCreated());
        assertEquals("", reloaded.getToken());
    }
}
