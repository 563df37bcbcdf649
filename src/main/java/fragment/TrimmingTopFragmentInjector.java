/*
 * Declares the single inject method, which takes a TrimmingTopFragment.
 */
package fragment;

import caldanor.fragment.TrimmingTopFragment;

public interface TrimmingTopFragmentInjector {
    void inject(TrimmingTopFragment item);
}
