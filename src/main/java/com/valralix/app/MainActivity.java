/*
 * Hosts the web bridge, registers the app's plugins and lays a native splash over the content
 * until it is hidden. The splash hides after 8 s, or sooner through hideSplashScreen, which other
 * code can call; it stays at least 640 ms and then fades its brand block for 160 ms before the
 * whole overlay is removed. splashView, splashShownAtMs and splashHideStarted are shared by show,
 * hide and remove, and one hideRunnable on the main handler carries every pending hide. On resume
 * after a pause, the WebView is redrawn, with a brief visibility blink when the app was away 15 s
 * or longer.
 */
package com.valralix.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  /**
   * Time away, in elapsedRealtime milliseconds, at or above which resume adds the visibility
   * blink.
   */
  private static final long SURFACE_RECREATE_THRESHOLD_MS = 15_000L;
  private static final long SPLASH_AUTO_HIDE_DELAY_MS = 8_000L;
  private static final long SPLASH_MIN_SHOW_BEFORE_FADE_MS = 640L;
  private static final long SPLASH_BRAND_FADE_DURATION_MS = 160L;

  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * One fixed instance, so each removeCallbacks cancels whichever auto-hide or minimum-time retry
   * is pending.
   */
  private final Runnable hideRunnable = this::hideSplashScreen;

  private View splashView;
  private View splashBrandContainer;
  /**
   * -1 means no splash is showing; hideSplashScreen treats any value of 0 or less as already past
   * the minimum time.
   */
  private long splashShownAtMs = -1L;
  private boolean splashHideStarted = false;
  /**
   * -1 until onPause; a resume without a prior pause, such as the first one after onCreate, skips
   * the refresh.
   */
  private long backgroundedAtMs = -1L;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Plugins must be registered before super.onCreate, which builds the bridge with the plugins
    // known at that point.
    registerPlugin(MediaStorePlugin.class);
    registerPlugin(ApkInstallerPlugin.class);
    registerPlugin(CustomSplashPlugin.class);
    registerPlugin(GenerationForegroundServicePlugin.class);
    super.onCreate(savedInstanceState);
    // The soft keyboard neither resizes nor pans the window.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    showSplashScreen();
  }

  @Override
  public void onPause() {
    super.onPause();
    backgroundedAtMs = SystemClock.elapsedRealtime();
  }

  @Override
  public void onResume() {
    super.onResume();
    // elapsedRealtime counts from boot and is positive, so any positive value means onPause ran.
    boolean wasBackgrounded = backgroundedAtMs > 0;
    long backgroundDurationMs = wasBackgrounded
      ? SystemClock.elapsedRealtime() - backgroundedAtMs
      : 0L;
    // Cleared before use, so a second onResume with no pause in between does nothing.
    backgroundedAtMs = -1L;
    if (!wasBackgrounded) {
      return;
    }
    // Example: away 20 000 ms gives 20 000 ≥ 15 000, a hard refresh; away 5 000 ms gives only
    // invalidate and requestLayout.
    boolean hardRefresh = backgroundDurationMs >= SURFACE_RECREATE_THRESHOLD_MS;
    refreshWebViewSurface(hardRefresh);
  }

  private void refreshWebViewSurface(boolean hardRefresh) {
    if (getBridge() == null) {
      return;
    }
    WebView webView = getBridge().getWebView();
    if (webView == null) {
      return;
    }

    // Posted so the redraw runs on the view's thread after work already queued there; any
    // Throwable inside is swallowed.
    webView.post(() -> {
      try {
        webView.invalidate();
        webView.requestLayout();
        // Only for long background resumes: force a surface refresh
        // with a very brief visibility blink.
        if (hardRefresh) {
          webView.setVisibility(View.INVISIBLE);
          // The second post keeps the view INVISIBLE at least until the next message, which forces
          // the surface to redraw when it becomes visible again.
          webView.post(() -> {
            webView.setVisibility(View.VISIBLE);
            webView.invalidate();
          });
        }
      } catch (Throwable ignored) {
        // no-op
      }
    });
  }

  @Override
  public void onDestroy() {
    // Drops any pending hide so it cannot run after the activity is destroyed.
    handler.removeCallbacks(hideRunnable);
    super.onDestroy();
  }

  private void showSplashScreen() {
    handler.removeCallbacks(hideRunnable);
    // A splash still attached is reused: its animations are cancelled, its alpha and scale reset,
    // and its timer restarted instead of adding a second overlay.
    if (splashView != null && splashView.getParent() != null) {
      splashView.animate().cancel();
      splashView.setAlpha(1f);
      splashView.setScaleX(1f);
      splashView.setScaleY(1f);
      if (splashBrandContainer != null) {
        splashBrandContainer.animate().cancel();
        splashBrandContainer.setAlpha(1f);
        splashBrandContainer.setScaleX(1f);
        splashBrandContainer.setScaleY(1f);
        splashBrandContainer.setVisibility(View.VISIBLE);
      }

      splashShownAtMs = SystemClock.elapsedRealtime();
      splashHideStarted = false;
      handler.postDelayed(hideRunnable, SPLASH_AUTO_HIDE_DELAY_MS);
      return;
    }

    // Inflated with no parent and added through addContentView, so it sits above the bridge's
    // WebView.
    splashView = getLayoutInflater().inflate(R.layout.launch_screen, null);
    splashBrandContainer = splashView.findViewById(R.id.launch_brand_container);

    // Add to window
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    );
    addContentView(splashView, layoutParams);

    splashView.setAlpha(1f);
    splashView.setScaleX(1f);
    splashView.setScaleY(1f);
    splashShownAtMs = SystemClock.elapsedRealtime();
    splashHideStarted = false;
    handler.postDelayed(hideRunnable, SPLASH_AUTO_HIDE_DELAY_MS);
  }

  public void hideSplashScreen() {
    // Cancels any pending hide first, so direct calls and timer calls do not queue more than one
    // hide.
    handler.removeCallbacks(hideRunnable);
    runOnUiThread(() -> {
      if (splashView == null || splashView.getParent() == null) {
        return;
      }

      // Example: shown 200 ms ago gives 200 < 640, so a retry is posted in 440 ms; an unset time
      // counts as 640 and proceeds.
      long elapsedMs = splashShownAtMs > 0
        ? SystemClock.elapsedRealtime() - splashShownAtMs
        : SPLASH_MIN_SHOW_BEFORE_FADE_MS;
      if (elapsedMs < SPLASH_MIN_SHOW_BEFORE_FADE_MS) {
        handler.postDelayed(hideRunnable, SPLASH_MIN_SHOW_BEFORE_FADE_MS - elapsedMs);
        return;
      }

      // Guards against repeated calls while the fade is already running.
      if (splashHideStarted) {
        return;
      }
      splashHideStarted = true;

      if (splashBrandContainer == null) {
        removeSplashView();
        return;
      }

      // Only the brand block fades and shrinks to 0.96; the end action then removes the whole
      // splash view at once.
      splashBrandContainer.animate().cancel();
      splashBrandContainer
        .animate()
        .alpha(0f)
        .scaleX(0.96f)
        .scaleY(0.96f)
        .setDuration(SPLASH_BRAND_FADE_DURATION_MS)
        .setInterpolator(new PathInterpolator(0.33f, 0f, 0.2f, 1f))
        .withLayer()
        .withEndAction(this::removeSplashView)
        .start();
    });
  }

  /**
   * Resets every splash field, so the next showSplashScreen inflates a fresh layout and hide calls
   * before that return early.
   */
  private void removeSplashView() {
    if (splashView != null) {
      splashView.animate().cancel();
      if (splashView.getParent() instanceof ViewGroup) {
        ((ViewGroup) splashView.getParent()).removeView(splashView);
      }
    }
    splashView = null;
    splashBrandContainer = null;
    splashShownAtMs = -1L;
    splashHideStarted = false;
  }
}
