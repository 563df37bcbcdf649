package databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import app.R

/**
 * The views of res/layout/activity_video_frame_extractor.xml, as a view-binding class names them.
 */
class ActivityVideoFrameExtractorBinding private constructor(
    val root: LinearLayout,
    val extractionTimeText: TextView,
    val composeView: ComposeView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityVideoFrameExtractorBinding {
            val root = inflater.inflate(R.layout.activity_video_frame_extractor, null, false) as LinearLayout
            return ActivityVideoFrameExtractorBinding(
                root,
                root.findViewById(R.id.extraction_time_text)!!,
                root.findViewById(R.id.compose_view)!!,
            )
        }
    }
}
