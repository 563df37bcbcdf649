package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

/**
 * Base for SimpleEditTextFragment, adding one-time injection on top of TextInputFragment.
 */
public abstract class HiltSimpleEditTextFragment extends TextInputFragment implements tu.c_2 {
  private ContextWrapper componentContext;

  private volatile qu.f_2 componentManager;

  private boolean contextInjected = false;

  private final Object componentLock = new Object();

  private boolean injected = false;

  private void initContext() {
    // Built on first use and kept, so later attaches reuse it.
    if (componentContext == null) {
      componentContext = qu.f_2.b(super.getContext(), this);
      contextInjected = mu.a_2.a(super.getContext());
    }
  }

  @Override
  public final Object d() {
    return componentManager().d();
  }

  @Override
  public Context getContext() {
    // Detached and not flagged earlier: return null instead of building a context.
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
      // The recheck under componentLock, with the volatile field, creates only one manager per
      // fragment.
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
      // Set before injecting, so a repeat attach never injects twice, even if this call throws.
      injected = true;
      ((SimpleEditTextFragmentInjector) d()).inject((SimpleEditTextFragment) tu.e_2.a(this));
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
    // Evaluated before initContext, so the first attach passes. Later attaches pass only if
    // componentContext maps back to this activity.
    tu.d_2.c(
        componentContext == null
            || qu.f_2.e(componentContext) == activity,
        "onAttach called multiple times with different Context! "
            + "Hilt Fragments should not be retained.");
    initContext();
    inject();
  }
}
