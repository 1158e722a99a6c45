// Stand-in for Capacitor's JSObject: a JSONObject whose put returns it and throws no checked
// exception.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
  public JSObject() {}

  public JSObject(String json) throws JSONException {
    super(json);
  }

  @Override
  public JSObject put(String key, boolean value) {
    try {
      super.put(key, value);
    } catch (JSONException e) {
      // Capacitor's JSObject swallows this; here it throws.
      throw new IllegalArgumentException(e);
    }
    return this;
  }
}
