/*
 * Tool panel for trimming video: it reads the session's VideoState and TrimSettings, inflates the
 * trim layout and wires a toggle button that plays or pauses the video. The view fields start null
 * and are only looked up in onAttached, so they stay null until the panel is attached. The show
 * and exit animators fade and slide the whole panel. TrimSettings is the single settings class
 * reported for history.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.annotation.Keep
import androidx.annotation.LayoutRes
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.ViewAnimatorListener
import videotrim.R

/**
 * ToolPanel for [Feature.TRIM]
 *
 *
 */
open class VideoTrimToolPanel
/**
 * Constructor
 *
 * @param stateHandler the state handler of the current session
 */
@Keep
constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
  private val videoState: VideoState = stateHandler[VideoState::class.java]
  private val trimSettings: TrimSettings = stateHandler[TrimSettings::class.java]

  private var titleText: TextView? = null
  private var subtitleText: TextView? = null
  private var toggleButton: ToggleButton? = null

  override val layoutResource: Int
    get() {
      return layoutResourceId
    }

  private var trimSlider: TrimSlider? = null

  final override fun feature(): Feature {
    return Feature.TRIM
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>>? {
    return arrayOf(TrimSettings::class.java)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    titleText = panelView.findViewById(R.id.imgly_tool_trim_panel_title)
    subtitleText = panelView.findViewById(R.id.imgly_tool_trim_panel_subtitle)
    trimSlider = panelView.findViewById(R.id.imgly_tool_trim_panel_trim_slider)

    toggleButton = panelView.findViewById(R.id.imgly_tool_trim_panel_toggle_button)
    // The click handler passes this panel to the companion helper, which switches between play and
    // pause on each click.
    toggleButton?.setOnClickListener { v: View -> togglePlayback(this, v) }
  }

  override fun onDetached() {
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animationSet = AnimatorSet()

    // Fades out while sliding down by the panel's own height; for a 200 px tall panel,
    // translationY goes from 0 to 200 over 300 ms.
    animationSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )

    animationSet.addListener(ViewAnimatorListener(panelView))
    animationSet.duration = 300

    return animationSet
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animationSet = AnimatorSet()

    // Mirror of the exit animation: alpha goes from 0 to 1 and translationY from the panel height
    // back to 0.
    animationSet.playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    val stateHandler = stateHandler
    val menuState = stateHandler.getStateModel(UiStateMenu::class)

    animationSet.addListener(ViewAnimatorListener(panelView))
    // No show animation when the trim tool is the current tool
    animationSet.duration = if (menuState.getCurrentToolId() == "imgly_tool_trim") 0L else 300L

    return animationSet
  }

  companion object {
    @LayoutRes
    private val layoutResourceId = R.layout.imgly_panel_tool_trim
    private fun togglePlayback(panel: VideoTrimToolPanel, v: View) {
      // The current playback state is checked on every call, so repeated clicks alternate between
      // pause and play.
      if (panel.videoState.isPlaying()) {
        panel.videoState.pause()
      } else {
        panel.videoState.play()
      }
    }
  }
}
