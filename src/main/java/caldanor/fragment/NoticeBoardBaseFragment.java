/*
 * Injects itself once, on first attach, by casting its component to CustomLanBoardFragmentInjector
 * and itself to CustomLanBoardFragment. The component manager is created lazily under a lock.
 */
package caldanor.fragment;

import android.content.Context;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;
import jp.quatenex.common.android.notice.board.NoticeBoardFragment;

/**
 * The notice board fragment, injected through its component once it is attached to its activity.
 */
public abstract class NoticeBoardBaseFragment extends NoticeBoardFragment implements GeneratedComponentManagerHolder {
  private volatile FragmentComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!injected) {
      injected = true;
      ((CustomLanBoardFragmentInjector) generatedComponent()).inject((CustomLanBoardFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public final FragmentComponentManager componentManager() {
    // Double-checked locking: the volatile field lets the unlocked read see a fully built manager,
    // and the second check under the lock keeps a second one from being created.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }
}
