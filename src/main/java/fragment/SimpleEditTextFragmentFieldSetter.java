/*
 * Static setters that each assign one dependency to a SimpleEditTextFragment field.
 */
package fragment;

import caldanor.fragment.SimpleEditTextFragment;

import analytics.AnalyticsTracker;
import com.linecorp.caldanor.model.viewmodel.InputValidationViewModel;

public final class SimpleEditTextFragmentFieldSetter {
    /**
     * Stores the factory itself rather than a built view model; the assigned field must be public
     * because it lives in another package.
     */
    public static void setViewModelFactory(SimpleEditTextFragment item, InputValidationViewModel.InputValidationViewModelFactory dependency) {
        item.inputValidationViewModelFactory = dependency;
    }

    public static void setTrackingUtil(SimpleEditTextFragment item, AnalyticsTracker dependency) {
        item.trackingUtil = dependency;
    }
}
