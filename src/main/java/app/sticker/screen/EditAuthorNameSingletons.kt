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

// Composable lambdas shared by the edit author name screen.
object EditAuthorNameSingletons {

    /**
     * Both lambdas are created once and reused. Each group key is repeated in its traceEventStart
     * call, so trace events match the lambda.
     */
    var appBarTitleLambda: (ButtonScope, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(2097125556, false, { scope: ButtonScope, composer: Composer, changed: Int ->
            appBarTitleContent(scope, composer, changed)
        }) as (ButtonScope, Composer, Int) -> Unit
        /**
         * The setter is private, so callers can read the lambda but not swap it.
         */
        private set

    var textButtonLambda: (ButtonScope, Composer, Int) -> Unit =
        ComposeLambdas.composableLambdaInstance(1903356951, false, { scope: ButtonScope, composer: Composer, changed: Int ->
            textButtonContent(scope, composer, changed)
        }) as (ButtonScope, Composer, Int) -> Unit
        private set

    private fun appBarTitleContent(scope: ButtonScope, composer: Composer, changed: Int) {
        // With changed = 16, 16 and 0x11 = 16, so the title may be skipped; any other masked value
        // reruns it.
        if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(2097125556, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$EditAuthorNameScreenKt.lambda\$2097125556.<anonymous> (EditAuthorNameScreen.kt:96)")
            }
            TextComponent.text(StringResources.stringResource(StringIds.editAuthorNameTitle, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null, TextStyles.appBarTitle(), composer, 0, 3072, 57342)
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
                traceEventStart(1903356951, changed, -1,
                    "com.example.caldanor.compose.ui.screen.ComposableSingletons\$EditAuthorNameScreenKt.lambda\$1903356951.<anonymous> (EditAuthorNameScreen.kt:263)")
            }
            // The label string is looked up on each run of the body, not stored in the lambda.
            TextComponent.text(StringResources.stringResource(StringIds.editAuthorNameButtonLabel, composer, 0), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, TextStyles.textButton(), composer, 0, 0, 65534)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
