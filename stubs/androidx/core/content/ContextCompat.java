// Replacement for androidx.core's ContextCompat (no registry here serves androidx): hands on to
// the Android framework.
package androidx.core.content;

import android.content.Context;
import android.content.Intent;

public final class ContextCompat {
  private ContextCompat() {}

  /**
   * No pre-26 startService fallback, unlike androidx.
   */
  public static void startForegroundService(Context context, Intent intent) {
    context.startForegroundService(intent);
  }
}
