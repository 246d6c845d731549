/*
 * Turns each incoming push into a status-bar notification once the base receiver has handled the
 * intent. It reads the payload JSON from the push extra and tries to parse it as an app message. A
 * lesson message makes a tap open HandleMessageActivity with the whole push bundle, and an "end"
 * lesson message also broadcasts "teacher_lesson_end" with the lesson id. Any other payload gives
 * a tap that opens MainActivity like the launcher does. The title comes from the payload or the
 * app name, and the text comes from "alert".
 */
package com.ixlatra.o2o.teacher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlatra.o2o.common.AVOSPushReceiver;
import com.ixlatra.o2o.common.R;
import com.ixlatra.o2o.common.entity.LessonAVIMMessage;
import com.ixlatra.o2o.common.entity.O2OAVIMMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAVOSPushReceiver extends AVOSPushReceiver
{
    /**
     * Static, so it is shared by every receiver instance in the process and starts again at 1 when
     * the process restarts. It grows by one after each shown notification, so each push gets its
     * own notification id and, on the message path, its own PendingIntent request code.
     */
    private static int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The base receiver handles the intent before any notification work starts here.
        super.onReceive(context, intent);

        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            // Intents without the push payload extra get only the base handling.
            if (bundle != null && bundle.containsKey("com.avos.avoscloud.Data"))
            {
                String data = bundle.getString("com.avos.avoscloud.Data");
                try
                {
                    // Invalid JSON goes to the outer catch, so no notification is shown and the
                    // counter does not move.
                    JSONObject json = new JSONObject(data);

                    // True means a tap opens the main activity. Only a payload that parses as a
                    // LessonAVIMMessage clears it.
                    boolean simpleStart = true;

                    O2OAVIMMessage message = null;
                    try
                    {
                        // If parsing throws, the inner catch leaves simpleStart true and the
                        // notification is still shown.
                        message = O2OAVIMMessage.fromJSON(json);
                        if (message instanceof LessonAVIMMessage)
                        {
                            LessonAVIMMessage msg = (LessonAVIMMessage) message;
                            // Lesson messages of any other type send no broadcast, but their taps
                            // still go to HandleMessageActivity.
                            if (msg.getType().equals("end"))
                            {
                                // 接收到上课结束信息
                                Intent bintent = new Intent();
                                bintent.setAction("teacher_lesson_end");
                                // Receivers of "teacher_lesson_end" find the lesson id under the
                                // "entryId" key.
                                bintent.putExtra("entryId", msg.getLessonId());
                                context.sendBroadcast(bintent);
                            }
                            simpleStart = false;
                        }
                    }
                    catch (Exception e)
                    {

                    }

                    // The app name is always the ticker, and it is the title when the payload has
                    // no "title".
                    String ticker = context.getResources().getString(R.string.app_name);
                    String title = ticker;
                    if (json.has("title"))
                    {
                        title = json.getString("title");
                    }

                    // A payload without "alert" gives an empty content text.
                    String alert = "";
                    if (json.has("alert"))
                    {
                        alert = json.getString("alert");
                    }

                    showNotification(context, ticker, title, alert, NOTIFICATION_ID, bundle, simpleStart);
                    // The counter moves only after showNotification returns without throwing.
                    ++NOTIFICATION_ID;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The id is used as the notification id, and on the message path it is also the PendingIntent
     * request code.
     */
    public void showNotification(Context context, String ticker, String title, String message, int id, Bundle bundle, boolean simpleStart)
    {
        Intent intent;
        PendingIntent pi;

        if (simpleStart)
        {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(context, MainActivity.class));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The launcher intent carries no extras, so one shared PendingIntent (request code 0)
            // serves every such notification.
            pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else
        {
            intent = new Intent(context, HandleMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Copies the whole push bundle, including the raw payload, so the activity can read it
            // again. The notification id is the request code, so each notification keeps its own
            // PendingIntent and a tap on an older one opens its own payload.
            intent.putExtras(bundle);
            pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The legacy fields are set on a bare Notification first. recoverBuilder then makes a
        // builder that carries them, and the builder adds the title, text and tap intent.
        Notification notify = new Notification();
        // The notification disappears once it is tapped.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        notify.icon = com.ixlatra.o2o_teacher.R.drawable.ic_launcher;
        notify.tickerText = ticker;
        notify.when = System.currentTimeMillis();
        // Uses the default sound, vibration and lights.
        notify.defaults = Notification.DEFAULT_ALL;

        notify = Notification.Builder.recoverBuilder(context, notify).setContentTitle(title).setContentText(message).setContentIntent(pi).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that notification.
        notificationManager.notify(id, notify);
    }
}
