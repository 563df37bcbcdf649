/*
 * Holds two placeholder item lambdas, one for lazy lists and one for lazy grids. Each draws a
 * full-width shimmer bar whose height is FontLazyColumnSpacing. As fields of an object, each
 * lambda is one shared instance.
 */
package editor.font2

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import editor.ui.component.EditorShimmerEffectItem

internal object FontListLambdas {
    /**
     * The Int index is ignored, so every placeholder item looks the same.
     */
    val textFontItemLambda: @Composable LazyItemScope.(Int) -> Unit = {
        drawFontListDivider()
    }

    val textFontListItemLambda: @Composable LazyGridItemScope.(Int) -> Unit = {
        drawFontListSpacer()
    }

    @Composable
    private fun drawFontListSpacer() {
        EditorShimmerEffectItem(
            modifier = Modifier
                .fillMaxWidth()
                .height(FontLazyColumnSpacing),
        )
    }

    /**
     * Draws exactly the same shimmer bar as drawFontListSpacer; only the name differs.
     */
    @Composable
    private fun drawFontListDivider() {
        EditorShimmerEffectItem(
            modifier = Modifier
                .fillMaxWidth()
                .height(FontLazyColumnSpacing),
        )
    }
}
