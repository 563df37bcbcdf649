/*
 * Reads an optional EncodeInfo extra from the launching intent and shows it through a chain of
 * composables: the app theme, then a full-size surface, then the content. With an EncodeInfo it
 * shows a result card for that info. Without one it shows ApngEncodeResultScreen, which is the
 * only place the activity's tempFileManager is read. Because tempFileManager is lateinit, it must
 * be assigned before that branch composes, or reading it throws
 * UninitializedPropertyAccessException.
 */
package com.linecorp.caldanor.animatedsticker.activity

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import bratevo.ui.ApngEncodeResultCard
import bratevo.ui.ApngEncodeResultScreen
import com.linecorp.caldanor.animatedsticker.model.EncodeInfo
import resources.R
import app.sticker.tempfile.TempFileManager
import ui.theme.AppTheme

class ApngEncoderTestActivity : InjectableStickerActivity() {

    lateinit var tempFileManager: TempFileManager

    /**
     * The suppression covers the untyped getParcelableExtra overload, which is used below API 33.
     */
    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val key = "KEY_ENCODE_INFO"
        // The typed getParcelableExtra(key, Class) exists only from API 33. On older versions the
        // untyped call is cast with as?, so an extra of the wrong type gives null instead of
        // throwing.
        val encodeInfo: EncodeInfo? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra<Parcelable>(key) as? EncodeInfo
        } else {
            intent.getParcelableExtra(key, EncodeInfo::class.java)
        }

        setContent {
            AppContent(activity = this, encodeInfo = encodeInfo)
        }
    }

    companion object {
        @Composable
        private fun AppContent(
            activity: ApngEncoderTestActivity,
            encodeInfo: EncodeInfo?
        ) {
            AppTheme {
                SurfaceContent(
                    activity = activity,
                    encodeInfo = encodeInfo
                )
            }
        }

        @Composable
        private fun SurfaceContent(
            activity: ApngEncoderTestActivity,
            encodeInfo: EncodeInfo?
        ) {
            Surface(
                modifier = Modifier.fillMaxSize()
            ) {
                EncodedImageContent(
                    activity = activity,
                    encodeInfo = encodeInfo
                )
            }
        }

        @Composable
        private fun EncodedImageContent(
            activity: ApngEncoderTestActivity,
            encodeInfo: EncodeInfo?
        ) {
            // A null here means the extra was missing or failed the cast, and either case selects
            // the screen branch.
            if (encodeInfo != null) {
                ApngEncodeResultCard(
                    modifier = Modifier.padding(top = 12.dp),
                    title = stringResource(R.string.encode_result_title),
                    info = encodeInfo
                )
            } else {
                ApngEncodeResultScreen(
                    tempFileManager = activity.tempFileManager,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}
