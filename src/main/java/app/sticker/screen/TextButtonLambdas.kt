/*
 * Holds one lambda, created once through ComposeLambdas.create under the key -1482475162, that
 * draws the simpleEditTextAction string in the TextStyles.textButton() style. Its scope argument
 * is never read.
 */
package app.sticker.screen

import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2
import composition.ComposeLambdas
import layout.ButtonScope
import material.TextComponent
import resources.StringResources
import strings.StringIds
import theme.TextStyles

/**
 * Cached composable lambdas for SimpleEditTextScreen.
 */
internal object TextButtonLambdas {

    val textButtonLambda: (ButtonScope, m_2, Int) -> Unit =
        ComposeLambdas.create(-1482475162, false, { scope: ButtonScope, composer: m_2, changed: Int ->
            TextButtonContent(scope, composer, changed)
        }) as (ButtonScope, m_2, Int) -> Unit

    private fun TextButtonContent(
        scope: ButtonScope,
        composer: m_2,
        changed: Int
    ) {
        // The text is drawn only when composer.n returns true. For changed = 16 the first argument
        // is false, since 16 and 17 is 16, while changed = 17 or 0 gives true.
        if (composer.n((changed and 17) != 16, changed and 1)) {
            if (w_2.P()) {
                w_2.Y(
                    -1482475162,
                    changed,
                    -1,
                    "com.linecorp.caldanor.compose.ui.screen.ComposableSingletons\$SimpleEditTextScreenKt.lambda\$-1482475162.<anonymous> (SimpleEditTextScreen.kt:104)"
                )
            }
            // Only the string and the style are set here. The other arguments are null, zero or
            // false, with 65534 passed last.
            TextComponent.text(
                StringResources.string(
                    StringIds.simpleEditTextAction,
                    composer,
                    0
                ),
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
                TextStyles.textButton(),
                composer,
                0,
                0,
                65534
            )
            if (w_2.P()) {
                w_2.X()
            }
        } else {
            // When n returns false, composer.I() runs instead and nothing is drawn.
            composer.I()
        }
    }
}
