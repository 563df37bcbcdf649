package app.sticker.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import kotlinx.collections.immutable.ImmutableList

/**
 * The selection of one sticker among [images]; it starts at the folder's main image, or the first
 * sticker when that is not among them.
 */
@Composable
fun rememberStickerSelectionState(lanviLio: LanviLio, images: ImmutableList<StickerImage>): StickerSelectionState {
    val scaffoldState = rememberScaffoldState()
    return remember(lanviLio, images) {
        val initial = images.firstOrNull { it.imageUrl == lanviLio.mainStickerImage?.imageUrl } ?: images.firstOrNull()
        StickerSelectionState(lanviLio, images, scaffoldState, initial)
    }
}

/**
 * A scaffold that shows the selected sticker large above the grid of stickers to choose from, with
 * the given [topBar] and [bottomBar].
 */
@Composable
fun StickerSelectionState.selectMainStickerScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit,
) {
    Scaffold(
        scaffoldState = scaffoldState,
        modifier = modifier,
        topBar = topBar,
        bottomBar = bottomBar,
        backgroundColor = Color.White,
    ) { paddings ->
        Column(modifier = Modifier.padding(paddings), horizontalAlignment = Alignment.CenterHorizontally) {
            MainStickerImage(
                stickerType = lanviLio.stickerType,
                imageUrl = selectedSticker?.imageUrl,
                modifier = Modifier.padding(16.dp).size(160.dp),
                campaign = lanviLio.participatingCampaign,
            )
            GridSelectableStickerList(
                stickers = stickers,
                selectedIndex = selectedIndex,
                columns = 4,
                onSelect = ::selectSticker,
            )
        }
    }
}
