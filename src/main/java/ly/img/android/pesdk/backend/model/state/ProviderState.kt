package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * Helper state that allows to observe other states.
 * */
open class ProviderState : ImglyState() {
  private val listeners = ListenerSet()

  /**
   * Subscribe a listener for state changes.
   *
   * Note: They might be weak references, so the listener might get released.
   */
  fun addListener(listener: Listener) {
    // Callers must keep their own reference to the listener, because the set may hold it weakly
    // and let it be collected.
    listeners.addCallback(listener)
  }

  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }

  /**
   * Marker type with no methods.
   */
  interface Listener

  protected class ListenerSet : WeakCallSet<Listener>()

  companion object

}
