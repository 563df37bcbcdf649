/*
 * Defines four composable lambdas held as fields of a singleton object, each built once through
 * composableLambdaInstance and cast to the plain (Composer, Int) -> Unit type. Every body follows
 * the same pattern: it asks the composer whether it must run, and otherwise skips to the end of
 * its group so earlier output is kept. The top and bottom bar lambdas both call y3_2.b with a
 * value from h_2.a and x_2.g(16). The play and pause lambdas both call o0_2.c with a value from
 * d_2.c on a DrawableIds entry and a fixed description string.
 */
package mivodex

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import app.theme.PaletteColors
import c5.x_2
import editor.ui.ColorStrings
import editor.ui.DrawableIds
import l4.d_2
import l4.h_2
import n1.o0_2
import o2.y3_2
import o3.h0

object TrimmingComposables {
    /**
     * The second argument, false, leaves this lambda untracked, so the instance is not updated
     * with a new block during recomposition.
     */
    val topBarComposable: (Composer, Int) -> Unit = composableLambdaInstance(
        -241409787,
        false
    ) { composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            y3_2.b(
                h_2.a(ColorStrings.primaryLabel, composer, 0),
                null,
                h0.b.i(),
                x_2.g(16),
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
                composer,
                3456,
                0,
                131058
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    /**
     * Differs from topBarComposable in the ColorStrings entry, in passing
     * PaletteColors.accentColor() instead of h0.b.i(), and in the flag value 3072 instead of 3456.
     */
    val bottomBarComposable: (Composer, Int) -> Unit = composableLambdaInstance(
        -934227679,
        false
    ) { composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            y3_2.b(
                h_2.a(ColorStrings.accentLabel, composer, 0),
                null,
                PaletteColors.accentColor(),
                x_2.g(16),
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
                composer,
                3072,
                0,
                131058
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    /**
     * Same pattern as pauseComposable, with DrawableIds.playIcon and the description "play".
     */
    val playComposable: (Composer, Int) -> Unit = composableLambdaInstance(
        1121344151,
        false
    ) { composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            o0_2.c(
                d_2.c(DrawableIds.playIcon, composer, 0),
                "play",
                null,
                null,
                null,
                0f,
                null,
                composer,
                48,
                124
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit

    val pauseComposable: (Composer, Int) -> Unit = composableLambdaInstance(
        1486419104,
        false
    ) { composer: Composer, changed: Int ->
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            o0_2.c(
                d_2.c(DrawableIds.pauseIcon, composer, 0),
                "pause",
                null,
                null,
                null,
                0f,
                null,
                composer,
                48,
                124
            )
        } else {
            composer.skipToGroupEnd()
        }
    } as (Composer, Int) -> Unit
}
