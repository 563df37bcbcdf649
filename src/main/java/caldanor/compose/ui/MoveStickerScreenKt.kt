package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.drawing.BorderSide
import app.drawing.border
import app.stickercount.StickerCountText
import app.theme.PaletteColors
import app.theme.TextStyles
import app.ui.component.ErrorStateHolder
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.ui.component.LcsBottomButton
import app.ui.component.StickerLimitErrorDialogHost
import coil.compose.AsyncImage
import com.linecorp.caldanor.model.LanviLio
import compose.extension.rippleClickable
import kotlinx.collections.immutable.ImmutableList
import stickerres.R

/**
 * Full-width item that creates a new sticker group when tapped.
 */
@Composable
private fun CreateNewLanviLioItem(onClick: () -> Unit) {
  Text(
    text = stringResource(R.string.move_sticker_new_group),
    modifier = Modifier
      .fillMaxWidth()
      .rippleClickable(onClick = onClick)
      .background(Color.White)
      .padding(dimensionResource(R.dimen.sticker_group_item_padding)),
    color = PaletteColors.emphasisColor,
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
  )
}

/**
 * Screen for choosing the sticker group that stickers are moved to. It offers an item for creating
 * a new group and a move button that is enabled once a group is selected.
 */
@Composable
fun MoveStickerScreen(
  stickerGroups: ImmutableList<LanviLio>,
  onCreateNewLanviLioClick: () -> Unit,
  onMoveClick: (LanviLio) -> Unit,
  stickerLimitErrorDialogHostState: ErrorStateHolder,
) {
  // Selection starts as null, so the move button starts disabled.
  var selectedGroup by remember { mutableStateOf<LanviLio?>(null) }
  Scaffold(
    modifier = Modifier.fillMaxSize(),
    topBar = {
      LcsAppBar(
        backgroundColor = Color.White,
        navigationIcon = { LcsAppBarBackButton() },
        title = { Text(text = stringResource(R.string.move_sticker_title), style = TextStyles.appBarTitle) },
        elevation = 1.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
      )
    },
    bottomBar = {
      // Enabled only while a group is selected; the group is read at tap time.
      LcsBottomButton(
        stringResource(R.string.move_button),
        { selectedGroup?.let(onMoveClick) },
        Modifier.fillMaxWidth(),
        selectedGroup != null,
      )
    },
    backgroundColor = PaletteColors.backgroundColor,
  ) { paddings ->
    // The order is fixed: the create item, a divider, then one row per group.
    LazyColumn(modifier = Modifier.padding(paddings).fillMaxSize()) {
      item { CreateNewLanviLioItem(onCreateNewLanviLioClick) }
      item { Spacer(Modifier.fillMaxWidth().height(8.dp).background(PaletteColors.backgroundSecondary)) }
      items(stickerGroups, key = { it.id }) { group ->
        // Each tap replaces the selection; moving happens only through the bottom button.
        SelectableLanviLioItem(group, group == selectedGroup) { selectedGroup = group }
      }
    }
  }
  StickerLimitErrorDialogHost(stickerLimitErrorDialogHostState)
}

/**
 * One destination group: selection dot, main image, name and sticker count. The whole row is the
 * tap target, with a bottom border.
 */
@Composable
private fun SelectableLanviLioItem(group: LanviLio, selected: Boolean, onClick: () -> Unit) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .rippleClickable(onClick = onClick)
      .background(Color.White)
      .border(1.dp, BorderSide.Bottom)
      .padding(dimensionResource(R.dimen.sticker_group_item_padding)),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The indicator uses selectedColor for the selected row and the background color otherwise.
    Box(
      modifier = Modifier
        .padding(end = 20.dp)
        .size(22.dp)
        .background(if (selected) PaletteColors.selectedColor else PaletteColors.backgroundColor, CircleShape),
    )
    AsyncImage(
      model = group.mainIconUrl,
      contentDescription = null,
      modifier = Modifier.size(dimensionResource(R.dimen.sticker_group_icon_size)),
      placeholder = if (LocalInspectionMode.current) ColorPainter(Color.LightGray) else null,
      error = painterResource(R.drawable.sticker_group_icon_error),
    )
    Column(modifier = Modifier.padding(start = 14.dp)) {
      // getDisplayName needs the Context for the default group name.
      Text(
        text = group.getDisplayName(LocalContext.current),
        style = TextStyles.appBarTitle.copy(fontSize = 18.sp),
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
      )
      StickerCountText(
        group.stickerCount,
        Modifier.padding(top = 9.dp),
        TextStyles.gray94Text11.copy(color = PaletteColors.secondaryTextColor, fontSize = 10.sp, fontWeight = FontWeight.Bold),
      )
    }
  }
}
