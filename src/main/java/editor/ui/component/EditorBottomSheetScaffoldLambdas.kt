/*
 * Holds one lambda, built once by h_2.c with a fixed key. It hands a w2_2, an m_2 and an Int of
 * changed flags to drawScaffoldContent, which either passes currentData on to v2_2.b or calls
 * composer.I().
 */
package editor.ui.component

import androidx.compose.runtime.m_2
import c3.h_2
import o2.v2_2
import o2.w2_2

object EditorBottomSheetScaffoldLambdas {
    val bottomSheetScaffoldLambda: (w2_2, m_2, Int) -> Unit =
        h_2.c(
            470022909,
            false
        ) { currentData: w2_2, composer: m_2, changed: Int ->
            drawScaffoldContent(
                currentData,
                composer,
                changed
            )
        } as (w2_2, m_2, Int) -> Unit

    private fun drawScaffoldContent(
        currentData: w2_2,
        composer: m_2,
        changed: Int
    ) {
        var changed = changed
        // When the bits under mask 6 are clear, they are filled from composer.U(currentData),
        // giving 4 if it returns true and 2 if not; e.g. 0 becomes 4 or 2.
        if (changed and 6 == 0) {
            changed =
                changed or (if (composer.U(currentData)) 4 else 2)
        }
        if (composer.n(
                changed and 19 != 18,
                changed and 1
            )
        ) {
            // w_2.Y and w_2.X bracket the call only when w_2.P() is true, and Y receives the same
            // key number given to h_2.c above.
            if (androidx.compose.runtime.w_2.P()) {
                androidx.compose.runtime.w_2.Y(
                    470022909,
                    changed,
                    -1,
                    "com.linecorp.caldanor.editor.ui.component.ComposableSingletons\$EditorBottomSheetScaffoldKt.lambda$470022909.<anonymous> (EditorBottomSheetScaffold.kt:310)"
                )
            }
            // Masking with 14 keeps just the bits for 2, 4 and 8, so 6 passes as 6 and 17 as 0;
            // the two middle arguments are always null and the last is always 6.
            v2_2.b(
                currentData,
                null,
                null,
                composer,
                changed and 14,
                6
            )
            if (androidx.compose.runtime.w_2.P()) {
                androidx.compose.runtime.w_2.X()
            }
        } else {
            composer.I()
        }
    }
}
