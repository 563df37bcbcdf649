/*
 * Holds one lambda, created once through ComposeLambdas.create under the key 604425362, that draws
 * BottomBarNavigation.NavigationArrow. The scope it receives is passed along but never read.
 */
package app.sticker.screen

import androidx.compose.foundation.layout.e0_2
import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2
import androidx.compose.ui.d_2
import animation.VisibilityScope
import app.ui.component.BottomBarNavigation
import composition.ComposeLambdas

/**
 * Cached composable lambdas for ShapeTrimmingContent.
 */
internal object ShapeTrimmingLambdas {

    val shapeTrimmingLambda: (VisibilityScope, m_2, Int) -> Unit =
        ComposeLambdas.create(604425362, false, { scope: VisibilityScope, composer: m_2, changed: Int ->
            AnimatedVisibilityContent(scope, composer, changed)
        }) as (VisibilityScope, m_2, Int) -> Unit

    /**
     * Has no skip branch, so every call draws the arrow whatever changed holds.
     */
    private fun AnimatedVisibilityContent(
        scope: VisibilityScope,
        composer: m_2,
        changed: Int
    ) {
        // w_2.Y and w_2.X run as a pair, each guarded by the same w_2.P() check, and Y gets the
        // same key as the create call.
        if (w_2.P()) {
            w_2.Y(
                604425362,
                changed,
                -1,
                "com.linecorp.caldanor.compose.ui.screen.ComposableSingletons\$ShapeTrimmingContentKt.lambda\$604425362.<anonymous> (ShapeTrimmingContent.kt:201)"
            )
        }
        BottomBarNavigation.NavigationArrow(
            e0_2.f(
                d_2.a_5,
                0.0f,
                1,
                null
            ),
            composer,
            6,
            0
        )
        if (w_2.P()) {
            w_2.X()
        }
    }
}
