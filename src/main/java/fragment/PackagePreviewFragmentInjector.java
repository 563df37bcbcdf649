/*
 * HiltPackagePreviewFragment casts its component to this type and passes itself to inject.
 */
package fragment;

import caldanor.fragment.PackagePreviewFragment;

public interface PackagePreviewFragmentInjector {
    void inject(PackagePreviewFragment item);
}
