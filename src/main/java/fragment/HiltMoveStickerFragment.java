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
 * Base for MoveStickerFragment. Because the constructor is package-private, only classes in this
 * package can extend it.
 */
public abstract class HiltMoveStickerFragment extends Fragment implements tu.c_2 {
  private ContextWrapper componentContext;

  private volatile qu.f_2 componentManager;

  private boolean contextInjected = false;

  private final Object componentLock = new Object();

  private boolean injected = false;

  HiltMoveStickerFragment() {
  }

  private void initContext() {
    // Created once and kept for the fragment's lifetime, including across later attaches.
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
    // Detached and never flagged by initContext: no context is built, and null is returned.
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
      // Double-checked locking on componentLock, together with the volatile field, yields one
      // manager per fragment.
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
      // The flag is set before injecting, so repeated attaches, or one that throws, never inject
      // again.
      injected = true;
      ((MoveStickerFragmentInjector) d()).inject((MoveStickerFragment) tu.e_2.a(this));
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
    // Runs before initContext, so the first attach passes. Afterwards it holds only when
    // componentContext maps back to the same activity.
    tu.d_2.c(
        componentContext == null
            || qu.f_2.e(componentContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    inject();
  }
}
