package net.prilanor.premierleaguepredictor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.host.Device;
import net.prilanor.premierleaguepredictor.host.LeagueServer;
import net.prilanor.premierleaguepredictor.models.PLPUser;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The tests' one helper: the host's part (league server, device), launch, idle and click. */
public class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static PLPUser user() {
        return PLPUser.getInstance(app());
    }

    /** A fresh league server and a prepared device; call first in each test. */
    public static void boot() throws Exception {
        LeagueServer.start();
        Device.prepare();
        // Installs a new client on every boot, so handlers kept from an earlier test are dropped.
        keepResponseHandlers();
    }

    private static final List<ResponseHandlerInterface> responseHandlers = new ArrayList<>();

    /**
     * async-http 1.4.4 holds a response handler only weakly while its answer waits on the main
     * looper, so under the host's GC pressure a callback can be lost; the client that PLPHTTPClient
     * uses here keeps them.
     */
    private static void keepResponseHandlers() throws ReflectiveOperationException {
        responseHandlers.clear();
        // The field is private and is replaced by name, so renaming it in PLPHTTPClient breaks
        // every test.
        Field field = PLPHTTPClient.class.getDeclaredField("asyncHttpClient");
        field.setAccessible(true);
        AsyncHttpClient client = new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest request,
                                                String contentType, ResponseHandlerInterface handler, Context context) {
                // The list keeps a strong reference, so the handler lives until the next boot.
                responseHandlers.add(handler);
                return super.sendRequest(httpClient, httpContext, request, contentType, handler, context);
            }
        };
        // 60 s, so slow host answers do not time out mid-test.
        client.setTimeout(60 * 1000);
        // Set on the shared instance, so every request the app makes goes through this client.
        field.set(PLPHTTPClient.getInstance(), client);
    }

    public static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(app(), activity));
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T launched = Robolectric.buildActivity(activity, intent).setup().get();
        // Runs the main-looper work posted while the activity was created.
        idle();
        return launched;
    }

    /** Launches the activity that the given one started last, with its intent. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent; started() only peeks, so it can be called
        // again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The class name of the activity that the given one started last, or null. */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: server answers arrive from other threads. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Caps the wait at 500 rounds of 20 ms, about 10 s. The last idle and check still pass a
        // condition met in the final round, and a timeout fails with a message.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** Idles a few frames, so that background work that nothing waits for settles. */
    public static void settle() throws InterruptedException {
        // 25 rounds of 20 ms, about 0.5 s, asserting nothing.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Lets a DrawerLayout finish its slide: it moves only as its scroll is computed. */
    public static void slide(DrawerLayout drawerLayout) {
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms give the drawer about one second of slide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    /** How many of the pages that the pager shows hold the given list or spinner with its adapter. */
    public static int filled(ViewPager pager, int id) {
        int filled = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            AdapterView<?> view = (AdapterView<?>) pager.getChildAt(i).findViewById(id);
            if (view != null && view.getAdapter() != null)
                filled++;
        }
        return filled;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at the position of a list, as its adapter makes it. */
    public static View row(AdapterView<?> list, int position) {
        // A null convertView makes a new row, not the one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    public static String toast() {
        // Text of the latest toast, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * A league account for a stored Facebook user, made through MainActivity's retry path; gives
     * the class name of the screen that MainActivity then started.
     */
    public static String signIn(String fbid, String name, String email) throws InterruptedException {
        // Clearing the created flag before the launch makes MainActivity create the account rather
        // than go straight on.
        user().setUserCreated(false);
        user().setFacebookId(fbid);
        user().setName(name);
        user().setEmail(email);
        MainActivity main = launch(MainActivity.class);
        // The account is created by a server answer from another thread, so wait until the flag is
        // set.
        idleUntil(() -> user().isUserCreated());
        assertTrue(main.isFinishing());
        // Takes the started intent off the queue, so a later started() check on this activity sees
        // null.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
