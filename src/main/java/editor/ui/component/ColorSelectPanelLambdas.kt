/*
 * Holds one lambda, built once by h_2.c with a fixed key. It forwards a colour item, an m_2 and an
 * Int of changed flags to drawColorItem, which either runs the item or calls m2.I() instead.
 */
package editor.ui.component

import androidx.compose.runtime.m_2
import c3.h_2

object ColorSelectPanelLambdas {

    val colorSelectPanelLambda: ((m_2, Int) -> Unit, m_2, Int) -> Unit =
        h_2.c(
            1755798809,
            false
        ) { colorItem: (m_2, Int) -> Unit, m2: m_2, changed: Int ->
            drawColorItem(
                colorItem,
                m2,
                changed
            )
        } as ((m_2, Int) -> Unit, m_2, Int) -> Unit

    private fun drawColorItem(
        colorItem: (m_2, Int) -> Unit,
        m2: m_2,
        changed: Int
    ) {
        var changed = changed
        // When the bits under mask 6 are clear, they are filled from m2.C(colorItem), giving 4 if
        // it returns true and 2 if not, so 0 becomes 4 or 2.
        if (changed and 6 == 0) {
            changed =
                changed or (if (m2.C(colorItem)) 4 else 2)
        }
        // Example: 18 and 19 is 18, so the first argument is false and the second is 0; 4 and 19
        // is 4, so the first is true.
        if (m2.n(
                changed and 19 != 18,
                changed and 1
            )
        ) {
            if (androidx.compose.runtime.w_2.P()) {
                androidx.compose.runtime.w_2.Y(
                    1755798809,
                    changed,
                    -1,
                    "com.linecorp.caldanor.editor.ui.component.ComposableSingletons\$ColorSelectPanelKt.lambda\$1755798809.<anonymous> (ColorSelectPanel.kt:222)"
                )
            }
            // Only the bits under mask 14 are passed on, so 4 stays 4 but 17 becomes 0.
            colorItem.invoke(
                m2,
                changed and 14
            )
            if (androidx.compose.runtime.w_2.P()) {
                androidx.compose.runtime.w_2.X()
            }
        } else {
            m2.I()
        }
    }
}
