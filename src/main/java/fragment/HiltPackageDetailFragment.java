/*
 * Serves as the Hilt base class of PackageDetailFragment. During attach it wraps the host context
 * and injects the subclass through PackageDetailFragmentInjector. The generated component is
 * created on first use and then reused, and repeated attach callbacks are absorbed by null checks
 * and a flag. Context, inflater and view-model factory requests are all answered through the
 * wrapper or the component.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;
import caldanor.fragment.PackageDetailFragment;

public abstract class HiltPackageDetailFragment extends Fragment implements GeneratedComponentManagerHolder {
  /**
   * Set from the host context during the first attach and never cleared afterwards. It is returned
   * by getContext and is used by the activity check in onAttach(Activity).
   */
  private ContextWrapper componentContext;

  private volatile FragmentComponentManager componentManager;

  private boolean disableGetContextFix = false;

  private final Object componentLock = new Object();

  private boolean injected = false;

  public HiltPackageDetailFragment() {
  }

  private void initContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Object generatedComponent() {
    // Goes through componentManager, so the manager is created on first use and then shared by
    // every later caller.
    return componentManager().generatedComponent();
  }

  @Override
  public Context getContext() {
    // While detached, the host context is null. With the fix active this branch returns null
    // rather than a wrapper left from an earlier attach.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }

    initContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  protected void inject() {
    // Only the first call injects. The flag flips before the injector runs, so the repeat call
    // from the other onAttach overload is skipped.
    if (!injected) {
      injected = true;
      ((PackageDetailFragmentInjector) generatedComponent()).inject(UnsafeCasts.<PackageDetailFragment>unsafeCast(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    // The framework attach goes first so that super.getContext is non-null when initContext builds
    // the wrapper from it.
    super.onAttach(context);
    initContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Preconditions.checkState(
        componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    inject();
  }
}
