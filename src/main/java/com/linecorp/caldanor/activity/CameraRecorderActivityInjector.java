/*
 * Declares one inject call; CameraRecorderHiltActivity casts its generated component to this type.
 */
package com.linecorp.caldanor.activity;

public interface CameraRecorderActivityInjector {
  void inject(CameraRecorderActivity activity);
}
