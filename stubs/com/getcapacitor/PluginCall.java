// Stand-in for Capacitor's PluginCall: one call of the web layer, its options and the listener
// that gets its answer.
package com.getcapacitor;

public class PluginCall {
  /** Gets the call's answer: the result when resolved, else the rejection message. */
  public interface Listener {
    void answer(JSObject result, String rejection);
  }

  private final JSObject options;
  private final Listener listener;

  public PluginCall(JSObject options, Listener listener) {
    this.options = options;
    this.listener = listener;
  }

  public String getString(String key) {
    return getString(key, null);
  }

  public String getString(String key, String defaultValue) {
    Object value = options.opt(key);
    return value instanceof String ? (String) value : defaultValue;
  }

  public Boolean getBoolean(String key, Boolean defaultValue) {
    Object value = options.opt(key);
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject result) {
    listener.answer(result, null);
  }

  public void reject(String message) {
    listener.answer(null, message);
  }

  public void reject(String message, Exception exception) {
    // Drops the exception, which Capacitor's PluginCall logs with the rejection.
    reject(message);
  }
}
