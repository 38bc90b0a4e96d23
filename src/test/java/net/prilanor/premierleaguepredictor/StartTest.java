/*
 * Checks app start and what MainActivity does for three kinds of user. A new user sees the
 * Facebook login button. A user already marked as created goes straight to the menu. A stored
 * Facebook user without an account gets one from the league server before the menu opens. Push
 * registration is also checked to be stored once and kept across launches.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.activities.MenuActivity;
import net.prilanor.premierleaguepredictor.host.Device;
import net.prilanor.premierleaguepredictor.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1, 2, 5 and 6: the app's start and the launcher's three ways on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        boot();
    }

    @Test
    public void appStartReadiesPreferencesAndImageLoaderAndShowsLogin() {
        assertTrue(ImageLoader.getInstance().isInited());
        // Round-trips a flag through PreferenceUtil to show that preferences are ready after
        // start.
        PreferenceUtil.tokenSent().set(true);
        assertTrue(PreferenceUtil.tokenSent().get());
        MainActivity main = launch(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fb_button_login).getVisibility());
        assertNull(started(main));
    }

    @Test
    public void pushRegistrationIsStoredOncePerInstall() throws Exception {
        launch(MainActivity.class);
        // Registration finishes off the main thread, so the test waits until the token is stored.
        idleUntil(() -> PreferenceUtil.pushToken().isSet());
        String id = PreferenceUtil.pushToken().get();
        assertTrue(id.startsWith(app().getString(R.string.gcm_sender_id) + ":"));
        launch(MainActivity.class);
        // Nothing signals the second launch's work, so the test idles a fixed number of frames
        // before checking that the token is unchanged.
        settle();
        assertEquals(id, PreferenceUtil.pushToken().get());
    }

    @Test
    public void returningUserGoesStraightToMenu() {
        user().setFacebookId("10001");
        user().setUserCreated(true);
        MainActivity main = launch(MainActivity.class);
        // No server wait is needed here: the flag and the Facebook id alone send the user on.
        assertEquals(MenuActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void storedFacebookUserWithoutAccountGetsOne() throws Exception {
        assertEquals(MenuActivity.class.getName(), signIn("10001", "Ann Lee", "ann@example.com"));
        assertEquals("1", user().getId());
        assertFalse(user().getToken().isEmpty());
    }
}
