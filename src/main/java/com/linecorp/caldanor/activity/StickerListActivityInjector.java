/*
 * StickerListHiltActivity casts its component to this to inject a StickerListActivity.
 */
package com.linecorp.caldanor.activity;

public interface StickerListActivityInjector {
  void inject(StickerListActivity activity);
}
