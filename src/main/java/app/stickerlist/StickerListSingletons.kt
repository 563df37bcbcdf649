/*
 * Builds four composable lambdas once, each through h_2.c with a fixed int key and false, and
 * keeps them as object fields so every caller reuses the same instances. Each lambda forwards its
 * f2_2, Composer and Int to a private content function. That function asks the Composer whether to
 * run; if so it emits one y3_2.b call whose text comes from a StringIds entry, otherwise it skips
 * to the end of its group. While tracing is on, the body sits between traceEventStart and
 * traceEventEnd under the same key as its lambda.
 */
package app.stickerlist

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.theme.PaletteColors
import app.theme.TextStyles
import c3.h_2
import o2.y3_2
import resources.StringIds
import t1.f2_2

// Cached composable lambdas used by the sticker list screen.
object StickerListSingletons {
    /**
     * Key 1391772229 must match the key passed to traceEventStart in textButtonContent so trace
     * events line up with this lambda.
     */
    val textButtonLambda = h_2.c(
        1391772229,
        false
    ) { scope: f2_2, m: Composer, i: Int ->
        textButtonContent(scope, m, i)
    }

    /**
     * Key -1147414114 pairs with dropdownItemContentA; each field needs its own key, since all
     * four share the same lambda shape.
     */
    val dropdownItemLambdaA = h_2.c(
        -1147414114,
        false
    ) { scope: f2_2, m: Composer, i: Int ->
        dropdownItemContentA(scope, m, i)
    }

    /**
     * Key 784934933 pairs with dropdownItemContentB.
     */
    val dropdownItemLambdaB = h_2.c(
        784934933,
        false
    ) { scope: f2_2, m: Composer, i: Int ->
        dropdownItemContentB(scope, m, i)
    }

    /**
     * Key 1711689686 pairs with dropdownItemContentC.
     */
    val dropdownItemLambdaC = h_2.c(
        1711689686,
        false
    ) { scope: f2_2, m: Composer, i: Int ->
        dropdownItemContentC(scope, m, i)
    }

    /**
     * Only this function passes TextStyles.textButtonStyle() and leaves the color argument at 0L;
     * its final mask is 65534, unlike the dropdown items.
     */
    private fun textButtonContent(scope: f2_2, m: Composer, i: Int) {
        // For i = 16, i and 17 gives 16, so the first argument is false; for i = 0 or i = 17 it is
        // true.
        if (m.shouldExecute(i and 17 != 16, i and 1)) {
            // The start and end checks are separate, so tracing has to be in the same state at
            // both points for the events to pair up.
            if (isTraceInProgress()) {
                traceEventStart(
                    1391772229,
                    i,
                    -1,
                    "com.linecorp.caldanor.compose.ui.stickerlist.ComposableSingletons\$StickerListScreenKt.lambda\$1391772229.<anonymous> (StickerListScreen.kt:262)"
                )
            }
            // The Composer m is passed through so that both the string lookup and y3_2.b run
            // inside this group.
            y3_2.b(
                l4.h_2.a(StringIds.textButtonText, m, 0),
                null,
                0L, 0L, null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                TextStyles.textButtonStyle(),
                m,
                0,
                0,
                65534
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the Composer says not to execute, the group is skipped rather than left
            // half-emitted.
            m.skipToGroupEnd()
        }
    }

    /**
     * Same flow as the other dropdown items, but it passes PaletteColors.emphasisColor() as the
     * third argument and ends with mask 131066 instead of 131070.
     */
    private fun dropdownItemContentC(scope: f2_2, m: Composer, i: Int) {
        if (m.shouldExecute(i and 17 != 16, i and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1711689686,
                    i,
                    -1,
                    "com.linecorp.caldanor.compose.ui.stickerlist.ComposableSingletons\$StickerListScreenKt.lambda\$1711689686.<anonymous> (StickerListScreen.kt:604)"
                )
            }
            y3_2.b(
                l4.h_2.a(StringIds.menuItemThirdText, m, 0),
                null,
                PaletteColors.emphasisColor(), 0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                m,
                0,
                0,
                131066
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            m.skipToGroupEnd()
        }
    }

    /**
     * Identical to dropdownItemContentA except for its trace key and menuItemSecondText.
     */
    private fun dropdownItemContentB(scope: f2_2, m: Composer, i: Int) {
        if (m.shouldExecute(i and 17 != 16, i and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    784934933,
                    i,
                    -1,
                    "com.linecorp.caldanor.compose.ui.stickerlist.ComposableSingletons\$StickerListScreenKt.lambda\$784934933.<anonymous> (StickerListScreen.kt:601)"
                )
            }
            y3_2.b(
                l4.h_2.a(StringIds.menuItemSecondText, m, 0),
                null,
                0L, 0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                m,
                0,
                0,
                131070
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            m.skipToGroupEnd()
        }
    }

    /**
     * Emits the first menu item's text, with defaults everywhere except the text, the Composer and
     * mask 131070.
     */
    private fun dropdownItemContentA(scope: f2_2, m: Composer, i: Int) {
        if (m.shouldExecute(i and 17 != 16, i and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1147414114,
                    i,
                    -1,
                    "com.linecorp.caldanor.compose.ui.stickerlist.ComposableSingletons\$StickerListScreenKt.lambda\$-1147414114.<anonymous> (StickerListScreen.kt:595)"
                )
            }
            y3_2.b(
                l4.h_2.a(StringIds.menuItemFirstText, m, 0),
                null,
                0L, 0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                m,
                0,
                0,
                131070
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            m.skipToGroupEnd()
        }
    }
}
