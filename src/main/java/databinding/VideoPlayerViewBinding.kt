package databinding

import android.view.View
import androidx.media3.ui.AspectRatioFrameLayout
import app.R

/**
 * The views of res/layout/video_player_view.xml, as a view-binding class names them.
 */
class VideoPlayerViewBinding private constructor(
    val root: View,
    val videoContainer: AspectRatioFrameLayout,
) {
    companion object {
        fun bind(root: View) = VideoPlayerViewBinding(root, root.findViewById(R.id.video_container)!!)
    }
}
