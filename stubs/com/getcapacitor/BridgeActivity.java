// Stand-in for Capacitor's BridgeActivity: shows a WebView as its content and builds the Bridge
// with the plugins registered before onCreate.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
  private Bridge bridge;

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    pluginClasses.add(pluginClass);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Stays blank here, whereas Capacitor's BridgeActivity loads the web app into it.
    WebView webView = new WebView(this);
    setContentView(webView);
    bridge = new Bridge(this, webView, pluginClasses);
  }

  public Bridge getBridge() {
    return bridge;
  }
}
