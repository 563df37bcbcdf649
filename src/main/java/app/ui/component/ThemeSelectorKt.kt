/*
 * A centered row of pill buttons that lets the user pick a ThemeType. ThemeSelector walks
 * themeOptions in order and draws one ThemeOptionButton per entry, marking the one equal to
 * selectedTheme. A tap only reports that button's theme through onThemeSelected; no state is kept
 * here, so the check mark moves only when the caller passes a new selectedTheme.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.theme.dividerColor as LightThemeBorderColor
import app.theme.ThemeType
import androidx.compose.ui.text.font.FontWeight
import compose.extension.rippleClickable

/**
 * This order is the left-to-right order on screen: Light, Default, Dark.
 */
private val themeOptions = listOf(ThemeType.Light, ThemeType.Default, ThemeType.Dark)

@Composable
private fun ThemeOptionButton(
    theme: ThemeType,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // These when expressions have no else branch, so adding a ThemeType value stops compilation
    // until every one of them, the label included, gets a case.
    val containerBg = when (theme) {
        ThemeType.Default -> Color(0xFF8CABD8)
        ThemeType.Dark -> Color.Black
        ThemeType.Light -> Color.White
    }
    // Only Light gets a border, because its pill and its unselected circle are both white; the
    // 1.dp border is what outlines the circle against the pill.
    val borderColor = when (theme) {
        ThemeType.Light -> LightThemeBorderColor
        else -> Color.Transparent
    }
    val contentColor = when (theme) {
        ThemeType.Default -> Color.White
        ThemeType.Dark -> Color.White
        ThemeType.Light -> Color.Black
    }

    // A 50.dp corner on a 36.dp-high box is clamped to half the height, 18.dp, giving a full pill;
    // clip comes before background and the click modifier so both are cut to that shape.
    Box(
        modifier = modifier
            .size(width = 88.dp, height = 36.dp)
            .clip(RoundedCornerShape(50.dp))
            .background(containerBg)
            .border(
                width = if (borderColor != Color.Transparent) 1.dp else 0.dp,
                color = borderColor,
                shape = RoundedCornerShape(50.dp)
            )
            .rippleClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The check icon and the placeholder circle are both 20.dp, so changing the selection
            // never shifts the label sideways.
            if (isSelected) {
                Image(
                    painter = painterResource(id = R.drawable.ic_check),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    colorFilter = ColorFilter.tint(contentColor)
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .border(
                            width = if (borderColor != Color.Transparent) 1.dp else 0.dp,
                            color = borderColor,
                            shape = CircleShape
                        )
                )
            }

            Text(
                text = when (theme) {
                    ThemeType.Default -> "Normal"
                    ThemeType.Dark -> "Dark"
                    ThemeType.Light -> "Light"
                },
                color = contentColor,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
fun ThemeSelector(
    selectedTheme: ThemeType,
    onThemeSelected: (ThemeType) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each onClick lambda captures its own loop value, so a tap reports that button's theme;
        // three fixed 88.dp buttons with 8.dp gaps need 280.dp plus 32.dp of side padding.
        for (theme in themeOptions) {
            ThemeOptionButton(
                theme = theme,
                isSelected = theme == selectedTheme,
                onClick = { onThemeSelected(theme) }
            )
        }
    }
}
