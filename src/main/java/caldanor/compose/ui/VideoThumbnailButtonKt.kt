/*
 * Works as a restartable composable with manual change tracking. First it records in dirty whether
 * videoUri, onClick and modifier changed, and then it either builds the thumbnail or skips. When
 * it runs, it builds a request from the local Context and videoUri and passes it to
 * coil.compose.f_2.a, together with a modifier chain and a placeholder. Finally it registers a
 * restart lambda that calls the function again with the same arguments.
 */
package caldanor.compose.ui

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.e_2
import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import c5.h_2
import ib.u_2
import n1.j_2
import o3.h0
import s10.f1
import thumbnail.ThumbnailIcons

/**
 * 영상 썸네일을 둥근 모서리와 테두리가 있는 버튼으로 그리고, 누르면 [onClick] 을 호출한다.
 */
fun VideoThumbnailButton(
    videoUri: Uri?,
    onClick: () -> Unit,
    modifier: Modifier?,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    var dirty = changed
    val restartComposer = composer.startRestartGroup(1517921832)
    // 인자별 변경 여부를 dirty 플래그에 기록
    if (changed and 6 == 0) {
        // Each argument has its own bit slot: videoUri uses the bits under mask 6 (4 means
        // changed, 2 means same), and onClick uses mask 0x30 (32 or 16).
        dirty = (if (restartComposer.changedInstance(videoUri)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or (if (restartComposer.changedInstance(onClick)) 32 else 16)
    }
    // Bit 4 of defaults means the caller left modifier out. In that case its slot is set to 0x180
    // and not compared, and Modifier is used once the body runs.
    val modifierDefault = defaults and 4
    var currentModifier: Modifier?
    if (modifierDefault != 0) {
        dirty = dirty or 0x180
        currentModifier = modifier
    } else if (changed and 0x180 == 0) {
        currentModifier = modifier
        dirty = dirty or (if (restartComposer.changed(modifier)) 256 else 128)
    } else {
        currentModifier = modifier
    }
    // The mask 0x93 keeps one bit per slot plus bit 0. A value of 146 (2 + 16 + 128) means all
    // three arguments are unchanged, so only then may the body be skipped.
    if (restartComposer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
        if (modifierDefault != 0) {
            currentModifier = Modifier
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1517921832,
                dirty,
                -1,
                "com.example.caldanor.compose.ui.VideoThumbnailButton (VideoThumbnailButton.kt:36)"
            )
        }
        val context: Context = restartComposer.consume(LocalContext)
        val thumbnail = qb.h_2.a_2(context)
            .g(videoUri)
            .h(u_2.b_2())
            .j(f1.a())
            .f(true)
            .c()
        val contentScale = e4.h_2.a.a()
        val placeholderId = ThumbnailIcons.videoPlaceholder
        val placeholder = l4.d_2.c(placeholderId, restartComposer, 0)
        // The placeholder and the error fallback are loaded from the same
        // ThumbnailIcons.videoPlaceholder id.
        val error = l4.d_2.c(placeholderId, restartComposer, 0)
        // The modifier is wrapped from the inside out: size, then shape, then the click handler
        // with onClick, then border width and shape, and finally the overlay colour.
        val sizedModifier = e0_2.r(currentModifier, VIDEO_THUMBNAIL_ICON_SIZE)
        val shape = VIDEO_THUMBNAIL_SHAPE
        coil.compose.f_2.a(
            thumbnail,
            null,
            androidx.compose.foundation.b_2.d(
                j_2.h(
                    e_2.h(l3.g_2.a(sizedModifier, shape), false, null, null, null, onClick, 15, null),
                    VIDEO_THUMBNAIL_BORDER_WIDTH,
                    h0.b.i(),
                    shape
                ),
                VIDEO_THUMBNAIL_OVERLAY_COLOR,
                null,
                2,
                null
            ),
            placeholder,
            error,
            null, null, null, null, null,
            contentScale,
            0.0f,
            null,
            0,
            false,
            null,
            restartComposer,
            48,
            6,
            64480
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    } else {
        restartComposer.skipToGroupEnd()
    }
    val scope = restartComposer.endRestartGroup()
    // endRestartGroup returns null when no restart scope was needed. Otherwise the lambda
    // recomposes with changed or 1 and the same defaults, so a defaulted modifier is replaced
    // again.
    if (scope != null) {
        val restartModifier = currentModifier
        scope.updateScope { nextComposer, _ ->
            VideoThumbnailButton(
                videoUri,
                onClick,
                restartModifier,
                nextComposer,
                updateChangedFlags(changed or 1),
                defaults
            )
        }
    }
}

/**
 * VIDEO_THUMBNAIL_SHAPE is passed to both the shape step and the border step, so the two always
 * match.
 */
private val VIDEO_THUMBNAIL_ICON_SIZE = h_2.k(40)
private val VIDEO_THUMBNAIL_BORDER_WIDTH = h_2.k(2)
private val VIDEO_THUMBNAIL_SHAPE = a2.g_2.c(h_2.k(8))
private val VIDEO_THUMBNAIL_OVERLAY_COLOR = h0.o(h0.b.a(), 0.35f, 0.0f, 0.0f, 0.0f, 14, null)
