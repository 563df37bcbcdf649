/*
 * HiltSimpleEditTextFragment casts its component to this type and passes itself to inject.
 */
package fragment;

import caldanor.fragment.SimpleEditTextFragment;

public interface SimpleEditTextFragmentInjector {
    void inject(SimpleEditTextFragment item);
}
