/*
 * Holds static helpers for images and connectivity. getCircleBitmap crops a bitmap to a centred
 * circle. isOnlineApp reports whether the device has a connected active network, and
 * isOnlineActivity does the same check but also shows a toast when the device is offline.
 */
package net.prilanor.premierleaguepredictor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

	/**
	 * Crops the bitmap to a circle with the diameter of its shorter side, centred; the corners
	 * become transparent.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn before the mode is set because SRC_IN then keeps the bitmap's pixels
		// only where this opaque circle already lies.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// This centres the square crop on the longer side. For example, a 200x100 bitmap gives
		// size 100, left 50 and top 0, so the source rect is (50,0,150,100).
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * Like isOnlineApp, but tells the user when there is no connection.
	 */
	public static boolean isOnlineActivity(Activity activity) {
		if (isOnlineApp(activity))
			return true;
		Toast.makeText(activity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
		return false;
	}

	public static boolean isOnlineApp(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// When there is no active network, getActiveNetworkInfo gives null, and that case counts
		// as offline instead of throwing.
		return networkInfo != null && networkInfo.isConnected();
	}
}
