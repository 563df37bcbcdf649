/*
 * Hosts a GpuPlayerView that fills this FrameLayout and shows the controller's player. Filter
 * selection, cancellation and the applied-filter list are forwarded to that view, and release
 * shuts down both the controller and the view.
 */
package videoplayer

import android.annotation.SuppressLint
import android.view.Gravity
import android.widget.FrameLayout
import com.linecorp.caldanor.filter.core.Filter
import filter.FilterCategory
import filter.FilterListener
import nortarex.GpuPlayerView

/**
 * ビデオのプレイヤー
 * @param videoPlayerController プレイヤーコントローラー
 */
@SuppressLint("ViewConstructor")
class VideoPlayerView(
    val videoPlayerController: VideoPlayerController
) : FrameLayout(videoPlayerController.context), FilterListener {

    /**
     * Assigned in init by setupPlayerView, so every other member can use it.
     */
    private lateinit var gpuPlayerView: GpuPlayerView

    init {
        setupPlayerView()
    }

    private fun setupPlayerView() {
        gpuPlayerView = GpuPlayerView(context).apply {
            val lp = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            lp.gravity = Gravity.CENTER
            this@VideoPlayerView.addView(this, lp)
        }
        // The GPU view shows the same player instance the controller plays, seeks and pauses.
        gpuPlayerView.setPlayer(videoPlayerController.player)
    }

    override fun onFilterSelected(filter: Filter) {
        gpuPlayerView.onFilterSelected(filter)
    }

    override fun onCategorySelected(category: FilterCategory) {
        gpuPlayerView.onCategorySelected(category)
    }

    override fun onCancel() {
        gpuPlayerView.onCancel()
    }

    /**
     * The controller is released too, after which its guarded methods return early, so it cannot
     * be reused with another view.
     */
    fun release() {
        videoPlayerController.release()
        gpuPlayerView.release()
    }

    override val currentAppliedFilters: List<Filter>
        get() = gpuPlayerView.currentAppliedFilters
}
