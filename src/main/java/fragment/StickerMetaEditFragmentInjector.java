/*
 * Declares the single inject method, which takes a StickerMetaEditFragment.
 */
package fragment;

import caldanor.fragment.StickerMetaEditFragment;

public interface StickerMetaEditFragmentInjector {
    void inject(StickerMetaEditFragment item);
}
