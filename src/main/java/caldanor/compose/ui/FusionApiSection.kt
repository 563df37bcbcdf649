/*
 * Shows one read-only row that reports which kind of service this section was constructed with.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.sticker.api.StickerPackageService
import app.sticker.component.DescriptionSettingItem
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService

class FusionApiSection(
    private val service: SuspendableCaldaNorService
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The description is the type check turned into text, so it reads "true" or "false";
            // the service is a constructor val, so the result is fixed for each instance.
            DescriptionSettingItem(
                title = "Use Fusion API Client ",
                description = (service is StickerPackageService).toString()
            )
        }
    }
}
