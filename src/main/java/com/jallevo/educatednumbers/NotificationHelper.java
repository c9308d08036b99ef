/*
 * Sends the push token to the server and posts notifications on one channel named draws.
 * registerToken posts the token in the background to the stored or default server URL plus
 * /register and only logs the response code. Draw notifications open the given activity with the
 * action and the JSON message as an extra, while a message notification with a URL opens that link
 * instead.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHelper {
    public static void registerToken(Context context, String token, String serverUrl, boolean isRetry) {
        AsyncTask.execute(() -> {
            try {
                // doOutput turns the request into a POST whose body is the raw UTF-8 token.
                HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.getServerUrl(context, serverUrl) + "/register").openConnection();
                connection.setDoOutput(true);
                connection.getOutputStream().write(token.getBytes("UTF-8"));
                // Reading the response code completes the request and waits for the server's
                // answer.
                AppUtils.log("registerToken", "answer " + connection.getResponseCode());
            } catch (IOException e) {
                AppUtils.reportError(701, e, "registerToken");
            }
        });
    }

    private static void post(Context context, String title, String text, int icon, long when, Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists has no effect, so doing it on every post is
        // harmless.
        manager.createNotificationChannel(new NotificationChannel("draws", "Draws", NotificationManager.IMPORTANCE_DEFAULT));
        // The title's hash is the notification id, so a later notification with the same title
        // replaces the earlier one.
        manager.notify(title.hashCode(), new Notification.Builder(context, "draws").setSmallIcon(icon).setContentTitle(title)
                .setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setWhen(when).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    public static void showDrawNotification(Context context, Class<?> activityClass, String action, String jsonMessage, String text,
                                            String title, int icon, long when) {
        post(context, title, text, icon, when, new Intent(context, activityClass).setAction(action).putExtra("jsonMessage", jsonMessage));
    }

    public static void showMessageNotification(Context context, Class<?> activityClass, String action, String jsonMessage, String title,
                                               String body, String url, int icon) {
        // An empty url falls back to a draw notification stamped with the current time, and url
        // must not be null.
        if (url.isEmpty()) {
            showDrawNotification(context, activityClass, action, jsonMessage, body, title, icon, System.currentTimeMillis());
        } else {
            post(context, title, body, icon, System.currentTimeMillis(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
