/*
 * Replays a Facebook login without the SDK's own screen. A local Graph stub answers the me
 * request, a session is opened with the granted permissions, and MainActivity then receives the
 * login result. The tests check the stored profile, the birthday's conversion, the account id the
 * league server gives, and the move to MenuActivity.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

import java.util.Arrays;
import java.util.Date;

import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.activities.MenuActivity;
import net.prilanor.premierleaguepredictor.host.GraphServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the SDK's login result, the me request, and the account it leads to. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Before
    public void setUp() throws Exception {
        boot();
    }

    private MainActivity logIn(String me) throws Exception {
        // The stub answers for token-1 with the given me JSON, which must match the token of the
        // session opened below.
        GraphServer.start("token-1", me);
        MainActivity main = launch(MainActivity.class);
        // As the SDK's login activity leaves the session before it hands the result back.
        Session.openActiveSessionWithAccessToken(app(), AccessToken.createFromExistingAccessToken("token-1",
                new Date(System.currentTimeMillis() + 3600000), new Date(), AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                Arrays.asList("public_profile", "user_birthday", "email")), null);
        // This delivers the login result with RESULT_OK under the SDK's request code, as if the
        // login screen had just returned.
        shadowOf(main).callOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_OK, new Intent());
        // The wait ends once the account exists, which needs both the me request and account
        // creation to have finished.
        idleUntil(() -> user().isUserCreated());
        return main;
    }

    @Test
    public void loginStoresTheUserAndCreatesTheAccount() throws Exception {
        MainActivity main = logIn("{\"id\":\"10001\",\"name\":\"Ann Lee\",\"email\":\"ann@example.com\",\"birthday\":\"03/15/1990\"}");
        assertEquals("10001", user().getFacebookId());
        assertEquals("Ann Lee", user().getName());
        assertEquals("ann@example.com", user().getEmail());
        // The birthday arrives as month/day/year and is stored as year-month-day, so 03/15/1990
        // becomes 1990-03-15.
        assertEquals("1990-03-15", user().getDateOfBirth());
        // The id "1" comes from the league server's new account, not from Facebook.
        assertEquals("1", user().getId());
        assertEquals(MenuActivity.class.getName(), started(main));
    }

    @Test
    public void missingBirthdayIsStoredEmpty() throws Exception {
        // This me answer has no birthday key, and the stored birthday must then be the empty
        // string.
        logIn("{\"id\":\"10002\",\"name\":\"Bo Chen\",\"email\":\"bo@example.com\"}");
        assertEquals("10002", user().getFacebookId());
        assertEquals("", user().getDateOfBirth());
    }
}
