// Stand-in for Capacitor's @CapacitorPlugin (no registry here serves Capacitor): the name under
// which the web layer calls the plugin.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
  /**
   * Required here, unlike Capacitor's.
   */
  String name();
}
