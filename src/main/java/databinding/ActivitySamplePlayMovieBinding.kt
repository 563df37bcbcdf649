package databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.compose.ui.platform.ComposeView
import app.R
import com.linecorp.caldanor.video.player.VideoPlayerView

/**
 * The views of res/layout/activity_sample_play_movie.xml, as a view-binding class names them.
 */
class ActivitySamplePlayMovieBinding private constructor(
    val root: LinearLayout,
    internal val videoView: VideoPlayerView,
    val composeView: ComposeView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySamplePlayMovieBinding {
            val root = inflater.inflate(R.layout.activity_sample_play_movie, null, false) as LinearLayout
            return ActivitySamplePlayMovieBinding(root, root.findViewById(R.id.video_view)!!, root.findViewById(R.id.compose_view)!!)
        }
    }
}
