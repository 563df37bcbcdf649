package fragment;

import caldanor.fragment.MainStickerSelectingFragment;

/**
 * HiltMainStickerSelectingFragment casts its component to this type and calls inject once.
 */
public interface MainStickerSelectingFragmentInjector {
    void inject(MainStickerSelectingFragment item);
}
