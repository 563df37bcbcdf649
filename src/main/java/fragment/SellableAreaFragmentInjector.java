package fragment;

import caldanor.fragment.SellableAreaFragment;

/**
 * HiltSellableAreaFragment casts its component to this type and injects the fragment once.
 */
public interface SellableAreaFragmentInjector {
    void inject(SellableAreaFragment item);
}
