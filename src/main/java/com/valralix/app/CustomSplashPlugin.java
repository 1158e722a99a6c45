/*
 * Forwards the web layer's hide request to MainActivity and resolves at once, before the launch
 * screen is actually gone; the cast needs the host activity to be MainActivity.
 */
package com.valralix.app;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Exposed to the web layer as "CustomSplash": lets it hide the launch screen once it is ready.
 */
@CapacitorPlugin(name = "CustomSplash")
public class CustomSplashPlugin extends Plugin {
  @PluginMethod
  public void hide(PluginCall call) {
    ((MainActivity) getActivity()).hideSplashScreen();
    call.resolve();
  }
}
