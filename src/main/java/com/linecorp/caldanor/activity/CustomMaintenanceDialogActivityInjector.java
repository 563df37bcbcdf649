/*
 * CustomMaintenanceDialogHiltActivity casts its component to this to inject a
 * CustomMaintenanceDialogActivity.
 */
package com.linecorp.caldanor.activity;

public interface CustomMaintenanceDialogActivityInjector {
  void inject(CustomMaintenanceDialogActivity activity);
}
