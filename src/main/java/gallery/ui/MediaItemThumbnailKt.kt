package gallery.ui

import android.content.Context
import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import coil.compose.f_2
import ib.c_2
import ib.u_2
import o3.h0
import app.mediapicker.MediaModels

/**
 * Opt-in is needed because this function drives the Composer restart-group calls directly.
 */
@OptIn(InternalComposeApi::class)
fun mediaItemThumbnail(mediaItem: MediaModels.MediaItem?, modifier: Modifier?, composer: Composer, changed: Int, changed1: Int) {
    var changed2 = changed
    var modifier: Modifier? = modifier
    val composer1 = composer.startRestartGroup(-590301307)
    // Bits 1-2 of changed describe mediaItem. When they are 0, the function compares itself: 4
    // means changed and 2 means same. Bit 8 selects changedInstance over changed.
    if ((changed and 6) == 0) {
        changed2 = (if (if ((changed and 8) == 0) composer1.changed(mediaItem) else composer1.changedInstance(mediaItem)) 4 else 2) or changed
    }
    // Bit 2 of changed1 means no modifier was passed. Setting 48 marks it as static, so it never
    // forces a run.
    val i = changed1 and 2
    if (i != 0) {
        changed2 = changed2 or 48
    } else if ((changed and 48) == 0) {
        changed2 = changed2 or (if (composer1.changed(modifier)) 32 else 16)
    }
    // With 19, the body is skipped only for 18: mediaItem is the same, the modifier is same or
    // static, and bit 0 is clear.
    if (!composer1.shouldExecute((changed2 and 19) != 18, changed2 and 1)) {
        composer1.skipToGroupEnd()
    } else {
        // The default Modifier is applied only after the skip check, so a skipped call keeps the
        // original argument.
        if (i != 0) {
            modifier = Modifier
        }
        if (isTraceInProgress()) {
            traceEventStart(-590301307, changed2, -1, "com.linecorp.caldanor.gallery.ui.MediaItemThumbnail (MediaItemThumbnail.kt:24)")
        }
        val context: Context = composer1.consume(LocalContext)
        val requestBuilder = qb.h_2.a_2(context).g(mediaItem?.contentUri)
        // A null mediaItem goes to the else branch, and a null contentUri is passed on.
        if (mediaItem is MediaModels.MediaItem.VideoItem) {
            requestBuilder.h(u_2.b_2())
            requestBuilder.j(s10.f1.a())
        } else {
            requestBuilder.h(c_2.c_3(0, null, 3, null))
        }
        val request = requestBuilder.f(true).c()
        // A plain color stands in for the image in the layout preview
        val colorPainter = if (composer1.consume(LocalInspectionMode)) ColorPainter(h0.b.j()) else null
        f_2.a(request, null, e0_2.f(modifier, 0.0f, 1, null), colorPainter, null, null, null, null, null, null, e4.h_2.a.a(), 0.0f, null, 0, false, null, composer1, 48, 6, 64496)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
    // This captures the resolved value, so a restart reuses Modifier instead of re-applying the
    // default.
    val modifier2 = modifier
    // A null scope means nothing here can trigger a restart, so no restart lambda is registered.
    val scope = composer1.endRestartGroup()
    if (scope != null) {
        scope.updateScope { composer2: Composer, changed3: Int ->
            restartMediaItemThumbnail(mediaItem, modifier2, changed, changed1, composer2, changed3)
        }
    }
}

private fun restartMediaItemThumbnail(mediaItem: MediaModels.MediaItem?, modifier: Modifier?, changed: Int, changed1: Int, composer: Composer, changed3: Int): Unit {
    // Setting bit 0 forces the restarted call to run. For example, changed = 0 becomes 1.
    mediaItemThumbnail(mediaItem, modifier, composer, updateChangedFlags(changed or 1), changed1)
    return Unit
}
