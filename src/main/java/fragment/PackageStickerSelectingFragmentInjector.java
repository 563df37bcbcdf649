/*
 * HiltPackageStickerSelectingFragment casts its component to this type and passes itself to
 * inject.
 */
package fragment;

import caldanor.fragment.PackageStickerSelectingFragment;

public interface PackageStickerSelectingFragmentInjector {
    void inject(PackageStickerSelectingFragment item);
}
