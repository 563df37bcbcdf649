/*
 * Declares the single inject method, which takes a StickerOrderEditingFragment.
 */
package fragment;

import caldanor.fragment.StickerOrderEditingFragment;

public interface StickerOrderEditingFragmentInjector {
    void inject(StickerOrderEditingFragment item);
}
