/*
 * Sets up MainActivity under Robolectric, sends it plugin calls through its Bridge and turns each
 * answer into a string. AppTest uses call, idle and launchScreen, while run reads one JSON step
 * per line from the file named by the calls system property. Robolectric only records startService
 * and stopService, so runServices replays them on a single ServiceController after every call and
 * every idle.
 */
package com.valralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start (see README.md), not a test: plays the host under Robolectric, and the web layer's
 * calls through the Bridge; runs the services that the app starts and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  /**
   * setup() takes the activity through create, start, postCreate, resume and visible, so the
   * Bridge exists once the fields are set.
   */
  final ActivityController<MainActivity> controller =
    Robolectric.buildActivity(MainActivity.class).setup();
  final MainActivity activity = controller.get();
  private final ShadowApplication application = shadowOf(activity.getApplication());
  private ServiceController<GenerationForegroundService> service;
  /**
   * Counts the recorded start intents already replayed; it is reset to 0 when a stop clears the
   * list.
   */
  private int startsHandled;

  @Test
  public void run() throws Exception {
    System.out.println("launch screen: " + launchScreen());
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      if (line.isBlank()) {
        continue;
      }
      JSONObject step = new JSONObject(line);
      // A step is either {wait: ms}, after which the launch screen state is printed, or a plugin
      // call whose options default to {}.
      if (step.has("wait")) {
        idle(step.getLong("wait"));
        System.out.println("launch screen: " + launchScreen());
      } else {
        String pluginId = step.getString("pluginId");
        String methodName = step.getString("methodName");
        JSObject options = new JSObject(step.optString("options", "{}"));
        System.out.println(pluginId + "." + methodName + " " + call(pluginId, methodName, options));
      }
    }
  }

  /** "resolved {json}" or "rejected message"; "unanswered" after about 3 s of looper time. */
  String call(String pluginId, String methodName, JSObject options) {
    String[] answer = {"unanswered"};
    activity.getBridge().callPluginMethod(pluginId, methodName, new PluginCall(options,
      (result, rejection) -> answer[0] = rejection == null ? "resolved " + result : "rejected " + rejection));
    runServices();
    // Advances looper time 50 ms at a time, for at most 60 steps (3 s), stopping as soon as a
    // posted task delivers the answer.
    for (int waited = 0; answer[0].equals("unanswered") && waited < 3000; waited += 50) {
      idle(50);
    }
    return answer[0];
  }

  void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    runServices();
  }

  String launchScreen() {
    return activity.findViewById(R.id.launch_brand_container) != null ? "shown" : "hidden";
  }

  private void runServices() {
    List<Intent> starts = application.getAllStartedServices();
    for (; startsHandled < starts.size(); startsHandled++) {
      Intent intent = starts.get(startsHandled);
      // Later starts go to the same controller, as repeated startService calls reach one instance;
      // startIds run 1, 2, 3.
      if (service == null) {
        service = Robolectric.buildService(GenerationForegroundService.class, intent).create();
      }
      service.withIntent(intent).startCommand(0, startsHandled + 1);
    }
    // Any stop destroys the single service and forgets all starts; the loop drains every recorded
    // stop, so the next start builds a fresh service.
    while (application.getNextStoppedService() != null) {
      if (service != null) {
        service.destroy();
        service = null;
      }
      application.clearStartedServices();
      startsHandled = 0;
    }
  }
}
