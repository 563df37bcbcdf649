/*
 * Draws a section title for the debug list as a full-width text band with a light gray background.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class DebugSectionHeader(
    private val title: String
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The background is applied after fillMaxWidth, so the gray band spans the whole row. The
        // padding comes after the background, so it sits inside the band.
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.LightGray)
                .padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}
