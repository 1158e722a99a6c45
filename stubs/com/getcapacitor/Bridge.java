// Stand-in for Capacitor's Bridge: holds the WebView and one instance of each registered plugin,
// and hands the web layer's calls to them.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
  private final WebView webView;
  private final Map<String, Plugin> plugins = new HashMap<>();

  Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
    this.webView = webView;
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      try {
        Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        plugin.activity = activity;
        plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
      }
    }
  }

  public WebView getWebView() {
    return webView;
  }

  /** The web layer's way in: calls the @PluginMethod methodName of the plugin named pluginId. */
  public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
    Plugin plugin = plugins.get(pluginId);
    try {
      Method method = plugin == null ? null : plugin.getClass().getMethod(methodName, PluginCall.class);
      if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
        throw new NoSuchMethodException();
      }
      // Runs synchronously on the caller's thread, where Capacitor posts plugin calls to its own
      // handler thread.
      method.invoke(plugin, call);
    } catch (InvocationTargetException e) {
      call.reject(String.valueOf(e.getCause()));
    } catch (ReflectiveOperationException e) {
      call.reject(pluginId + "." + methodName + " is not implemented");
    }
  }
}
