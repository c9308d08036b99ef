/*
 * Handles Firebase Cloud Messaging callbacks. New tokens are registered through
 * NotificationHelper, and a data message carrying a jsonMessage field is parsed as JSON. A message
 * flagged isDraw is inserted into the local database through DrawChecker, with up to five attempts
 * on SQLiteException, and can raise a notification listing the drawn numbers. A message flagged
 * isMessage raises a general notification instead. A message without jsonMessage is dropped, and
 * one whose JSON fails to parse is only logged.
 */
package com.jallevo.newyorklotto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.DateFormatter;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppUtils.log("GCM", "Refreshed token");
        NotificationHelper.registerToken(getApplication().getApplicationContext(), token, "https://draws.example", false);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        if (data.containsKey("jsonMessage")) {
            handleJsonMessage(getApplicationContext(), "com.jallevo.newyorklotto.DISPLAY_MESSAGE", data.get("jsonMessage"));
        }
    }

    private static void handleJsonMessage(Context context, String intentAction, String jsonMessage) {
        // Taken once on arrival, so every retry and the notification share the same timestamp.
        long dateTimeStamp = System.currentTimeMillis();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            AppUtils.log("MyFcmListenerService JSONException", e.toString());
        }

        if (jsonObj != null)
        {
            boolean isUpdateDraw = jsonObj.optBoolean("isDraw");
            boolean isGeneralMessage = jsonObj.optBoolean("isMessage");

            // The draw branch needs both the usrChooseStats preference (default true) and isDraw.
            // If the preference is off, a message that also has isMessage set falls through to the
            // general-message branch.
            if (AppUtils.getPreferences(context).getBoolean("usrChooseStats", true) && isUpdateDraw)
            {
                SQLiteDatabase myWriteableDb = null;
                boolean bSuccessfullyAddedDraw = false;
                int attempts = 0;

                // retry up to 5 times when the database is not accessible
                while (!bSuccessfullyAddedDraw && attempts < 5)
                {
                    attempts++;
                    try {
                        String drawDate = jsonObj.optString("drawDate");
                        String notificationText = context.getString(R.string.newDrawMessageGCM) + " " +
                                DateFormatter.formatDate(drawDate);
                        myWriteableDb = AppUtils.openDatabase(context, MainActivityFragment.gameData, "jallevo.newyorklotto.db");
                        DrawChecker dc = new DrawChecker(myWriteableDb);
                        DrawChecker.Result checkerResult = dc.insertDraw(jsonObj);
                        // The database is closed right after the insert, before any notification
                        // work.
                        myWriteableDb.close();

                        boolean generateNotification = jsonObj.optBoolean("generateNotification");
                        if (generateNotification)
                        {
                            // Adds a leading comma before each number, which substring(1) strips
                            // later. For example, 4, 18 and 33 become ",4,18,33" and then
                            // "4,18,33".
                            String nums = "";
                            for (int idx = 0; idx < checkerResult.numbers.length; idx++) {
                                nums += ","+checkerResult.numbers[idx];
                            }

                            // Builds three lines: the notification text, then the first word of
                            // the chosen-numbers title with the numbers as {0}, then the
                            // extra-number label with line breaks turned into spaces and the extra
                            // number as {1}.
                            String formattedText = MessageFormat.format(notificationText+"\n"+context.getString(R.string.userChosenNumbersTitle).split(" ")[0]+": {0}" +
                                    "\n"+context.getString(R.string.extraNumber).replaceAll("(\\r|\\n)"," ")+": {1}", nums.substring(1), checkerResult.extraNumber);
                            NotificationHelper.showDrawNotification(context, MainActivityFragment.class, intentAction,
                                    jsonMessage, formattedText, notificationText, R.drawable.logo_smal_notificationl, dateTimeStamp);
                        }
                        // Set only after the insert and any notification have completed, which
                        // ends the retry loop.
                        bSuccessfullyAddedDraw = true;
                    }
                    catch (SQLiteException e) {
                        AppUtils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        // Closes a database left open by the failed attempt and reports error 700.
                        // The loop then tries again until five attempts are used.
                        if (myWriteableDb != null) myWriteableDb.close();
                        AppUtils.reportError(700, null,null);
                    }
                }
            }
            else if (isGeneralMessage)
            {
                String messageTitle = jsonObj.optString("messageTitle");
                String messageBody = jsonObj.optString("messageBody");
                String messageURL = jsonObj.optString("messageURL");

                // optString returns an empty string for a missing title, so no notification is
                // shown without one.
                if (messageTitle.length() > 0)
                    NotificationHelper.showMessageNotification(context, MainActivityFragment.class, intentAction, jsonMessage,
                            messageTitle, messageBody, messageURL, R.drawable.logo_smal_notificationl);
            }
        }
    }
}
