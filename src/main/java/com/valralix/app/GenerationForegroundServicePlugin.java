/*
 * Starts, updates and stops a foreground service that shows generation progress, and posts a
 * completion notice, all for calls from the web layer. Each request carries a title, a body and a
 * paused flag, either as intent extras on a start or through the service's static update method
 * when it is already running. start stays pending until the service reports running or about two
 * seconds pass, then resolves either way. Every method resolves with a status object; start alone
 * rejects, and only when the start request itself throws.
 */
package com.valralix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "GenerationForegroundService")
public class GenerationForegroundServicePlugin extends Plugin {
  /**
   * Polling limit and spacing for start: up to 40 waits of 50 ms, so a call resolves at most about
   * 2000 ms after the first check.
   */
  private static final int START_READY_MAX_CHECKS = 40;
  private static final long START_READY_CHECK_INTERVAL_MS = 50L;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @PluginMethod
  public void start(PluginCall call) {
    Context context = getContext();
    String title = call.getString("title", "");
    String body = call.getString("body", "");
    // getBoolean can return null, and Boolean.TRUE.equals turns that into false instead of failing
    // on unboxing.
    boolean paused = Boolean.TRUE.equals(call.getBoolean("paused", false));

    Intent intent = new Intent(context, GenerationForegroundService.class);
    intent.putExtra("title", title);
    intent.putExtra("body", body);
    intent.putExtra("paused", paused);

    try {
      // ContextCompat calls startForegroundService on API 26 and later and startService below
      // that.
      ContextCompat.startForegroundService(context, intent);
      // The service starts asynchronously, so isRunning is usually still false here; resolving
      // right away would report a service that has not come up yet.
      resolveStartWhenReady(call, 0);
    } catch (Exception e) {
      call.reject("Unable to start generation foreground service", e);
    }
  }

  @PluginMethod
  public void update(PluginCall call) {
    Context context = getContext();
    String title = call.getString("title", "");
    String body = call.getString("body", "");
    boolean paused = Boolean.TRUE.equals(call.getBoolean("paused", false));

    boolean updated = false;
    if (GenerationForegroundService.isRunning()) {
      updated = GenerationForegroundService.switchNotificationState(title, body, paused);
    } else {
      // Fallback: if the service isn't running yet, start it with the requested state.
      Intent intent = new Intent(context, GenerationForegroundService.class);
      intent.putExtra("title", title);
      intent.putExtra("body", body);
      intent.putExtra("paused", paused);
      try {
        ContextCompat.startForegroundService(context, intent);
        // Here true means only that the start request was accepted, not that the service has shown
        // the new state.
        updated = true;
      } catch (Exception ignored) {
        // A failed start leaves updated false; update never rejects.
      }
    }
    JSObject ret = new JSObject();
    // After a fallback start this can still be false, because the service has not finished
    // starting.
    ret.put("running", GenerationForegroundService.isRunning());
    ret.put("updated", updated);
    call.resolve(ret);
  }

  @PluginMethod
  public void stop(PluginCall call) {
    Context context = getContext();
    Intent intent = new Intent(context, GenerationForegroundService.class);
    // stopService returns true only if a running service was stopped; running is reported as false
    // either way.
    boolean stopped = context.stopService(intent);
    JSObject ret = new JSObject();
    ret.put("running", false);
    ret.put("stopped", stopped);
    call.resolve(ret);
  }

  @PluginMethod
  public void complete(PluginCall call) {
    Context context = getContext();
    Intent intent = new Intent(context, GenerationForegroundService.class);
    // The service is stopped before the completion notice is shown, and the stop result is
    // ignored.
    context.stopService(intent);

    String title = call.getString("title", "");
    String body = call.getString("body", "");
    boolean notified = GenerationForegroundService.showCompletionNotification(
      context,
      title,
      body
    );
    JSObject ret = new JSObject();
    ret.put("running", false);
    ret.put("notified", notified);
    // Reported with notified so the caller can tell whether notifications are turned off.
    ret.put("notificationsEnabled", areNotificationsEnabled());
    call.resolve(ret);
  }

  @PluginMethod
  public void checkNotificationsEnabled(PluginCall call) {
    JSObject ret = new JSObject();
    ret.put("enabled", areNotificationsEnabled());
    call.resolve(ret);
  }

  /**
   * Any exception from the notification manager counts as disabled.
   */
  private boolean areNotificationsEnabled() {
    try {
      return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    } catch (Exception ignored) {
      return false;
    }
  }

  /**
   * Resolves once isRunning is true or attempt reaches 40; otherwise it reschedules itself with
   * attempt + 1. Example: a service up after 120 ms is seen at attempt 3, after waits at 50, 100
   * and 150 ms.
   */
  private void resolveStartWhenReady(PluginCall call, int attempt) {
    if (GenerationForegroundService.isRunning() || attempt >= START_READY_MAX_CHECKS) {
      JSObject ret = new JSObject();
      ret.put("running", GenerationForegroundService.isRunning());
      ret.put("notificationsEnabled", areNotificationsEnabled());
      call.resolve(ret);
      return;
    }

    // Posted to the main looper; the PluginCall stays unresolved until a later check ends the
    // chain.
    mainHandler.postDelayed(
      () -> resolveStartWhenReady(call, attempt + 1),
      START_READY_CHECK_INTERVAL_MS
    );
  }
}
