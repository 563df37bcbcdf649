package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import mu.a_2;

/**
 * Base for PackageMainStickerSelectingFragment. The package-private constructor keeps every
 * subclass inside this package.
 */
public abstract class HiltPackageMainStickerSelectingFragment extends Fragment implements tu.c_2 {
  private ContextWrapper componentContext;

  private volatile qu.f_2 componentManager;

  private boolean contextInjected = false;

  private final Object componentLock = new Object();

  private boolean injected = false;

  HiltPackageMainStickerSelectingFragment() {
  }

  private void initContext() {
    // Created only once. Later attaches keep using this wrapper.
    if (componentContext == null) {
      componentContext = qu.f_2.b(super.getContext(), this);
      contextInjected = a_2.a(super.getContext());
    }
  }

  @Override
  public final Object d() {
    return componentManager().d();
  }

  @Override
  public Context getContext() {
    // If detached and never flagged, no context is built and null is returned.
    if (super.getContext() == null && !contextInjected) {
      return null;
    }

    initContext();
    return componentContext;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return pu.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  public final qu.f_2 componentManager() {
    if (componentManager == null) {
      // Double-checked locking with the volatile field guarantees a single manager per fragment
      // instance.
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected qu.f_2 createComponentManager() {
    return new qu.f_2(this);
  }

  protected void inject() {
    if (!injected) {
      // The flag goes up before the call, so a repeated attach, or one that threw, never injects
      // again.
      injected = true;
      ((PackageMainStickerSelectingFragmentInjector) d()).inject((PackageMainStickerSelectingFragment) tu.e_2.a(this));
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(qu.f_2.c(inflater, this));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Checked before initContext, so the first attach always passes. Afterwards componentContext
    // must map back to this same activity.
    tu.d_2.c(
        componentContext == null
            || qu.f_2.e(componentContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    inject();
  }
}
