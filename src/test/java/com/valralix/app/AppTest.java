/*
 * Drives the app through Launch the way its web layer does, and checks each plugin answer string
 * along with what the call left behind: view order and soft input mode, launch screen timing on
 * the looper clock, the media store, the started activity and posted notifications. Every test
 * gets its own Launch and MainActivity, because JUnit creates the class anew for each test method.
 */
package com.valralix.app;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.JSObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
  private final Launch host = new Launch();
  private final MainActivity activity = host.activity;
  private final NotificationManager notifications = activity.getSystemService(NotificationManager.class);

  @After
  public void stopService() throws Exception {
    // Stopping through the plugin lets Launch destroy its service controller, so onDestroy clears
    // the static running field and the ongoing notification before the next test.
    service("stop", "{}");
  }

  private String call(String pluginId, String methodName, String options) throws Exception {
    // JSObject parses leniently, so the single-quoted options with unquoted keys used below are
    // accepted.
    return host.call(pluginId, methodName, new JSObject(options));
  }

  private String service(String methodName, String options) throws Exception {
    return call("GenerationForegroundService", methodName, options);
  }

  /** Title|text of the ongoing notification, or of another. */
  private String notification(boolean ongoing) {
    for (Notification n : shadowOf(notifications).getAllNotifications()) {
      // setOngoing(true) sets FLAG_ONGOING_EVENT, so true picks the generation notification and
      // false the auto-cancelling completion one.
      if (((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) == ongoing) {
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
      }
    }
    return null;
  }

  @Test
  public void launchLaysLaunchScreenOverWebViewAndKeyboardNeitherResizesNorPans() {
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertSame(activity.getBridge().getWebView(), content.getChildAt(0));
    // Child 1 draws over child 0, so the launch container covers the WebView until it is removed.
    assertSame(content.getChildAt(1), activity.findViewById(R.id.launch_brand_container).getParent());
    int softInputMode = activity.getWindow().getAttributes().softInputMode;
    // Only the adjust bits are compared, so the state bits of softInputMode do not matter.
    assertEquals(SOFT_INPUT_ADJUST_NOTHING, softInputMode & SOFT_INPUT_MASK_ADJUST);
  }

  @Test
  public void launchScreenHidesByItselfAfterEightSeconds() {
    // 7.8 s and then 0.2 s more bracket the 8 s mark: still shown just before it, hidden exactly
    // at it.
    host.idle(7_800);
    assertEquals("shown", host.launchScreen());
    host.idle(200);
    assertEquals("hidden", host.launchScreen());
  }

  @Test
  public void customSplashHideWaitsUntil640MsAfterShowing() throws Exception {
    // The call resolves at once while the hide is deferred: shown at 600 ms, gone by 850 ms, which
    // is past 640 ms.
    assertEquals("resolved {}", call("CustomSplash", "hide", "{}"));
    host.idle(600);
    assertEquals("shown", host.launchScreen());
    host.idle(250);
    assertEquals("hidden", host.launchScreen());
  }

  @Test
  public void resumeRefreshesWebViewAndBlinksOnlyAfter15Seconds() {
    WebView webView = activity.getBridge().getWebView();
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    host.controller.pause();
    // 14 s of pause stays under the 15 s threshold, so the first task after resume only
    // invalidates the WebView, which stays visible.
    host.idle(14_000);
    shadowOf(webView).clearWasInvalidated();
    host.controller.resume();
    // runOneTask runs only the first posted task, so the state right after resume is seen before
    // any later post runs.
    looper.runOneTask();
    assertTrue(shadowOf(webView).wasInvalidated());
    assertEquals(View.VISIBLE, webView.getVisibility());

    host.controller.pause();
    host.idle(15_000);
    host.controller.resume();
    looper.runOneTask();
    // At 15 s the first task hides the WebView; looper.idle() then runs the later task that shows
    // it again.
    assertEquals(View.INVISIBLE, webView.getVisibility());
    looper.idle();
    assertEquals(View.VISIBLE, webView.getVisibility());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void saveImageWritesGivenPngAndRejectsMissingOrBadBase64() throws Exception {
    String base64 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mP4z8AAAAMBAQD3A0FDAAAAAElFTkSuQmCC";
    assertEquals("resolved {}", call("MediaStore", "saveImage", "{base64:'" + base64 + "'}"));
    Bitmap saved = BitmapFactory.decodeStream(activity.getContentResolver()
      .openInputStream(Uri.parse("content://media/external/images/media/1")));
    assertEquals(Color.RED, saved.getPixel(0, 0));

    assertEquals("rejected Base64 data is required", call("MediaStore", "saveImage", "{}"));
    // 'A' is not a valid Base64 length, so only the message prefix is fixed; 'AAAA' is valid
    // Base64 but its bytes are no image.
    assertTrue(call("MediaStore", "saveImage", "{base64:'A'}").startsWith("rejected Failed to save image"));
    assertEquals("rejected Failed to save image: not an image", call("MediaStore", "saveImage", "{base64:'AAAA'}"));
    // Only the valid save reached the content resolver; the three bad inputs fail before any
    // insert.
    assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
  }

  @Test
  public void installOpensInstallerOnApkAndRejectsMissingPathOrFile() throws Exception {
    File apk = new File(activity.getFilesDir(), "update.apk");
    Files.write(apk.toPath(), new byte[] {1, 2, 3});
    // The absolute path goes unescaped into the JSON text, which parses only while the path
    // contains no quote.
    assertEquals("resolved {}", call("ApkInstaller", "install", "{path:'" + apk + "'}"));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("application/vnd.android.package-archive", intent.getType());
    // Reading through the intent's content URI proves that the URI maps back to the very file
    // written above.
    byte[] read = activity.getContentResolver().openInputStream(intent.getData()).readAllBytes();
    assertArrayEquals(new byte[] {1, 2, 3}, read);

    assertEquals("rejected APK path is required", call("ApkInstaller", "install", "{}"));
    // The appended x names a sibling file that does not exist.
    assertTrue(call("ApkInstaller", "install", "{path:'" + apk + "x'}").startsWith("rejected APK file not found"));
  }

  @Test
  public void startResolvesRunningWithOngoingNotification() throws Exception {
    // The answer is compared as text, so key order counts; Android's JSONObject keeps insertion
    // order.
    assertEquals("resolved {\"running\":true,\"notificationsEnabled\":true}",
      service("start", "{title:'Rendering',body:'Step 1'}"));
    assertEquals("Rendering|Step 1", notification(true));
  }

  @Test
  public void updateStartsServiceWhenNoneRunsThenSwitchesNotificationToPausedTexts() throws Exception {
    // No service ran when update came, so running is false; the service it starts gets only a
    // title, so the body is the default.
    assertEquals("resolved {\"running\":false,\"updated\":true}", service("update", "{title:'Queued'}"));
    assertEquals("Queued|" + activity.getString(R.string.generation_notification_body), notification(true));
    // Now a service runs, so update switches its notification, and paused with no texts shows both
    // paused defaults.
    assertEquals("resolved {\"running\":true,\"updated\":true}", service("update", "{paused:true}"));
    assertEquals(activity.getString(R.string.generation_paused_notification_title) + "|"
      + activity.getString(R.string.generation_paused_notification_body), notification(true));
  }

  @Test
  public void stopStopsService() throws Exception {
    service("start", "{}");
    assertEquals("resolved {\"running\":false,\"stopped\":true}", service("stop", "{}"));
    // Destroying the service removes its ongoing notification, so none is left.
    assertEquals(null, notification(true));
  }

  @Test
  public void completeStopsServiceAndPostsCompletionNotification() throws Exception {
    service("start", "{}");
    assertEquals("resolved {\"running\":false,\"notified\":true,\"notificationsEnabled\":true}",
      service("complete", "{body:'Done'}"));
    // The title falls back to its default while the given body is kept; notification(false) finds
    // it because it is not ongoing.
    assertEquals(activity.getString(R.string.generation_completed_notification_title) + "|Done",
      notification(false));
  }

  @Test
  public void completeWithNotificationsOffReportsNotNotified() throws Exception {
    // With notifications off, no completion notice is posted and notified is false.
    shadowOf(notifications).setNotificationsEnabled(false);
    assertEquals("resolved {\"running\":false,\"notified\":false,\"notificationsEnabled\":false}",
      service("complete", "{}"));
  }

  @Test
  public void checkNotificationsEnabledFollowsSetting() throws Exception {
    shadowOf(notifications).setNotificationsEnabled(false);
    assertEquals("resolved {\"enabled\":false}", service("checkNotificationsEnabled", "{}"));
  }
}
