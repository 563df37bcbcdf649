package fragment;

import caldanor.fragment.PortraitRightsFragment;

/**
 * HiltPortraitRightsFragment casts its component to this type and injects the fragment once.
 */
public interface PortraitRightsFragmentInjector {
    void inject(PortraitRightsFragment item);
}
