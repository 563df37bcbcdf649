package fragment;

import caldanor.fragment.PackageMainStickerSelectingFragment;

/**
 * HiltPackageMainStickerSelectingFragment casts its component to this type and injects the fragment once.
 */
public interface PackageMainStickerSelectingFragmentInjector {
    void inject(PackageMainStickerSelectingFragment item);
}
