/*
 * Shows the chosen sticker in a 160 dp preview above a four-column selectable grid, with
 * StickerSelectionState holding the list and the choice. Grid taps go to that state's
 * selectSticker. The preview and the Done button both read its selectedSticker.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.sticker.ui.GridSelectableStickerList
import app.sticker.ui.MainStickerImage
import app.sticker.ui.StickerSelectionState
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import kotlinx.collections.immutable.PersistentList

/**
 * Chooses a folder's main image among its stickers: the chosen one is shown large above the grid,
 * and Done hands it to [onImageSelected]. The folder's current main image starts chosen.
 */
@Composable
fun SelectMainStickerScreen(
    lanviLio: LanviLio,
    stickerImages: PersistentList<StickerImage>,
    onImageSelected: (StickerImage) -> Unit,
    onBack: () -> Unit,
) {
    // Created here and handed both to the selection state and to the Scaffold, so the two share
    // one scaffold state.
    val scaffoldState = rememberScaffoldState()
    // Rebuilt when the folder or the list changes, which drops the current choice. Without a main
    // image the first sticker starts chosen; with an empty list nothing does.
    val state = remember(lanviLio, stickerImages) {
        StickerSelectionState(lanviLio, stickerImages, scaffoldState, lanviLio.mainStickerImage ?: stickerImages.firstOrNull())
    }
    // Done ignores the tap while no sticker is selected, because let runs its block only on a
    // non-null value.
    Scaffold(
        scaffoldState = scaffoldState,
        modifier = Modifier.fillMaxSize(),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton(onClick = onBack) },
                title = { Row { SelectMainStickerSingletons.appBarTitle(this) } },
                actions = {
                    TextButton(onClick = { state.selectedSticker?.let(onImageSelected) }) {
                        SelectMainStickerSingletons.textButtonContent(this)
                    }
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        backgroundColor = Color.White,
    ) { paddings ->
        Column(modifier = Modifier.padding(paddings), horizontalAlignment = Alignment.CenterHorizontally) {
            // The preview follows the current selection rather than the folder's saved main image,
            // so a grid tap updates it before Done is pressed.
            MainStickerImage(
                stickerType = lanviLio.stickerType,
                imageUrl = state.selectedSticker?.imageUrl,
                modifier = Modifier.padding(16.dp).size(160.dp),
                campaign = lanviLio.participatingCampaign,
            )
            // The highlight comes from state.selectedIndex, and taps call state::selectSticker, a
            // reference bound to this state instance.
            GridSelectableStickerList(
                stickers = state.stickers,
                selectedIndex = state.selectedIndex,
                columns = 4,
                onSelect = state::selectSticker,
            )
        }
    }
}
