/*
 * Shows one button that opens the system media picker limited to videos and, once a video is
 * chosen, starts another activity with that video's URI in the KEY_VIDEO_URI extra. The
 * KEY_TARGET_SCREEN extra of the intent that started this activity picks the target.
 * VideoFrameExtractorActivity is started when the extra is absent or equals
 * KEY_VIDEO_FRAME_EXTRACTOR, and SamplePlayMovieActivity for any other value.
 */
package com.linecorp.caldanor.video.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Button
import androidx.compose.material3.Text

class VideoPickerActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val context = this@VideoPickerActivity
            val pickMediaLauncher =
                rememberLauncherForActivityResult(
                    ActivityResultContracts.PickVisualMedia(),
                ) { uri ->
                    uri?.let {
                        // Runs only when the picker returned a URI, so cancelling the picker
                        // starts nothing. The target extra is read when a video is picked, not
                        // when the activity is created.
                        val intentTargetScreen =
                            context.intent.getStringExtra(KEY_TARGET_SCREEN) ?: KEY_VIDEO_FRAME_EXTRACTOR
                        val intent =
                            if (intentTargetScreen == KEY_VIDEO_FRAME_EXTRACTOR) {
                                val intent =
                                    Intent(context, VideoFrameExtractorActivity::class.java)
                                intent
                            } else {
                                val intent =
                                    Intent(
                                        context,
                                        SamplePlayMovieActivity::class.java,
                                    )
                                intent
                            }

                        // The receiving activity reads the chosen video's Uri under KEY_VIDEO_URI.
                        intent.putExtra(KEY_VIDEO_URI, it)
                        context.startActivity(intent)
                    }
                }
            Button(onClick = {
                pickMediaLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly),
                )
            }) {
                Text(text = "Select video")
            }
        }
    }

    /**
     * Extra keys shared by callers and the target activities. KEY_VIDEO_FRAME_EXTRACTOR is also
     * the value that selects the frame extractor.
     */
    companion object {
        const val KEY_TARGET_SCREEN = "key_target_screen"
        const val KEY_VIDEO_FRAME_EXTRACTOR = "key_video_frame_extractor"
        const val KEY_VIDEO_URI = "key_video_uri"
    }
}
