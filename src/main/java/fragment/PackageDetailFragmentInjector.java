package fragment;

import caldanor.fragment.PackageDetailFragment;

/**
 * HiltPackageDetailFragment casts its component to this type and injects the fragment once.
 */
public interface PackageDetailFragmentInjector {
    void inject(PackageDetailFragment item);
}
