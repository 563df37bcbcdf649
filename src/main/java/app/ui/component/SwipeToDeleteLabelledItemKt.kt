/*
 * Wraps a labelled row in a swipe-to-dismiss container. The public composable sets up the swipe
 * and the background that is revealed behind the row. The private content composable passes every
 * display argument on to LabelledItem. The dismiss state belongs to the caller, who watches it to
 * decide when the item is actually removed.
 */
package app.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.SwipeToDismiss
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import app.R
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

/**
 * Deletion is driven by the caller-owned dismissState; this composable only renders the swipe. The
 * row is not enabled unless the caller says so, and the small label falls back to the label
 * text.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SwipeToDeleteLabelledItem(

	dismissState: DismissState,
	labelText: String,
	valueText: String,
	modifier: Modifier = Modifier,
	enabled: Boolean = false,
	onClick: () -> Unit = {},
	showIcon: Boolean = false,
	icon: Painter = painterResource(R.drawable.labelled_item_icon),
	onIconClick: (() -> Unit)? = null,
	smallLabelText: String = labelText,
	labelTextStyle: TextStyle = defaultLabelTextStyle(),
	valueTextStyle: TextStyle = defaultValueTextStyle(),
	color: Color = Color.Unspecified,
	notices: PersistentList<String> = persistentListOf(),
	hasDivider: Boolean = true,
	subLabelText: String? = null,
	showNotice: Boolean = true
)
{
	// Only swiping from end to start dismisses the item.
	SwipeToDismiss(
		state = dismissState,
		modifier = modifier,
		directions = setOf(DismissDirection.EndToStart),
		background =
		{
			Box(
				modifier =
				Modifier
					.fillMaxSize(),
				contentAlignment = Alignment.CenterEnd
			) {
				// The delete icon is aligned to the end edge of the background, where it shows as
				// the row slides toward the start. Its fixed content description is the text
				// accessibility services read for the icon.
				Icon(
					painter = painterResource(R.drawable.ic_close),
					contentDescription = "삭제"
				)
			}
		},
		
		dismissContent =
		{
			SwipeToDeleteContent(
				labelText = labelText,
				valueText = valueText,
				enabled = enabled,
				onClick = onClick,
				showIcon = showIcon,
				icon = icon,
				onIconClick = onIconClick,
				smallLabelText = smallLabelText,
				labelTextStyle = labelTextStyle,
				valueTextStyle = valueTextStyle,
				color = color,
				notices = notices,
				hasDivider = hasDivider,
				subLabelText = subLabelText,
				showNotice = showNotice
			)
		}
	)
}

/**
 * Adds only a full-width modifier to the forwarded values, so the row fills the swipe area; the
 * caller's modifier goes on the SwipeToDismiss instead.
 */
@Composable
private fun SwipeToDeleteContent(
	labelText: String,
	valueText: String,
	enabled: Boolean,
	onClick: () -> Unit,
	showIcon: Boolean,
	icon: Painter,
	onIconClick: (() -> Unit)?,
	smallLabelText: String,
	labelTextStyle: TextStyle,
	valueTextStyle: TextStyle,
	color: Color,
	notices: PersistentList<String>,
	hasDivider: Boolean,
	subLabelText: String?,
	showNotice: Boolean
)
{
	// Parameter names differ between the two layers: labelTextStyle and valueTextStyle become
	// labelStyle and valueStyle, color becomes backgroundColor, hasDivider becomes showDivider,
	// and showNotice becomes noticesVisible. Changing one of these parameters means updating both
	// signatures and this call.
	LabelledItem(
		labelText = labelText,
		valueText = valueText,
		modifier = Modifier.fillMaxWidth(),
		enabled = enabled,
		onClick = onClick,
		showIcon = showIcon,
		icon = icon,
		onIconClick = onIconClick,
		smallLabelText = smallLabelText,
		labelStyle = labelTextStyle,
		valueStyle = valueTextStyle,
		backgroundColor = color,
		notices = notices,
		showDivider = hasDivider,
		subLabelText = subLabelText,
		noticesVisible = showNotice
	)
}
