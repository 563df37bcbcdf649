/*
 * Holds a single composable lambda, built once, that draws the select_bucket_icon drawable for a
 * bucket selection screen. It follows the same skip check and tracing steps as the gallery
 * singletons.
 */
package gallery.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.linecorp.caldanor.gallery.R
import l4.d_2
import n1.o0_2

@Suppress("UNCHECKED_CAST")
internal object SelectBucketSingletons {
    /**
     * Key 1500732987 identifies the lambda. With changed = 2, the masked value is 2, so
     * shouldExecute gets false with flags 0 and may jump to the group end.
     */
    var iconContent: (Composer, Int) -> Unit = composableLambdaInstance(1500732987, false) { composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1500732987, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$SelectBucketScreenKt.lambda\$1500732987.<anonymous> (SelectBucketScreen.kt:74)")
            }
            // The drawable id is passed through d_2.c and the result goes to o0_2.c, matching the
            // gallery icon.
            o0_2.c(d_2.c(R.drawable.select_bucket_icon, composer, 0), null, null, null, null, 0.0f, null, composer, 48, 124)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (Composer, Int) -> Unit
        private set
}
