// Stand-in for Capacitor's Plugin: the base of the plugins that the Bridge creates for its
// activity.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;

public class Plugin {
  Activity activity;

  public Context getContext() {
    return activity;
  }

  public Activity getActivity() {
    return activity;
  }
}
