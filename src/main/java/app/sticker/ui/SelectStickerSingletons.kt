/*
 * Provides three composable lambdas for the sticker selection scaffold, each built once at object
 * initialization under a fixed key and handed out unchanged by its getter. The header and body
 * lambdas take only the composer and change bits, and render nothing between their trace markers.
 * The tab lambda receives an ItemData and works out for itself whether the item changed when the
 * caller left that unknown. It then forwards the item and its change bits to
 * StickerSnackbar.Content.
 */
package app.sticker.ui

import app.ui.component.StickerSnackbar
import composition.ComposeLambdas
import widgets.ItemData
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object SelectStickerSingletons {
    fun getTabContent(): Function3<ItemData, Composer, Int, Unit> {
        return tabContent
    }

    fun getBodyContent(): Function2<Composer, Int, Unit> {
        return bodyContent
    }

    fun getHeaderContent(): Function2<Composer, Int, Unit> {
        return headerContent
    }

    /**
     * Runs its body unless the low two bits of i are exactly 2; otherwise it skips the group.
     */
    private val headerContent: Function2<Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(872568201, false, { composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        872568201,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectStickerScaffoldKt.lambda\$872568201.<anonymous> (SelectStickerScaffold.kt:112)")
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
    /**
     * Same shape as headerContent under its own key.
     */
    private val bodyContent: Function2<Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(560476825, false, { composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        560476825,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectStickerScaffoldKt.lambda\$560476825.<anonymous> (SelectStickerScaffold.kt:113)")
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
    private val tabContent: Function3<ItemData, Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(-305405018, false, { itemData: ItemData, composer: Composer, i: Int ->
            var flags = i
            // Record whether the item changed since the last composition
            if (flags and 6 == 0) {
                // Bits 1 and 2 both clear mean the caller did not say whether itemData changed, so
                // the composer compares it with its stored value and records 4 for changed or 2
                // for same. For example, i = 16 with an unchanged item becomes 18.
                flags = flags or (if (composer.changed(itemData)) 4 else 2)
            }
            // Masking with 0x13 keeps bits 0, 1 and 4. In the example, 18 and 0x13 = 18, so the
            // group is skipped; a changed item gives 20 and 0x13 = 16, and the body runs.
            if (composer.shouldExecute(flags and 0x13 != 18, flags and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -305405018,
                        flags,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectStickerScaffoldKt.lambda\$-305405018.<anonymous> (SelectStickerScaffold.kt:114)")
                }
                // flags and 0xE passes on only the item's change bits, so Content receives the
                // already-computed same-or-changed answer for itemData.
                StickerSnackbar.Content(
                    itemData,
                    null,
                    false,
                    composer,
                    flags and 0xE,
                    6
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function3<ItemData, Composer, Int, Unit>
}
