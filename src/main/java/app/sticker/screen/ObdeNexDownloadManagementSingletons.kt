/*
 * Provides five composable lambdas for the download management screen. Each is built once when the
 * object initializes, and other code can only read it because every setter is private. Each lambda
 * forwards its arguments to one private content function. Every content function follows the same
 * steps: ask the composer whether to run, wrap the body in a trace section while tracing is on,
 * and otherwise skip the group. The key given to each lambda instance is the same number its
 * content function passes to traceEventStart.
 */
package app.sticker.screen

import a2.ShapeProvider
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import b5.TextOverflowMode
import bs.StringRes
import c3.ComposeLambdas
import c5.CornerSizes
import app.theme.TextStyles
import l4.StringResources
import app.ui.component.LcsAppBarButtons
import app.ui.component.SettingSnackbarHostKt
import o2.ItemData
import o2.TextComponent
import editor.ui.component.EditorShimmerEffectItemKt
import t1.ButtonScope
import t1.PainterProvider
import w1.LazyListScope

// Composable lambdas shared by the deco frame download management screen.
object ObdeNexDownloadManagementSingletons {

    /**
     * Holds the text button content, which is a label read from
     * StringRes.obdeNexDownloadButtonLabel and drawn in the text button style.
     */
    var textButtonLambda: (ButtonScope, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(-838233138, false, { scope: ButtonScope, composer: Composer, changed: Int ->
            textButtonContent(scope, composer, changed)
        }) as (ButtonScope, Composer, Int) -> Unit
        private set

    /**
     * Holds the app bar icon content, which is the back button; the button scope is received but
     * not used.
     */
    var appBarIconLambda: (ButtonScope, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(1610261156, false, { scope: ButtonScope, composer: Composer, changed: Int ->
            appBarIconContent(scope, composer, changed)
        }) as (ButtonScope, Composer, Int) -> Unit
        private set

    /**
     * Holds a lazy list placeholder; its content ignores both scope and index, so every index
     * draws the same shimmer cell.
     */
    var itemsLambda: (LazyListScope, Int, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(-1702121371, false, { scope: LazyListScope, index: Int, composer: Composer, changed: Int ->
            itemsContent(scope, index, composer, changed)
        }) as (LazyListScope, Int, Composer, Int) -> Unit
        private set

    /**
     * Holds the content that renders one ItemData through SettingSnackbarHost; no other lambda
     * here checks whether a parameter changed.
     */
    var listItemLambda: (ItemData, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(434442217, false, { item: ItemData, composer: Composer, changed: Int ->
            listItemContent(item, composer, changed)
        }) as (ItemData, Composer, Int) -> Unit
        private set

    var appBarTitleLambda: (ButtonScope, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(545293925, false, { scope: ButtonScope, composer: Composer, changed: Int ->
            appBarTitleContent(scope, composer, changed)
        }) as (ButtonScope, Composer, Int) -> Unit
        private set

    private fun appBarIconContent(scope: ButtonScope, composer: Composer, changed: Int) {
        // The first argument is false only when changed masked with 0x11 equals 16. With changed =
        // 16 it is false, so the composer may skip; with changed = 17 it is true and the body
        // runs.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(1610261156, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$ObdeNexDownloadManagementScreenKt.lambda\$1610261156.<anonymous> (ObdeNexDownloadManagementScreen.kt:101)")
            }
            // Every argument except the composer is a constant, so the back button is the same on
            // each call.
            LcsAppBarButtons.LcsAppBarBackButton(null, 0, null, null, 0L, composer, 0, 31)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the group's earlier output instead of emitting it again.
            composer.skipToGroupEnd()
        }
    }

    private fun listItemContent(item: ItemData, composer: Composer, changed: Int) {
        var dirty = changed
        // Records whether the item differs from the last composition
        if ((changed and 6) == 0) {
            // When the caller has not set these bits, they are filled from the composer's check: 4
            // for a new item, 2 for an unchanged one.
            dirty = dirty or (if (composer.changed(item)) 4 else 2)
        }
        // The first argument is false only when dirty masked with 0x13 equals 18. With changed =
        // 16 and an unchanged item, dirty is 18 and the body may be skipped; with a new item,
        // dirty is 20, 20 and 0x13 is 16, and the body runs.
        if (composer.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(434442217, dirty, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$ObdeNexDownloadManagementScreenKt.lambda\$434442217.<anonymous> (ObdeNexDownloadManagementScreen.kt:131)")
            }
            // Passing dirty and 0xe forwards only the item's bits, so SettingSnackbarHost gets
            // this composition's result for the item.
            SettingSnackbarHostKt.SettingSnackbarHost(item, PainterProvider.modifier(Modifier), composer, dirty and 0xe, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun appBarTitleContent(scope: ButtonScope, composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(545293925, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$ObdeNexDownloadManagementScreenKt.lambda\$545293925.<anonymous> (ObdeNexDownloadManagementScreen.kt:104)")
            }
            // The title text comes from StringRes.obdeNexDownloadManagementTitle and is drawn in
            // the app bar title style.
            val title = StringResources.stringResource(StringRes.obdeNexDownloadManagementTitle, composer, 0)
            val style = TextStyles.appBarTitle()
            TextComponent.text(title, null, 0L, 0L, null, null, null, 0L, null, null, 0L, TextOverflowMode.overflow(), false, 1, 0, null, style, composer, 0, 3120, 55294)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun itemsContent(scope: LazyListScope, index: Int, composer: Composer, changed: Int) {
        // This lambda's check uses mask 0x81 against 128. With changed = 128 the body may be
        // skipped; with changed = 129 it runs.
        if (composer.shouldExecute((changed and 0x81) != 128, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1702121371, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$ObdeNexDownloadManagementScreenKt.lambda\$-1702121371.<anonymous> (ObdeNexDownloadManagementScreen.kt:154)")
            }
            // Draws a square cell, since the aspect ratio is 1.0. Its shape comes from
            // ShapeProvider.shapeOf with CornerSizes.dp(3).
            EditorShimmerEffectItemKt.EditorShimmerEffectItem(Modifier.aspectRatio(1.0f), true, ShapeProvider.shapeOf(CornerSizes.dp(3)), composer, 54, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }

    private fun textButtonContent(scope: ButtonScope, composer: Composer, changed: Int) {
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-838233138, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$ObdeNexDownloadManagementScreenKt.lambda\$-838233138.<anonymous> (ObdeNexDownloadManagementScreen.kt:120)")
            }
            TextComponent.text(StringResources.stringResource(StringRes.obdeNexDownloadButtonLabel, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, TextStyles.textButton(), composer, 0, 0, 65534)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
