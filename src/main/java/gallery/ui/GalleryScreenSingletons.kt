/*
 * Holds composable lambdas that are built once and kept as singletons for a gallery screen: an
 * icon, two identical button labels, two square shimmer grid cells and a landscape grid of
 * placeholders. Each lambda first asks the composer whether it must run. If not, it skips to its
 * group end. Otherwise it wraps its drawing in trace start and end calls, which fire only while
 * tracing is active. The landscape grid takes its cells from the private shaped shimmer lambda,
 * and the public fields have private setters, so only this object can swap them.
 */
package gallery.ui

import a2.g_2
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.e0_2
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.gallery.R
import l4.d_2
import l4.h_2
import n1.o0_2
import o2.y3_2
import u4.a0_2
import w1.i_2

/**
 * The suppression covers the cast at the end of every initializer, from the
 * composableLambdaInstance result to a plain function type.
 */
@Suppress("UNCHECKED_CAST")
internal object GalleryScreenSingletons {

    /**
     * Key 756260190 identifies this lambda to the runtime, and false marks it untracked. With
     * changed = 2, changed and 3 is 2, so shouldExecute gets false with flags 0 and may allow a
     * skip. With changed = 3 it gets true.
     */
    var iconContent: (Composer, Int) -> Unit = composableLambdaInstance(756260190, false) { composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            // Skipping jumps past this lambda's group, so no drawing calls are made on this pass.
            composer.skipToGroupEnd()
        } else {
            // The start here is matched by the end below, and both sit behind the same check so
            // they stay paired.
            if (isTraceInProgress()) {
                traceEventStart(756260190, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$GalleryScreenKt.lambda\$756260190.<anonymous> (GalleryScreen.kt:889)")
            }
            // The gallery_icon drawable id is passed through d_2.c with this composer, and the
            // result goes to o0_2.c.
            o0_2.c(d_2.c(R.drawable.gallery_icon, composer, 0), null, null, null, null, 0.0f, null, composer, 48, 124)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (Composer, Int) -> Unit
        /**
         * Readable anywhere in the module, but only this object can replace the lambda.
         */
        private set

    /**
     * The mask 17 keeps bits 0 and 4. changed = 16 yields false with flags 0, so the label may be
     * skipped, while changed = 0 or 17 yields true.
     */
    var outlinedButtonContent: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(-418993892, false) { buttonScope: RowScope, composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-418993892, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$GalleryScreenKt.lambda\$-418993892.<anonymous> (GalleryScreen.kt:251)")
            }
            // The text comes from gallery_button_text through h_2.a and is set at 13.sp;
            // secondOutlinedButtonContent makes the identical call.
            y3_2.b(h_2.a(R.string.gallery_button_text, composer, 0), null, 0L, 13.sp, null, a0_2.x.g(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0, 131030)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (RowScope, Composer, Int) -> Unit
        private set

    /**
     * The mask 129 keeps bits 0 and 7, so changed = 128 lets the cell be skipped and changed = 0
     * or 129 forces it to run.
     */
    var shimmerGridItem: (LazyGridItemScope, Int, Composer, Int) -> Unit = composableLambdaInstance(-812576403, false) { itemScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 129) != 128, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-812576403, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$GalleryScreenKt.lambda\$-812576403.<anonymous> (GalleryScreen.kt:414)")
            }
            // aspectRatio(1.0f) makes each placeholder square. The second argument is null with a
            // trailing 2, whereas the shaped cell passes g_2.c(8.dp) with a trailing 0.
            showShimmerEffect(Modifier.aspectRatio(1.0f), null, composer, 6, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (LazyGridItemScope, Int, Composer, Int) -> Unit
        private set

    /**
     * Draws the same label as outlinedButtonContent, with the same skip rule.
     */
    var secondOutlinedButtonContent: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1526742827, false) { buttonScope: RowScope, composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1526742827, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$GalleryScreenKt.lambda\$1526742827.<anonymous> (GalleryScreen.kt:543)")
            }
            y3_2.b(h_2.a(R.string.gallery_button_text, composer, 0), null, 0L, 13.sp, null, a0_2.x.g(), null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 199680, 0, 131030)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (RowScope, Composer, Int) -> Unit
        private set

    /**
     * Private; within this object, only landscapeLayoutContent reads it, as the content of every
     * item in its grid.
     */
    private var shapedShimmerGridItem: (LazyGridItemScope, Int, Composer, Int) -> Unit = composableLambdaInstance(24575575, false) { itemScope: LazyGridItemScope, index: Int, composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 129) != 128, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(24575575, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$GalleryScreenKt.lambda\$24575575.<anonymous> (GalleryScreen.kt:588)")
            }
            // g_2.c(8.dp) takes the second argument's place, where the plain shimmer cell passes
            // null.
            showShimmerEffect(Modifier.aspectRatio(1.0f), g_2.c(8.dp), composer, 6, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (LazyGridItemScope, Int, Composer, Int) -> Unit

    /**
     * The scope argument is typed t1.j_2, and the mask 17 decides skipping just as it does for the
     * button labels.
     */
    var landscapeLayoutContent: (t1.j_2, Composer, Int) -> Unit = composableLambdaInstance(1743205884, false) { landscapeLayoutScope: t1.j_2, composer: Composer, changed: Int ->
        if (!composer.shouldExecute((changed and 17) != 16, changed and 1)) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1743205884, changed, -1, "com.linecorp.caldanor.gallery.ui.ComposableSingletons\$GalleryScreenKt.lambda\$1743205884.<anonymous> (GalleryScreen.kt:580)")
            }
            // Five fixed columns; with the 15 items added below, this gives three full rows.
            val fixed = GridCells.Fixed(5)
            val modifier = e0_2.f(Modifier, 0.0f, 1, null)
            // 16.dp of padding on every side, and 8.dp gaps both between rows and between columns.
            val paddingValues = PaddingValues(16.dp)
            val verticalArrangement = Arrangement.spacedBy(8.dp)
            val horizontalArrangement = Arrangement.spacedBy(8.dp)
            // The grid content lambda is remembered so it is created only once per composition
            var content: Any? = composer.rememberedValue()
            // On first composition, rememberedValue returns Composer.Empty, so the lambda is built
            // and stored; later passes get the same instance back and skip this block.
            if (content == Composer.Empty) {
                content = { lazyVerticalGrid: LazyGridScope ->
                    lazyVerticalGrid.items(15, itemContent = shapedShimmerGridItem)
                }
                composer.updateRememberedValue(content)
            }
            // The remembered value is cast back to the LazyGridScope content type and passed along
            // with the columns, modifier, padding and both arrangements.
            i_2.c(fixed, modifier, null, paddingValues, false, verticalArrangement, horizontalArrangement, null, false, null, content as (LazyGridScope) -> Unit, composer, 1772592, 6, 916)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (t1.j_2, Composer, Int) -> Unit
        private set
}
