/*
 * Keeps one lambda for the sticker sheet that draws an EditorShimmerEffectItem as a loading cell,
 * so the same function value is reused everywhere.
 */
package sticker.colorselect

import androidx.compose.runtime.m_2
import androidx.compose.runtime.w_2
import c3.h_2
import editor.ui.component.EditorShimmerEffectItem
import w1.x_2

/**
 * Only loadingItem is held here, and it is built when the object is first used.
 */
object StickerSelectSheetSingletons {
    /**
     * Item content of the sticker sheet that shows a shimmer placeholder cell.
     */
    val loadingItem: (x_2, Int, m_2, Int) -> Unit =
        h_2.c(
            -2129501989,
            false,
            { _: x_2, _: Int, composer: m_2, changed: Int ->
                if (composer.n((changed and 0x81) != 128, changed and 1)) {
                    if (w_2.P()) {
                        w_2.Y(-2129501989, changed, -1, "com.linecorp.caldanor.editor.ui.edit.image.ComposableSingletons\$StickerSelectSheetKt.lambda\$-2129501989.<anonymous> (StickerSelectSheet.kt:160)")
                    }
                    // Every argument to the cell is a constant, and the lambda ignores its x_2 and
                    // Int parameters. So every loading cell is drawn the same way, whatever its
                    // position.
                    EditorShimmerEffectItem(
                        androidx.compose.foundation.layout.e0_2.h(
                            androidx.compose.foundation.layout.c_2.b(
                                androidx.compose.ui.d_2.a_5,
                                1.0f,
                                false,
                                2,
                                null,
                            ),
                            0.0f,
                            1,
                            null,
                        ),
                        false,
                        null,
                        composer,
                        6,
                        6,
                    )
                    if (w_2.P()) {
                        w_2.X()
                    }
                } else {
                    // Taken when composer.n returns false for the given changed bits. No cell is
                    // drawn on this call.
                    composer.I()
                }
            },
        ) as (x_2, Int, m_2, Int) -> Unit
}
