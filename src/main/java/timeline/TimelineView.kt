/*
 * Lays out the debug player's controls: a trim slider over the thumbnails, then a row with a play
 * or pause button and a loop checkbox. The button and checkbox only report taps upward, so
 * playingState must change in the caller for the label to change.
 */
package timeline

import android.util.Size
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import durationpicker.VideoTrimSlider
import durationpicker.VideoTrimSliderConfig as VideoSpec
import thumbnail.ThumbnailFrame

/**
 * The debug player's timeline: the video's thumbnails with the playing range over them, a play or
 * pause button (by [playingState]) and a loop switch. [onPlayingFpsChanged] is not called: the player
 * keeps the video's own rate.
 */
@Composable
fun TimelineView(
    thumbnailsStateList: SnapshotStateList<ThumbnailFrame>,
    duration: Long,
    playingState: Boolean,
    onPlayingFpsChanged: (Int) -> Unit,
    onPlayingRangeChanged: (com.linecorp.caldanor.video.model.TimeRange) -> Unit,
    currentTime: () -> Long,
    onLoopPlayRequested: (Boolean) -> Unit,
    onPlayRequested: (Boolean) -> Unit,
    videoSpec: VideoSpec,
    onRequestThumbnails: (Int, Int, Size) -> Unit,
) {
    Column {
        // The slider's longest range is the shorter of the video and the spec's maximum; for
        // example, a duration of 90_000_000 with maxDurationUs 60_000_000 gives 60_000_000.
        VideoTrimSlider(
            thumbnailsStateList, duration, onPlayingRangeChanged, onRequestThumbnails, currentTime,
            minOf(duration, videoSpec.maxDurationUs), Modifier.fillMaxWidth().height(72.dp), videoSpec,
        )
        Row {
            // Passes the state at the moment of the tap, so true comes with a tap on Pause and
            // false with a tap on Play.
            Button(onClick = { onPlayRequested(playingState) }) { Text(if (playingState) "Pause" else "Play") }
            // The checkbox keeps its own state across recompositions and starts checked, and
            // onLoopPlayRequested is not called for that starting value.
            var loop by remember { mutableStateOf(true) }
            Checkbox(checked = loop, onCheckedChange = { loop = it; onLoopPlayRequested(it) })
            Text("Loop")
        }
    }
}
