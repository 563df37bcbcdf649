package com.linecorp.caldanor.activity;

import language.LanguageUtil;

public final class CustomMaintenanceDialogFieldInjector {
  /**
   * Assigns lanUtil directly, and a null argument is stored without complaint.
   */
  public static void injectUserField(CustomMaintenanceDialogActivity instance,
      LanguageUtil lanUtil) {
    instance.lanUtil = lanUtil;
  }
}
