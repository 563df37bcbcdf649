package fragment;

import caldanor.fragment.MultipleStickerDetailFragment;

/**
 * HiltMultipleStickerDetailFragment casts its component to this type and calls inject once.
 */
public interface MultipleStickerDetailFragmentInjector {
    void inject(MultipleStickerDetailFragment item);
}
