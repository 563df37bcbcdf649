/*
 * Holds composable lambdas that are created once, when the object is initialised, and reused on
 * every composition. Each one is made by passing a fixed integer key and false to h_2.c together
 * with a lambda that forwards to a private draw function, and the result is cast to a plain
 * function type. Every draw function follows the same order: check the change flags with
 * shouldExecute, open a trace section under the same key while tracing is on, emit its content,
 * and close the trace. Otherwise it calls skipToGroupEnd, so the output from the previous
 * composition is kept.
 */
package caldanor.compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import c3.h_2
import l4.d_2
import mainpage.MainPageIcons
import n1.o0_2
import o2.g1_2
import t1.f2_2

/**
 * `ComposableSingletons$MainPageScreenKt` 의 `$lambda$…` 대응.
 */
object MainPageScreenComposables {

    /**
     * The key -451721167 is the same number that drawEmptyContent passes to traceEventStart, so
     * the two must change together.
     */
    val emptyContentLambda: (Composer, Int) -> Unit =
        h_2.c(-451721167, false) { composer: Composer, changed: Int ->
            drawEmptyContent(composer, changed)
        } as (Composer, Int) -> Unit

    val appBarActionLambda: (f2_2, Composer, Int) -> Unit =
        h_2.c(-1921680673, false) { scope: f2_2, composer: Composer, changed: Int ->
            drawLcsAppBarTitle(scope, composer, changed)
        } as (f2_2, Composer, Int) -> Unit

    val bodyIconLambda: (Composer, Int) -> Unit =
        h_2.c(697966682, false) { composer: Composer, changed: Int ->
            drawMainPageBodyIcon(composer, changed)
        } as (Composer, Int) -> Unit

    private fun drawEmptyContent(composer: Composer, changed: Int) {
        // Only a low two-bit value of 2 makes the first argument false and leaves the decision to
        // shouldExecute. For example, changed = 2 gives 2 and 3 = 2, while changed = 0 or 3 makes
        // the first argument true.
        if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -451721167,
                    changed,
                    -1,
                    "com.example.caldanor.compose.ui.ComposableSingletons\$MainPageScreenKt.lambda\$-451721167.<anonymous> (MainPageScreen.kt:173)"
                )
            }
            // Nothing is emitted between trace start and trace end, so this lambda adds no content
            // to the tree.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun drawLcsAppBarTitle(scope: f2_2, composer: Composer, changed: Int) {
        // For a lambda with a scope parameter, the mask 0x11 covers bit 0 and bit 4, and only the
        // value 16 gives false. For example, changed = 48 gives 48 and 0x11 = 16, while changed =
        // 17 gives 17.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1921680673,
                    changed,
                    -1,
                    "com.example.caldanor.compose.ui.ComposableSingletons\$MainPageScreenKt.lambda\$-1921680673.<anonymous> (MainPageScreen.kt:309)"
                )
            }
            // The result of d_2.c for MainPageIcons.appBarIcon is the first argument here; 48 and
            // 124 are the trailing int arguments of o0_2.c.
            o0_2.c(
                d_2.c(MainPageIcons.appBarIcon, composer, 0),
                null, null, null, null, 0.0f, null, composer, 48, 124
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun drawMainPageBodyIcon(composer: Composer, changed: Int) {
        if (composer.shouldExecute(changed and 0x3 != 0x2, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    697966682,
                    changed,
                    -1,
                    "com.example.caldanor.compose.ui.ComposableSingletons\$MainPageScreenKt.lambda\$697966682.<anonymous> (MainPageScreen.kt:322)"
                )
            }
            // This is the same pattern as the app bar icon, but with MainPageIcons.bodyIcon and
            // g1_2.a, whose trailing ints are 48 and 12.
            g1_2.a(
                d_2.c(MainPageIcons.bodyIcon, composer, 0),
                null, null, 0L, composer, 48, 12
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
