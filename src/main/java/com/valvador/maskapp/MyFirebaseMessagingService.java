/*
 * Receives cloud messages and turns those whose data "type" is "premium" or "update" into a
 * notification that opens a store listing. onMessageReceived gathers the data map and the
 * notification title and body, then calls showNotification only when they are all non-null and the
 * type is one of those two values; any other type posts nothing. showNotification builds the store
 * link, trying the market: scheme first and falling back to the web page when no activity can open
 * it, and posts under a fixed id so each new notification replaces the last one.
 */
package com.valvador.maskapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {


		Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

		Map<String, String> payloadData = new HashMap<>();
		// Empty strings rather than null, so a data-only message with a valid type still passes
		// the check below and shows a notification with a blank title and text.
		String title = "";
		String body = "";

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
			// A message without data leaves the empty map, whose get("type") is null, so nothing
			// is shown.
			payloadData = remoteMessage.getData();

		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {

			title = remoteMessage.getNotification().getTitle();
			body = remoteMessage.getNotification().getBody();

			Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// The notification's title or body can be null, which is why both are checked. For
		// example, type "premium" calls showNotification(title, body, true) and type "update"
		// calls it with false.
		if ((payloadData!=null && title!=null && body!=null) && payloadData.get("type")!=null){

			if(payloadData.get("type").equals("premium")){
				showNotification(title, body,true);
			}else
			if(payloadData.get("type").equals("update")){
				showNotification(title, body,false);
			}
		}


	}




	private void showNotification(final String title,final String message, final boolean isUpgrade) {



		Intent intent;
		String buttonText;
		// The upgrade case links to a fixed other package; the update case links to this app's own
		// package.
		if (isUpgrade) {
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.hidechat&rdid=com.example.hidechat"));
				// A null result means nothing can handle market:, and throwing here sends control
				// into the same catch as a real failure, which swaps in the web URL.
				if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
			} catch (ActivityNotFoundException anfe) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.hidechat&rdid=com.example.hidechat"));
			}
			buttonText =  "Upgrade now";
		} else {
			String appPackageName = getPackageName();
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&rdid=" + appPackageName));
				if (intent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
			} catch (ActivityNotFoundException anfe) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&rdid=" + appPackageName));
			}
			buttonText = "Update now";
		}

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The same PendingIntent backs both the action button and a tap on the notification
			// body.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_mc)
				.addAction(new NotificationCompat.Action(R.drawable.upgrade,buttonText, resultPendingIntent ))
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(soundUri)
				.setContentIntent(resultPendingIntent);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The first argument is the ID for the notification
		int notificationId = 0; // This will replace any existing notification that has the same id
		notificationManager.notify(notificationId, builder.build());





	}
}
