package fragment;

import caldanor.fragment.MoveStickerFragment;

/**
 * HiltMoveStickerFragment casts its component to this type and calls inject once.
 */
public interface MoveStickerFragmentInjector {
    void inject(MoveStickerFragment item);
}
