/*
 * Builds bottom-sheet action lists as a full-width column of flat buttons with hairline borders,
 * one button per item. SaveOrShareStickerBottomSheet supplies a fixed two-item list. Its save item
 * first checks write-external-storage permission on API 29 and lower and requests it if needed;
 * its share item calls its callback directly. StickerListBottomSheet lays the items out in a
 * LazyColumn, and each item's ButtonVariant picks its button colors.
 */
package app.ui.component

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import app.R
import app.imageutil.hasAllPermissions
import androidx.compose.foundation.lazy.LazyListScope
import app.theme.PaletteColors
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

@Composable
public fun SaveOrShareStickerBottomSheet(
  onSaveSticker: () -> Unit,
  onShareSticker: () -> Unit,
  onExternalStoragePermissionDenied: () -> Unit,
  contentPadding: PaddingValues,
) {
  // Only API 29 and below need the storage permission before saving.
  val requiredPermission: String? = remember {
    // remember computes this once for this composition instance; on API 30 and above it is null,
    // so saving skips every permission step.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
      Manifest.permission.WRITE_EXTERNAL_STORAGE
    } else null
  }
  // This launcher handles the answer to the request: a grant runs the save callback and a refusal
  // runs the denial callback.
  val permissionRequester = rememberLauncherForActivityResult<String,
      Boolean>(contract = ActivityResultContracts.RequestPermission(), onResult = fun(granted: Boolean) {
    if (granted) {
      onSaveSticker()
    } else {
      onExternalStoragePermissionDenied()
    }
  })
  val context = LocalContext.current
  StickerListBottomSheet(sheetItems = persistentListOf<StickerListBottomSheetItem>(
    StickerListBottomSheetItem(title = stringResource(R.string.sticker_save), onClick = fun() {
      // For example, on API 28 with the permission already held, saving runs at once; without it,
      // the system dialog opens and saving waits for the launcher result.
      if (requiredPermission == null || context.hasAllPermissions(arrayOf(requiredPermission))) {
        onSaveSticker()
      } else {
        permissionRequester.launch(requiredPermission)
      }
    }),
    StickerListBottomSheetItem(title = stringResource(R.string.sticker_share), onClick = fun() {
      onShareSticker()
    }),
  ), contentPadding = contentPadding)
}

@Composable
public fun StickerListBottomSheet(
  sheetItems: PersistentList<StickerListBottomSheetItem>,
  contentPadding: PaddingValues,
) {
  // contentPadding is applied to the list's content, around the items, rather than to the column's
  // outer bounds.
  LazyColumn(modifier = Modifier.fillMaxWidth(),
      contentPadding = contentPadding, content = fun LazyListScope.() {
    // No key is supplied, so items are identified by position; reordering sheetItems matches item
    // state by index.
    items(sheetItems) { item ->
      BottomSheetActionItem(item)
    }
  })
}

@Composable
private fun BottomSheetActionItem(
  item: StickerListBottomSheetItem,
) {
  // This when covers every ButtonVariant, so adding a variant requires adding a branch here.
  val colors = when (item.buttonStyle) {
    ButtonVariant.Default -> defaultButtonColors()
    ButtonVariant.RedText -> redTextButtonColors()
  }
  // A rectangular shape with a hairline divider border makes adjacent rows read as one divided
  // list rather than separate raised buttons.
  Button(
    onClick = item.onClick,
    modifier = Modifier.fillMaxWidth().height(dimensionResource(R.dimen.bottom_sheet_item_height)),
    enabled = item.enabled,
    shape = RectangleShape,
    border = BorderStroke(Dp.Hairline, SolidColor(PaletteColors.divider)),
    colors = colors,
  ) {
    // The title fills the button width, so the alignment in item.textStyle decides where the text
    // sits.
    Text(text = item.title, modifier = Modifier.fillMaxWidth(), style = item.textStyle)
  }
}

/**
 * Both color helpers keep a white background. They differ only in the content color and the third
 * argument, which is used when the item is disabled.
 */
@Composable
private fun defaultButtonColors(): ButtonColors =
  ButtonDefaults.buttonColors(Color.White, PaletteColors.textPrimary, PaletteColors.textDisabled)

/**
 * The red content color comes from a resource rather than PaletteColors, so it can vary by
 * resource configuration.
 */
@Composable
private fun redTextButtonColors(): ButtonColors =
  ButtonDefaults.buttonColors(Color.White, colorResource(R.color.text_red), PaletteColors.textSecondary)
