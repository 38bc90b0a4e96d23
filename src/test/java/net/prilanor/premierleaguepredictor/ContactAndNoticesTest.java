/*
 * Covers two flows. The contact screen must refuse to send until both subject and message are
 * filled, then deliver exactly one message carrying the user id. Launching MainActivity schedules
 * a repeating alarm whose intent starts NotificationServise, and running that service must post
 * one notification per notice from the server. Those notifications use consecutive ids and open
 * MainActivity.
 */
package net.prilanor.premierleaguepredictor;

import static net.prilanor.premierleaguepredictor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import net.prilanor.premierleaguepredictor.activities.ContactUsActivity;
import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.host.LeagueServer;
import net.prilanor.premierleaguepredictor.services.NotificationServise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 17 and 3: contact us, and the notices that the service polls for. */
@RunWith(RobolectricTestRunner.class)
public class ContactAndNoticesTest {

    @Before
    public void setUp() throws Exception {
        boot();
    }

    @Test
    public void contactUsNeedsBothFieldsThenReachesTheServer() throws Exception {
        signIn("10001", "Ann Lee", "ann@example.com");
        ContactUsActivity screen = launch(ContactUsActivity.class);
        ((EditText) screen.findViewById(R.id.edit_subject)).setText("Fixtures");
        // With only the subject filled, sending must stop at the empty-fields toast.
        click(screen.findViewById(R.id.button_send));
        assertEquals(app().getString(R.string.subject_and_message_must_not_be_empty), toast());
        // settle lets pending work finish before the check, so a request sent by mistake would
        // already be recorded.
        settle();
        assertTrue(LeagueServer.messages.isEmpty());

        ((EditText) screen.findViewById(R.id.edit_message)).setText("When does round 5 start?");
        click(screen.findViewById(R.id.button_send));
        idleUntil(() -> app().getString(R.string.message_sent).equals(toast()));
        // Exactly one message must arrive, which shows that the earlier refused send posted
        // nothing.
        assertEquals(1, LeagueServer.messages.size());
        assertEquals("Fixtures", LeagueServer.messages.get(0).get("subject"));
        assertEquals("When does round 5 start?", LeagueServer.messages.get(0).get("message"));
        // The user field holds the signed-in user's id, which is "1" here.
        assertEquals("1", LeagueServer.messages.get(0).get("user"));
    }

    @Test
    public void theScheduledServicePostsOneNotificationPerNotice() throws Exception {
        launch(MainActivity.class);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // An interval of 300000 ms means the service runs every five minutes.
        assertEquals(300000, alarm.getIntervalMs());
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationServise.class.getName(), service.getComponent().getClassName());

        // The service is started directly with the alarm's own intent, just as the alarm would
        // start it.
        Robolectric.buildService(NotificationServise.class, service).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notices).size() == 2);
        // The notices get ids 4000 and 4001 in order, so 4000 is the first notice.
        Notification first = shadowOf(notices).getNotification(4000);
        assertEquals("Round 5 is open", shadowOf(first).getContentTitle().toString());
        assertEquals("Predict the next fixtures before Saturday 15:00", shadowOf(first).getContentText().toString());
        assertEquals("Table updated", shadowOf(shadowOf(notices).getNotification(4001)).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        // The content intent must still be live so that tapping the notification opens
        // MainActivity.
        assertFalse(shadowOf(first.contentIntent).isCanceled());
    }
}
