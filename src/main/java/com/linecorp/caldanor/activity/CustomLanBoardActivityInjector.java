/*
 * CustomLanBoardHiltActivity casts its component to this to inject a CustomLanBoardActivity.
 */
package com.linecorp.caldanor.activity;

public interface CustomLanBoardActivityInjector {
  void inject(CustomLanBoardActivity activity);
}
