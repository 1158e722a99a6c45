/*
 * Shows one ongoing notification while a generation runs and keeps it in step through startService
 * intents whose title, body and paused extras are read on every start; completion gets its own
 * auto-cancelling notification. The static running field is set in onStartCommand and cleared in
 * onDestroy, so the static switchNotificationState reaches the service only between those two
 * calls. Every post first creates its channel, since Android shows no notification on a channel
 * that does not exist.
 */
package com.valralix.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app in the foreground while a generation runs, with an ongoing notification that
 * shows its state. Empty titles and bodies fall back to the state's default texts.
 */
public class GenerationForegroundService extends Service {
  private static final String CHANNEL_ID = "generation";
  private static final String COMPLETED_CHANNEL_ID = "generation_completed";
  /**
   * Distinct ids stop the completion notice from replacing the ongoing one, and stopForeground
   * removes only the foreground id.
   */
  private static final int NOTIFICATION_ID = 1;
  private static final int COMPLETED_NOTIFICATION_ID = 2;

  /** The started service until it is destroyed; null otherwise. */
  private static GenerationForegroundService running;

  public static boolean isRunning() {
    return running != null;
  }

  /** Switches the running service's notification to the given state; false when none runs. */
  public static boolean switchNotificationState(String title, String body, boolean paused) {
    // Copied to a local so that an onDestroy clearing the field cannot turn the use below into a
    // null dereference.
    GenerationForegroundService service = running;
    if (service == null) {
      return false;
    }
    // Posting again on the foreground id replaces that notification in place; setOnlyAlertOnce
    // keeps the update from alerting again.
    service.getSystemService(NotificationManager.class)
      .notify(NOTIFICATION_ID, service.buildNotification(title, body, paused));
    return true;
  }

  /** Posts the completion notification; false when notifications are off or posting fails. */
  public static boolean showCompletionNotification(Context context, String title, String body) {
    NotificationManager manager = context.getSystemService(NotificationManager.class);
    // Any failure while checking, creating the channel or posting becomes false rather than an
    // exception for the caller.
    try {
      if (!manager.areNotificationsEnabled()) {
        return false;
      }
      createChannel(context, COMPLETED_CHANNEL_ID, R.string.generation_completed_notification_channel,
        R.string.generation_completed_notification_channel_description);
      manager.notify(COMPLETED_NOTIFICATION_ID, new Notification.Builder(context, COMPLETED_CHANNEL_ID)
        .setSmallIcon(R.drawable.ic_stat_generation)
        .setContentTitle(textOrDefault(context, title, R.string.generation_completed_notification_title))
        .setContentText(textOrDefault(context, body, R.string.generation_completed_notification_body))
        .setAutoCancel(true)
        .build());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    running = this;
    createChannel(this, CHANNEL_ID, R.string.generation_notification_channel,
      R.string.generation_notification_channel_description);
    // A further start with new extras switches the notification.
    startForeground(NOTIFICATION_ID, buildNotification(intent.getStringExtra("title"),
      intent.getStringExtra("body"), intent.getBooleanExtra("paused", false)));
    // Not sticky: once the process is killed the service is not recreated, so onStartCommand never
    // gets the null intent of a sticky restart.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // From here isRunning is false and switches return false; STOP_FOREGROUND_REMOVE takes the
    // ongoing notification down, while the completion one stays.
    running = null;
    stopForeground(STOP_FOREGROUND_REMOVE);
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * paused only picks which defaults apply, and a given text wins in either state; for example
   * ("Saving", null, true) shows Saving with the paused body.
   */
  private Notification buildNotification(String title, String body, boolean paused) {
    return new Notification.Builder(this, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_stat_generation)
      .setContentTitle(textOrDefault(this, title, paused
        ? R.string.generation_paused_notification_title : R.string.generation_notification_title))
      .setContentText(textOrDefault(this, body, paused
        ? R.string.generation_paused_notification_body : R.string.generation_notification_body))
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .build();
  }

  private static void createChannel(Context context, String id, int name, int description) {
    // Creating an existing channel id again adds no duplicate; Android only updates its name and
    // description.
    NotificationChannel channel = new NotificationChannel(id, context.getString(name),
      NotificationManager.IMPORTANCE_DEFAULT);
    channel.setDescription(context.getString(description));
    context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
  }

  private static String textOrDefault(Context context, String text, int defaultText) {
    // Only null and "" fall back; a blank " " is kept as given.
    return text == null || text.isEmpty() ? context.getString(defaultText) : text;
  }
}
