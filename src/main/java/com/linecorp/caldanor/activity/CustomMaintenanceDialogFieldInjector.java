/*
 * Stateless helper whose one static method stores a LanGateway into a
 * CustomMaintenanceDialogActivity's lanUtil field.
 */
package com.linecorp.caldanor.activity;

import app.imageutil.LanGateway;

public final class CustomMaintenanceDialogFieldInjector {
  public static void injectUserField(CustomMaintenanceDialogActivity instance,
      LanGateway lanUtil) {
    instance.lanUtil = lanUtil;
  }
}
