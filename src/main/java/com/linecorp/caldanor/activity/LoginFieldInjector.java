/*
 * Static setters for a LoginActivity, each storing one given dependency into one field: an account
 * manager, an app event bus, a general data manager and a LanGateway. Each writes a different
 * field, so the calls are independent of one another.
 */
package com.linecorp.caldanor.activity;

import app.lifecycle.GeneralDataManager;

import app.eventbus.AppEventBus;

import app.imageutil.LanGateway;

import app.text.source.AccountManager;

public final class LoginFieldInjector {
  public static void injectUserField(LoginActivity instance, AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectSettingsField(LoginActivity instance, AppEventBus appEventBus) {
    instance.appEventBus = appEventBus;
  }

  public static void injectRepositoryField(LoginActivity instance,
      GeneralDataManager generalDataManager) {
    instance.generalDataManager = generalDataManager;
  }

  public static void injectLanUtilField(LoginActivity instance, LanGateway lanUtil) {
    instance.lanUtil = lanUtil;
  }
}
