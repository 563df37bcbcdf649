/*
 * WithdrawalHiltActivity casts its component to this to inject a WithdrawalActivity.
 */
package com.linecorp.caldanor.activity;

public interface WithdrawalActivityInjector {
  void inject(WithdrawalActivity activity);
}
