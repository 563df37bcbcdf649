/*
 * Provides one composable lambda for the single choice screen. It is built once and can only be
 * read from outside. The lambda draws the button label through a private function that either runs
 * its body or skips the group, and wraps the body in a trace section while tracing is on.
 */
package app.sticker.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import c3.ComposeLambdas
import app.theme.TextStyles
import l4.StringResources
import o2.TextComponent
import qp.StringIds
import t1.ButtonScope

// Composable lambdas shared by the single choice screen.
object SingleChoiceSingletons {

    /**
     * The key passed here is the same one textButtonContent hands to traceEventStart.
     */
    var textButtonLambda: (ButtonScope, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(-1332958125, false, { scope: ButtonScope, composer: Composer, changed: Int ->
            textButtonContent(scope, composer, changed)
        }) as (ButtonScope, Composer, Int) -> Unit
        private set

    private fun textButtonContent(scope: ButtonScope, composer: Composer, changed: Int) {
        // The first argument is false only when changed masked with 0x11 is 16. A changed value of
        // 16 lets the composer skip, while 17 makes the label draw.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1332958125, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$SingleChoiceScreenKt.lambda\$-1332958125.<anonymous> (SingleChoiceScreen.kt:89)")
            }
            // Draws the label from StringIds.singleChoiceButtonLabel in the text button style.
            TextComponent.text(StringResources.stringResource(StringIds.singleChoiceButtonLabel, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, TextStyles.textButton(), composer, 0, 0, 65534)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
