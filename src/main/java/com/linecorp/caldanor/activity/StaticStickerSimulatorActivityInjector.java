/*
 * StaticStickerSimulatorHiltActivity casts its component to this to inject the activity.
 */
package com.linecorp.caldanor.activity;

public interface StaticStickerSimulatorActivityInjector {
  void inject(StaticStickerSimulatorActivity activity);
}
