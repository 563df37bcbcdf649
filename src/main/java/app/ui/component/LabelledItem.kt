/*
 * Draws a full-width row with a label, an optional value, notices, a sub-label, an optional
 * trailing icon and a bottom divider, inside a Box whose background and click handling come from
 * parameters. Inside the Row, a weighted Column takes the space the icon leaves. The Column picks
 * between a label-only layout and a small-label-plus-value layout by checking whether valueText is
 * empty. The style helpers at the end supply text styles, and the two public ones are default
 * parameter values that callers can override.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import compose.extension.safeClickable
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import resources.R

/**
 * Labelled item row.
 *
 * @param labelText - Label text, shown alone when [valueText] is empty
 * @param valueText - Value text
 * @param enabled - Click Event Enabled
 * @param onClick - Item Click Event
 * @param onIconClick - When set, the icon is shown as a clickable button
 * @param labelStyle - Label text style
 * @param valueStyle - Value text style
 */
@Composable
fun LabelledItem(
    labelText: String,
    valueText: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    onClick: () -> Unit = {},
    showIcon: Boolean = false,
    icon: Painter = painterResource(R.drawable.info_square_orange_600),

    onIconClick: (() -> Unit)? = null,

    smallLabelText: String = labelText,
    labelStyle: TextStyle = defaultLabelTextStyle(),
    valueStyle: TextStyle = defaultValueTextStyle(),

    backgroundColor: Color = Color.White,

    notices: PersistentList<String> = persistentListOf(),
    noticesVisible: Boolean = true,

    subLabelText: String? = null,

    showDivider: Boolean = true
) {
    // Click handling is attached to the whole Box, so it covers the text, the icon area and the
    // divider. The enabled flag, which defaults to false, is passed to safeClickable with
    // accessibilityEnabled set to false.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .safeClickable(
                enabled = enabled,
                accessibilityEnabled = false,
                onClick = onClick,
            ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.labelled_item_padding)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Row measures unweighted children first, so the icon keeps its size and this column
            // fills the remaining width.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = dimensionResource(R.dimen.labelled_item_padding)),
            ) {
                // Without a value only the label is shown
                if (valueText.isEmpty()) {
                    // The label-only layout uses fixed 33dp top and 9dp bottom padding, on top of
                    // the column's bottom padding.
                    Text(
                        text = labelText,
                        style = labelStyle,
                        modifier = Modifier.padding(top = 33.dp, bottom = 9.dp),
                    )
                } else {
                    // smallLabelText defaults to labelText, so the same label appears here in the
                    // small style unless the caller passes another string; labelStyle is not used
                    // in this branch.
                    Text(
                        text = smallLabelText,
                        style = smallLabelTextStyle(),
                        modifier = Modifier.padding(top = dimensionResource(R.dimen.labelled_item_padding)),
                    )
                    Text(
                        text = valueText,
                        style = valueStyle,
                        modifier = Modifier.padding(top = 7.dp),
                    )
                }

                // This is added whenever noticesVisible is true, even when notices is empty, and
                // its 11dp top padding is passed to MultiErrorText either way.
                if (noticesVisible) MultiErrorText(
                    errorList = notices,
                    modifier = Modifier
                        .padding(top = 11.dp),
                )

                // The Text is only drawn when subLabelText is non-null; an empty string still adds
                // a Text with 8dp top padding.
                subLabelText?.let {
                    Text(
                        text = it,
                        style = noticeTextStyle(),
                        modifier = Modifier.padding(top = 8.dp),
                    )
                }
            }

            if (showIcon) {
                // With a click handler, the icon sits in an IconButton sized to 24dp. Without one,
                // it is a plain Image at the painter's intrinsic size with start padding. Neither
                // has a content description.
                if (onIconClick != null) {
                    IconButton(onClick = onIconClick) {
                        Image(
                            painter = icon,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            contentScale = ContentScale.Fit,
                        )
                    }
                } else {
                    Image(
                        painter = icon,
                        contentDescription = null,
                        modifier = Modifier.padding(start = dimensionResource(R.dimen.labelled_item_padding)),
                    )
                }
            }
        }

        // The divider belongs to the Box, not the Row, and is aligned to its bottom edge, so it
        // overlays the row's bottom instead of adding height.
        if (showDivider) {
            HorizontalItemDivider(
                modifier = Modifier.align(Alignment.BottomCenter)
            )
        }
    }
}


/**
 * This is the default for labelStyle, which only applies in the label-only branch when valueText
 * is empty.
 */
@Composable
fun defaultLabelTextStyle(): TextStyle {
    return TextStyle(
        color = colorResource(R.color.color_white),
        fontSize = 17.sp,
    )
}

@Composable
fun defaultValueTextStyle(): TextStyle {
    return TextStyle(
        color = colorResource(R.color.color_sub_2),
        fontSize = 17.sp,
        lineHeight = 24.sp
    )
}

@Composable
private fun noticeTextStyle(): TextStyle {
    return TextStyle(
        color = colorResource(R.color.color_white),
        fontSize = 11.sp,
    )
}

/**
 * This fixed style for the small label above the value has no parameter, so callers cannot
 * override it.
 */
@Composable
private fun smallLabelTextStyle(): TextStyle {
    return TextStyle(
        color = colorResource(R.color.color_orange),
        fontSize = 11.sp,
        lineHeight = 16.sp
    )
}
