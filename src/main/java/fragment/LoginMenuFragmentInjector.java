/*
 * Declares the single inject method, which takes a LoginMenuFragment.
 */
package fragment;

import caldanor.fragment.LoginMenuFragment;

public interface LoginMenuFragmentInjector {
    void inject(LoginMenuFragment item);
}
