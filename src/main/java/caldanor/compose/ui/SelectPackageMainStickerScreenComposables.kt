/*
 * Provides one app bar lambda, created once through h_2.c with a fixed key and reused across
 * compositions. It has the same structure as the multiple-sticker title; only the key and the
 * string, SelectPackageStrings.mainStickerTitle, differ. Both go to y3_2.b with
 * TextStyles.appBarTitle() and the same trailing flag ints 0, 3120 and 55294.
 */
package caldanor.compose.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.theme.TextStyles
import b5.v_2
import c3.h_2
import o2.y3_2
import selectpackage.SelectPackageStrings
import t1.f2_2

/**
 * `ComposableSingletons$SelectPackageMainStickerScreenKt` 의 `$lambda$…` 대응.
 */
object SelectPackageMainStickerScreenComposables {

    val appBarLambda: (f2_2, Composer, Int) -> Unit =
        h_2.c(-1267894474, false) { scope: f2_2, composer: Composer, changed: Int ->
            drawSelectPackageTitle(scope, composer, changed)
        } as (f2_2, Composer, Int) -> Unit

    private fun drawSelectPackageTitle(scope: f2_2, composer: Composer, changed: Int) {
        // This is the same mask test as the other title lambdas: only 16 in bits 0 and 4 hands the
        // decision to shouldExecute.
        if (composer.shouldExecute(changed and 0x11 != 16, changed and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1267894474,
                    changed,
                    -1,
                    "com.example.caldanor.compose.ui.ComposableSingletons\$SelectPackageMainStickerScreenKt.lambda\$-1267894474.<anonymous> (SelectPackageMainStickerScreen.kt:61)"
                )
            }
            // This string id is the only value that tells this title apart from the
            // multiple-sticker screen's title.
            val title = l4.h_2.a(SelectPackageStrings.mainStickerTitle, composer, 0)
            val titleStyle = TextStyles.appBarTitle()
            y3_2.b(
                title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, v_2.a.b(), false, 1, 0, null,
                titleStyle, composer, 0, 3120, 55294
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
