/*
 * Draws the sticker edit bottom bar for landscape mode. For animated stickers, or while
 * isAnimating is true, the bar holds only a delete action; for static stickers it shows duplicate,
 * move, save, share and delete icons in one row. The public entry builds a single container
 * modifier (background, navigation-bar inset, height) and passes it to whichever branch it picks.
 * LandscapeActionItem draws every action as a clickable box around a 48dp white icon. Save first
 * goes through a storage permission check, and the same enabled flag reaches every item and also
 * picks the bar background.
 */
package app.ui.component

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.imageutil.hasAllPermissions
import app.sticker.R
import app.theme.PaletteColors
import com.linecorp.caldanor.model.StickerType
import compose.extension.rippleClickable

private val ItemHeight = 56.dp
private val IconSize = 48.dp
private val ItemPadding = 12.dp

/**
 * 横屏模式下的编辑底部栏
 * Landscape mode edit bottom bar
 *
 * @param type 贴纸类型 / Sticker type
 * @param onSaveClick 保存点击回调 / Save click callback
 * @param onShareClick 分享点击回调 / Share click callback
 * @param onDuplicateClick 复制点击回调 / Duplicate click callback
 * @param onMoveClick 移动点击回调 / Move click callback
 * @param onDeleteClick 删除点击回调 / Delete click callback
 * @param onExternalStoragePermissionDenied 外部存储权限被拒绝回调 / External storage permission denied callback
 * @param enabled 是否启用 / Whether enabled
 * @param isAnimating 为 true 时按动画贴纸显示（仅删除） / When true, shown as for an animated sticker (delete only)
 */
@Composable
fun LandscapeEditStickerBottomBar(
    type: StickerType,
    onSaveClick: () -> Unit,
    onShareClick: () -> Unit,
    onDuplicateClick: () -> Unit,
    onMoveClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onExternalStoragePermissionDenied: () -> Unit,
    enabled: Boolean = true,
    isAnimating: Boolean = false,
) {
    // isAnimating alone is enough to force the delete-only layout, so a non-ANIMATION type with
    // isAnimating = true still shows just the delete icon.
    val isAnimation = type == StickerType.ANIMATION || isAnimating
    // The background comes before the inset padding, so it also fills the navigation bar area. The
    // height comes after it, so the bar is 56dp of icon space plus the inset height.
    val containerModifier =
        Modifier
            .fillMaxWidth()
            .background(if (enabled) PaletteColors.background else PaletteColors.weak)
            .windowInsetsPadding(WindowInsets.navigationBars)
            .height(ItemHeight)
    // Here the container modifier goes straight to the single item, so the delete icon is centred
    // across the full bar width and the whole bar is its click target.
    if (isAnimation) {
        LandscapeActionItem(
            painter = painterResource(R.drawable.ic_delete),
            onClick = onDeleteClick,
            modifier = containerModifier,
            enabled = enabled,
        )
    } else {
        LandscapeBottomBarItemsForStaticSticker(
            onSaveClick = onSaveClick,
            onShareClick = onShareClick,
            onDuplicateClick = onDuplicateClick,
            onMoveClick = onMoveClick,
            onDeleteClick = onDeleteClick,
            onExternalStoragePermissionDenied = onExternalStoragePermissionDenied,
            enabled = enabled,
            modifier = containerModifier,
        )
    }
}

@Composable
private fun LandscapeBottomBarItemsForStaticSticker(
    onSaveClick: () -> Unit,
    onShareClick: () -> Unit,
    onDuplicateClick: () -> Unit,
    onMoveClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onExternalStoragePermissionDenied: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Each item fills the bar height and gets 12dp on each side. LandscapeActionItem applies this
    // inside its clickable area, so each tap target is at least 48 + 24 = 72dp wide and 56dp tall.
    val itemModifier =
        Modifier
            .padding(horizontal = ItemPadding)
            .fillMaxHeight()
    // SpaceEvenly gives equal gaps between the five items, and their order here is the order they
    // appear on screen.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        LandscapeActionItem(
            painter = painterResource(R.drawable.ic_duplicate),
            onClick = onDuplicateClick,
            modifier = itemModifier,
            enabled = enabled,
        )
        LandscapeActionItem(
            painter = painterResource(R.drawable.ic_move),
            onClick = onMoveClick,
            modifier = itemModifier,
            enabled = enabled,
        )
        LandscapeSaveItem(
            onSaveClick = onSaveClick,
            onPermissionDenied = onExternalStoragePermissionDenied,
            modifier = itemModifier,
            enabled = enabled
        )
        LandscapeActionItem(
            painter = painterResource(R.drawable.ic_share),
            onClick = onShareClick,
            modifier = itemModifier,
            enabled = enabled,
        )
        LandscapeActionItem(
            painter = painterResource(R.drawable.ic_delete),
            onClick = onDeleteClick,
            modifier = itemModifier,
            enabled = enabled,
        )
    }
}

@Composable
private fun LandscapeSaveItem(
    onSaveClick: () -> Unit,
    onPermissionDenied: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    val context = LocalContext.current
    // 仅 Android 10 及以下保存时需要写外部存储权限
    val permission =
        remember {
            // remember has no keys, so the SDK check runs once and the result is kept across
            // recompositions. A null value means no runtime request is ever made.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            } else {
                null
            }
        }
    // The result of the request picks save or the denied callback, so a refused permission never
    // reaches onSaveClick.
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                onSaveClick()
            } else {
                onPermissionDenied()
            }
        }

    // If no permission is needed, or it is already held, save runs at once. Otherwise the system
    // request is shown and saving waits for the launcher result.
    val onSaveItemClick: () -> Unit = {
        if (permission != null &&
            !context.hasAllPermissions(arrayOf(permission))
        ) {
            launcher.launch(permission)
        } else {
            onSaveClick()
        }
    }

    LandscapeActionItem(
        painter = painterResource(R.drawable.ic_save),
        onClick = onSaveItemClick,
        modifier = modifier,
        enabled = enabled,
    )
}

@Composable
private fun LandscapeActionItem(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    tint: Color = Color.White,
) {
    // rippleClickable is placed before then(modifier), so the padding and size from the caller
    // fall inside the clickable and ripple area instead of around it.
    Box(
        modifier =
            Modifier
                .rippleClickable(
                    enabled = enabled,
                    onClick = onClick,
                )
                .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        // The icon has a fixed size and a null contentDescription, so accessibility services get
        // no label for any of these actions.
        Icon(
            painter = painter,
            contentDescription = null,
            modifier = Modifier.size(IconSize),
            tint = tint
        )
    }
}
