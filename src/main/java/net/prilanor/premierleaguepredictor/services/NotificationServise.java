/*
 * On each start command, reads the device id from the telephony service and, when
 * Utils.isOnlineApp reports the app online, asks PLPHTTPClient for that device's messages. The
 * completion callback posts one system notification per returned message through
 * createInfoNotification, with ids counted up from 4000. Both error callbacks are empty, so a
 * failed or offline fetch posts nothing and shows no error. Each notification opens MainActivity
 * when tapped and dismisses itself.
 */
package net.prilanor.premierleaguepredictor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import net.prilanor.premierleaguepredictor.R;
import net.prilanor.premierleaguepredictor.Utils;
import net.prilanor.premierleaguepredictor.activities.MainActivity;
import net.prilanor.premierleaguepredictor.models.Message;
import net.prilanor.premierleaguepredictor.network.PLPHTTPClient;
import net.prilanor.premierleaguepredictor.network.callback.OperationCallback;
import net.prilanor.premierleaguepredictor.network.callback.error.APIError;

public class NotificationServise extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The id is passed on unchanged as the imei argument of getNotification.
		String deviceId = telephonyManager.getDeviceId();

		getNotification(deviceId);
		return super.onStartCommand(intent, flags, startId);
	}

	// -----------------------------------------------------------------
	// Load notifications
	// -----------------------------------------------------------------
	private void getNotification(String imei) {
		if (Utils.isOnlineApp(this)) {
			PLPHTTPClient.getInstance().getNotification(imei, this,
					new OperationCallback<ArrayList<Message>>() {
						@Override
						protected void onJsonErrors(ArrayList<APIError> errors) {
						}

						@Override
						protected void onError(Exception e) {
						}

						@Override
						protected void onCompleted(ArrayList<Message> messages) {
							// Ids restart at 4000 on every fetch, so a new batch replaces
							// notifications still showing at the same positions: a second batch of
							// two messages reuses ids 4000 and 4001.
							for (int i = 0; i < messages.size(); i++) {
								createInfoNotification(4000 + i,
										messages.get(i).getTitle(),
										messages.get(i).getMessage());
							}
						}
					});
		}
	}

	public void createInfoNotification(int code, String title, String text) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification opens MainActivity; the notification id is the request code, so
		// FLAG_CANCEL_CURRENT replaces only the PendingIntent of the notification it replaces.
		Intent notificationIntent = new Intent(this, MainActivity.class);

		// Default sound, vibration and lights apply to every message posted.
		NotificationCompat.Builder nb = new NotificationCompat.Builder(
				getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setTicker(title)
				.setContentText(text)
				.setContentIntent(
						PendingIntent.getActivity(getApplicationContext(), code,
								notificationIntent,
								PendingIntent.FLAG_CANCEL_CURRENT))
				.setWhen(System.currentTimeMillis()).setContentTitle(title)
				.setDefaults(Notification.DEFAULT_ALL);

		Notification notification = nb.getNotification();
		// Notifying with an id that is already shown updates that notification instead of adding
		// another.
		notificationManager.notify(code, notification);
	}
}
