/*
 * Shows a sticker action panel in two hosts, a fixed-width dialog and a bottom sheet, and both
 * draw the same private content composable. The content reads the sticker image and project base
 * type from the condition and builds its display state with rememberSeldaNexSheetState. It stacks
 * a close header, an optional notice, the animated sticker image and a scrollable row of action
 * buttons. Tapping an action first calls the matching SeldaNexHandler method and then reports the
 * action type to the host; closing reports null. A permission notice shows a button whose choice
 * goes to onRequestPermission or onOpenAppSetting, and other notices show text only.
 */
package app.seldanex

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import app.R
import app.apng2.AnimationType
import app.apng2.ApngAsyncImage
import app.apng2.rememberApngAnimationController
import app.seldanex.SeldaNexSheetState.ActionItem
import app.seldanex.SeldaNexSheetState.ActionStyle
import app.seldanex.SeldaNexSheetState.ActionType
import app.seldanex.SeldaNexSheetState.PermissionActionType
import app.seldanex.SeldaNexSheetState.ProjectAction
import app.theme.PaletteColors
import app.ui.component.LcsGreenButton
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerProjectCondition
import compose.extension.clickableItem
import compose.extension.dpToPx
import kotlinx.collections.immutable.ImmutableList

/**
 * 贴纸操作面板对话框
 *
 * @param stickerProjectCondition 贴纸项目状态
 * @param seldaNexHandler 贴纸操作处理器
 * @param onRequestPermission 请求权限回调
 * @param onOpenAppSetting 打开应用设置回调
 * @param onCloseRequest 关闭面板回调
 */
@Composable
fun SeldaNexSheetDialog(
    stickerProjectCondition: StickerProjectCondition,
    seldaNexHandler: SeldaNexHandler,
    onRequestPermission: (StickerImage) -> Unit,
    onOpenAppSetting: () -> Unit,
    onCloseRequest: (ActionType?) -> Unit,
) {
    // Dismissing the dialog from outside reports null, the same value the header close button
    // sends. The host can therefore tell a plain close apart from a chosen action.
    Dialog(onDismissRequest = { onCloseRequest(null) }) {
        // Clipping comes before the fixed 480dp width, so the 16dp rounded corners also cut the
        // content's sheet background.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .width(480.dp),
        ) {
            // isDialog = true selects the dialog layout. Zero insets mean no system bar padding
            // is added inside the dialog.
            SeldaNexSheetContent(
                condition = stickerProjectCondition,
                isDialog = true,
                windowInsets = WindowInsets(0.dp),
                handler = seldaNexHandler,
                onOpenAppSetting = onOpenAppSetting,
                onRequestPermission = onRequestPermission,
                onActionClick = onCloseRequest,
            )
        }
    }
}

/**
 * 贴纸操作底部面板
 *
 * @param stickerProjectCondition 贴纸项目状态
 * @param seldaNexHandler 贴纸操作处理器
 * @param onRequestPermission 请求权限回调
 * @param onOpenAppSetting 打开应用设置回调
 * @param onClose 关闭面板回调
 */
@Composable
fun SeldaNexBottomSheet(
    stickerProjectCondition: StickerProjectCondition,
    seldaNexHandler: SeldaNexHandler,
    onRequestPermission: (StickerImage) -> Unit,
    onOpenAppSetting: () -> Unit,
    onClose: () -> Unit,
) {
    // The lambda drops its argument, so both a chosen action and a close (null) end in the same
    // onClose call.
    SeldaNexSheetContent(
        condition = stickerProjectCondition,
        isDialog = false,
        windowInsets = WindowInsets.navigationBars,
        handler = seldaNexHandler,
        onOpenAppSetting = onOpenAppSetting,
        onRequestPermission = onRequestPermission,
        onActionClick = { onClose() },
    )
}

/**
 * 贴纸操作面板内容
 *
 * @param condition 贴纸项目状态
 * @param isDialog 是否为对话框样式
 * @param windowInsets 内容的窗口内边距
 * @param handler 贴纸操作处理器
 * @param onOpenAppSetting 打开应用设置回调
 * @param onRequestPermission 请求权限回调
 * @param onActionClick 操作点击或关闭回调（关闭时为 null）
 */
@Composable
private fun SeldaNexSheetContent(
    condition: StickerProjectCondition,
    isDialog: Boolean,
    windowInsets: WindowInsets,
    handler: SeldaNexHandler,
    onOpenAppSetting: () -> Unit,
    onRequestPermission: (StickerImage) -> Unit,
    onActionClick: (ActionType?) -> Unit,
) {
    // These two values are read once per composition and captured by the click lambda below, so
    // every handler call gets the same image and base type.
    val stickerImage = condition.stickerImage
    val projectBaseType = condition.projectBaseType
    // The handler call runs before onActionClick, so the handler has already been invoked when the
    // host receives the type, for example to close the dialog. EDIT is the only case that passes
    // projectUrl separately, as well as the whole image. LINE_SIMULATOR goes to openEditor.
    val onActionItemClick: (ActionType) -> Unit = { actionItemType ->
        when (actionItemType) {
            ActionType.COPY -> handler.duplicateSticker(stickerImage, projectBaseType)
            ActionType.MOVE -> handler.moveSticker(stickerImage, projectBaseType)
            ActionType.SAVE -> handler.saveSticker(stickerImage, projectBaseType)
            ActionType.SHARE -> handler.shareSticker(stickerImage, projectBaseType)
            ActionType.LINE_SIMULATOR -> handler.openEditor(stickerImage, projectBaseType)
            ActionType.EDIT -> handler.editSticker(stickerImage.projectUrl, projectBaseType, stickerImage)
            ActionType.DELETE -> handler.deleteSticker(stickerImage, projectBaseType)
        }
        onActionClick(actionItemType)
    }
    // Supplies projectState (the optional notice), imageUrl and the action list that the layout
    // below reads.
    val state = rememberSeldaNexSheetState(condition)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(PaletteColors.sheetBackground)
            .windowInsetsPadding(windowInsets),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The header close reports null, which the dialog host treats like a dismiss and the
        // bottom sheet maps to onClose.
        ActionSheetHeader(onClose = { onActionClick(null) })

        // The notice and its 16dp spacer appear only when projectState is non-null, so without a
        // notice the image sits directly under the header.
        state.projectState?.let {
            // This callback can fire only from the NeedPermission branch, because the other
            // notices render text without a button.
            NoticeContent(it, isDialog) { action ->
                when (action) {
                    PermissionActionType.REQUEST_PERMISSION -> {
                        onRequestPermission(stickerImage)
                    }

                    PermissionActionType.OPEN_SETTINGS -> {
                        onOpenAppSetting()
                    }
                }
            }
            Spacer(modifier = Modifier.size(16.dp))
        }

        // The dialog and the sheet share this image, but the dialog uses wider side padding.
        StickerImage(state.imageUrl, isDialog)
        Spacer(modifier = Modifier.size(16.dp))

        ActionButtonRow(
            items = state.actions,
            onClick = onActionItemClick,
        )
        // Only the dialog gets extra bottom space. The bottom sheet's bottom edge comes from the
        // navigation bar insets applied to the Column.
        if (isDialog) {
            Spacer(modifier = Modifier.size(24.dp))
        }
    }
}

/**
 * 获取文本资源ID
 */
private val ProjectAction.textResId: Int
    get() = when (this) {
        is ProjectAction.FileCorrupted -> R.string.sticker_action_notice_file_corrupted
        is ProjectAction.ImageMissing -> R.string.sticker_action_notice_image_missing
        is ProjectAction.NeedPermission -> R.string.sticker_action_notice_need_permission
        is ProjectAction.SourceMissing -> R.string.sticker_action_notice_source_missing
        is ProjectAction.StaticSourceMissing -> R.string.sticker_action_notice_static_source_missing
    }

/**
 * 渲染贴纸图片
 */
@Composable
private fun StickerImage(
    imageUrl: String,
    isDialog: Boolean,
) {
    // The controller is remembered across recompositions and set up with AnimationType.Once.
    val animationController = rememberApngAnimationController(AnimationType.Once)
    // The height is fixed at 160dp, so the layout does not shift while the image loads. Horizontal
    // padding is 32dp in the dialog and 16dp in the sheet, matching the notice card. Outside
    // preview mode the placeholder is null, and the error drawable stands in when loading fails.
    ApngAsyncImage(
        data = imageUrl,
        contentDescription = null,
        modifier = Modifier
            .height(160.dp)
            .padding(horizontal = if (isDialog) 32.dp else 16.dp),
        animationController = animationController,
        // 预览模式下以纯色占位
        placeholder = if (LocalInspectionMode.current) ColorPainter(PaletteColors.previewPlaceholder) else null,
        error = painterResource(R.drawable.sticker_image_error),
    )
}

/**
 * 渲染通知内容
 */
@Composable
private fun NoticeContent(
    projectAction: ProjectAction,
    isDialog: Boolean,
    onActionClick: (PermissionActionType) -> Unit,
) {
    // The order of modifiers matters: the outer padding insets the card (32dp in the dialog, 16dp
    // in the sheet), the background paints the white rounded card inside that inset, and the last
    // padding spaces the content 8dp and 12dp from the card edges.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isDialog) 32.dp else 16.dp)
            .background(PaletteColors.white, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The four object cases match by equality. NeedPermission matches by type because it
        // carries resolvePermissionActionType, which picks the button shown.
        when (projectAction) {
            // These problems only inform the user: an icon and a message, with no action.
            ProjectAction.ImageMissing,
            ProjectAction.StaticSourceMissing,
            ProjectAction.SourceMissing,
            ProjectAction.FileCorrupted,
            -> {
                TextMessageNotice(
                    textMessage = stringResource(projectAction.textResId),
                )
            }

            is ProjectAction.NeedPermission -> {
                // Both layouts render the button: the dialog
                // puts it beside the text, and the bottom sheet stacks it under the text.
                AccessPermissionNotice(
                    textMessage = stringResource(projectAction.textResId),
                    type = projectAction.resolvePermissionActionType,
                    isDialog = isDialog,
                    onClick = onActionClick,
                )
            }
        }
    }
}

/**
 * 渲染文本消息通知内容
 */
@Composable
private fun TextMessageNotice(textMessage: String) {
    // BoxWithConstraints exposes maxWidth, which is needed to measure the message before the Row
    // is laid out.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val textStyle = TextStyle(
            fontSize = 11.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 15.4.sp,
        )
        val iconSpacing = 4.dp
        val iconSize = 24.dp
        // This is the width left for the text beside the icon. For example, a maxWidth of 300dp
        // leaves 300 - 4 - 24 = 272dp, converted to pixels for Constraints.
        val maxTextWidth = (maxWidth - iconSpacing - iconSize).dpToPx().toInt()
        val textMeasurer = rememberTextMeasurer()
        // 多行文本时图标顶部对齐，单行时垂直居中
        val verticalAlignment = remember(textMessage, maxTextWidth) {
            // The measurement uses the same style values as the Text below. If the two styles
            // differ, the line count and the alignment stop matching what is drawn. The result is
            // remembered per message and width, so measuring runs again only when one of them
            // changes.
            val lineCount = textMeasurer.measure(
                textMessage,
                textStyle,
                constraints = Constraints(maxWidth = maxTextWidth),
            ).lineCount
            // For example, a message that wraps to 2 lines puts the icon at the top, and a 1-line
            // message centers it.
            if (lineCount > 1) Alignment.Top else Alignment.CenterVertically
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(iconSpacing),
            verticalAlignment = verticalAlignment,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_notice),
                contentDescription = null,
                modifier = Modifier.size(iconSize),
                tint = PaletteColors.noticeIcon,
            )
            // weight(1f) gives the text the width left after the 24dp icon and the 4dp gap, the
            // same width that was measured above.
            Text(
                text = textMessage,
                modifier = Modifier.weight(1f),
                color = PaletteColors.gray,
                style = TextStyle(
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 15.4.sp,
                ),
            )
        }
    }
}

/**
 * 渲染权限通知内容
 */
@Composable
private fun AccessPermissionNotice(
    textMessage: String,
    type: PermissionActionType,
    isDialog: Boolean,
    onClick: (PermissionActionType) -> Unit,
) {
    if (isDialog) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The weighted text takes the width the button leaves over, so long text wraps beside
            // the button instead of pushing it out of the row.
            AccessPermissionNoticeText(
                text = textMessage,
                modifier = Modifier.weight(1f),
            )
            AccessPermissionNoticeButton(
                type = type,
                onClick = onClick,
            )
        }
    } else {
        // In the sheet the text spans the full width, and the button is centered 4dp below it.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AccessPermissionNoticeText(
                text = textMessage,
            )
            AccessPermissionNoticeButton(
                type = type,
                onClick = onClick,
            )
        }
    }
}

/**
 * 渲染权限通知文本
 */
@Composable
private fun AccessPermissionNoticeText(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = PaletteColors.gray,
        style = TextStyle(
            fontSize = 11.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 15.4.sp,
        ),
    )
}

/**
 * 渲染权限通知按钮
 */
@Composable
private fun AccessPermissionNoticeButton(
    type: PermissionActionType,
    onClick: (PermissionActionType) -> Unit,
) {
    // Each permission action type has its own label, and the same type is passed back on click.
    val actionTitleResId = when (type) {
        PermissionActionType.OPEN_SETTINGS -> R.string.sticker_action_open_settings
        PermissionActionType.REQUEST_PERMISSION -> R.string.sticker_action_request_permission
    }
    // The height is fixed at 32dp and the label is one ellipsized line, so a long label is cut off
    // and the button does not grow.
    LcsGreenButton(
        onClick = { onClick(type) },
        modifier = Modifier.height(32.dp),
        contentPadding = PaddingValues(horizontal = 8.dp),
    ) {
        Text(
            text = stringResource(actionTitleResId),
            color = PaletteColors.white,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * 渲染操作按钮行
 */
@Composable
private fun ActionButtonRow(items: ImmutableList<ActionItem>, onClick: (ActionType) -> Unit) {
    // spacedBy with center alignment centers the buttons with 16dp gaps when they fit. When they
    // do not fit, the row scrolls within its 16dp end padding.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
    ) {
        // Items are keyed by position only, so reordering the action list recomposes buttons by
        // index.
        items(items.size) { index ->
            val item = items[index]
            // A DESTRUCTIVE style is passed as selected, which only affects the tint. A disabled
            // item still renders but cannot be tapped.
            ActionButton(
                iconRes = item.iconResId,
                titleRes = item.titleResId,
                selected = item.style == ActionStyle.DESTRUCTIVE,
                enabled = item.enabled,
            ) { onClick(item.type) }
        }
    }
}

/**
 * 渲染单个操作按钮
 */
@Composable
private fun ActionButton(
    @DrawableRes iconRes: Int,
    @StringRes titleRes: Int,
    modifier: Modifier = Modifier,
    text: String? = null,
    enabled: Boolean = true,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // Disabled buttons get no click modifier at all, so taps on them do nothing and no click
    // feedback appears.
    val buttonModifier = modifier.then(if (enabled) Modifier.clickableItem(onClick = onClick) else Modifier)
    // One color for both the icon and the label, chosen by selectColor from the enabled and
    // selected flags.
    val tintColor = SeldaNexColors.selectColor(enabled, selected)
    Column(
        modifier = buttonModifier.padding(bottom = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description comes from text. ActionButtonRow never passes text, so the icon
        // has no description there and the label below carries the meaning.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = text,
            modifier = modifier.size(48.dp),
            tint = tintColor,
        )
        Text(
            text = stringResource(titleRes),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(
                color = tintColor,
                fontSize = 9.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
            ),
        )
    }
}

/**
 * A header row holding only a close button, placed at the trailing edge.
 */
@Composable
private fun ActionSheetHeader(
    onClose: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted spacer takes all the free width, pushing the 32dp close button to the end
        // of the row.
        Spacer(modifier = Modifier.weight(1f))
        IconButton(
            onClick = onClose,
            modifier = Modifier.size(32.dp),
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null,
            )
        }
    }
}
