/*
 * Holds prebuilt composable lambdas for the main sticker selection scaffold. Each one is created
 * once, when the object initializes, through ComposeLambdas.lambdaInstance under a fixed integer
 * key, so every getter call returns the same instance and Compose sees an equal value on each
 * recomposition. Each lambda first asks the composer whether its body must run, using the change
 * bits in its last Int argument. If not, it calls skipToGroupEnd; if so, it brackets its work with
 * trace events, but only while tracing is active. The button lambda plugs the text lambda in as
 * its content slot and keeps its click handler in a remembered slot.
 */
package app.sticker.ui

import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.d_2
import app.theme.TextStyles
import app.ui.component.LcsAppBar
import appearance.ButtonOptions
import composition.ComposeLambdas
import ids.ColorIds
import ids.StringIds
import resources.ColorResources
import resources.StringResources
import scopes.ButtonScope
import widgets.ButtonComponent
import widgets.TextComponent

object SelectMainStickerSingletons {
    /**
     * Returns the stored instance instead of building a new lambda, so a caller passing it as a
     * parameter gets an equal value every time and can skip recomposition.
     */
    fun getScaffoldContent(): Function2<Composer, Int, Unit> {
        return scaffoldContent
    }

    fun getMainScaffoldContent(): Function2<Composer, Int, Unit> {
        return mainScaffoldContent
    }

    /**
     * Emits nothing between its trace markers. The check i and 3 != 2 is false only when the low
     * two bits are exactly 2: i = 2 is skipped, while i = 0 or i = 3 runs the body.
     */
    private val mainScaffoldContent: Function2<Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(484435726, false, { composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                // Start and end markers are each guarded by isTraceInProgress, so no trace calls
                // happen when tracing is off. The first argument repeats the key given to
                // lambdaInstance.
                if (isTraceInProgress()) {
                    traceEventStart(
                        484435726,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectMainStickerScaffoldKt.lambda\$484435726.<anonymous> (SelectMainStickerScaffold.kt:141)")
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Reached when the composer reports nothing to redo. skipToGroupEnd jumps over
                // this group's recorded contents, so the slot table stays aligned without
                // recomposing them.
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
    /**
     * Same skip-or-trace shape as mainScaffoldContent under its own key, and it also emits nothing
     * besides the trace markers.
     */
    private val scaffoldContent: Function2<Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(1064568939, false, { composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1064568939,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectMainStickerScaffoldKt.lambda\$1064568939.<anonymous> (SelectMainStickerScaffold.kt:172)")
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
    private val progressIndicatorContent: Function2<Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(-1529322729, false, { composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1529322729,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectMainStickerScaffoldKt.lambda\$-1529322729.<anonymous> (SelectMainStickerScaffold.kt:397)")
                }
                // Every content and styling argument is null or zero, and the change flags are 0,
                // so the bar's look comes entirely from AppBarContent's handling of those inputs.
                LcsAppBar.AppBarContent(null, 0L, null, null, null, 0.0f, null, null, composer, 0, 255)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>
    /**
     * Takes a ButtonScope first because it serves as a button content slot; the scope itself is
     * never read. The mask 17 keeps bits 0 and 4: i = 16 skips, while i = 17 or i = 0 runs.
     */
    private val buttonIconContent: Function3<ButtonScope, Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(-517358712, false, { buttonScope: ButtonScope, composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 17 != 16, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -517358712,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectMainStickerScaffoldKt.lambda\$-517358712.<anonymous> (SelectMainStickerScaffold.kt:408)")
                }
                // Shows the string resolved for StringIds.buttonLabel in
                // TextStyles.defaultTextStyle; the nulls and zeros leave the remaining text
                // options to TextComponent.
                TextComponent.text(
                    StringResources.resolve(StringIds.buttonLabel, composer, 0),
                    null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    0,
                    null,
                    null,
                    0,
                    0,
                    false,
                    0,
                    0,
                    null,
                    TextStyles.defaultTextStyle,
                    composer,
                    0,
                    0,
                    65534
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function3<ButtonScope, Composer, Int, Unit>
    /**
     * Builds a button whose content slot is buttonIconContent, so the label text lives in that
     * separate singleton lambda rather than here.
     */
    private val mainButtonContent: Function2<Composer, Int, Unit> =
        ComposeLambdas.lambdaInstance(-1356908648, false, { composer: Composer, i: Int ->
            if (composer.shouldExecute(i and 3 != 2, i and 1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1356908648,
                        i,
                        -1,
                        "com.linecorp.caldanor.compose.ui.sticker.ComposableSingletons\$SelectMainStickerScaffoldKt.lambda\$-1356908648.<anonymous> (SelectMainStickerScaffold.kt:400)")
                }
                // Remember a single no-op click handler across recompositions
                var o: Any? = composer.rememberedValue()
                val companion = Composer.Companion
                // Composer.Empty marks a slot that has never been written. Only then is the
                // handler created and stored, so later recompositions read back the same function
                // object and the button sees no change in its click argument.
                if (o == companion.Empty) {
                    o = { SelectMainStickerSingletons.noOpClick() }
                    composer.updateRememberedValue(o)
                }
                // The modifier chain starts from d_2.a_5 and takes a value resolved through
                // ColorResources for ColorIds.buttonDimension. Options come from
                // ButtonOptions.defaultValue(), and the remaining slots are null or false.
                ButtonComponent.button(
                    o as Function0<Unit>,
                    e0_2.i(
                        e0_2.h(
                            d_2.a_5,
                            0.0f,
                            1,
                            null),
                        ColorResources.resolve(ColorIds.buttonDimension, composer, 0)),
                    false,
                    null,
                    null,
                    ButtonOptions.defaultValue(),
                    null,
                    null,
                    null,
                    buttonIconContent,
                    composer,
                    805502982,
                    476
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }) as Function2<Composer, Int, Unit>

    /**
     * Has no body, so pressing the button changes no state.
     */
    private fun noOpClick() {
    }
}
