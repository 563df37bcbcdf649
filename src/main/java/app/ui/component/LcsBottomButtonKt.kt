/*
 * Draws a full-width bottom button with square corners and centered white text. The public
 * composable sets click, enabled state and colours, while the private content composable sizes and
 * aligns the label area.
 */
package app.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.design.R
import app.theme.ButtonColors
import app.theme.TextStyles

@Composable
fun LcsBottomButton(
	text: String,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
	enabled: Boolean = true
) {
	
	// Content padding is zero, so the inner Box alone decides the button's height and insets.
	Button(
		onClick = onClick,
		modifier = modifier.fillMaxWidth(),
		enabled = enabled,
		colors = ButtonColors.bottomGreenButtonColors(),
		shape = RectangleShape,
		contentPadding = PaddingValues(0.dp)
	) {
		LcsBottomButtonContent(text)
	}
}

@Composable
private fun LcsBottomButtonContent(text: String) {
	val textStyle =
		TextStyles.whiteText16
	
	// The navigation bar padding sits inside the button, so the button's background extends under
	// the system navigation bar while the text stays above it at the fixed height from the
	// dimension resource.
	Box(
		modifier = Modifier
			.fillMaxWidth()
			.navigationBarsPadding()
			.height(dimensionResource(R.dimen.bottom_button_height)),
		contentAlignment = Alignment.Center
	) {
		Text(
			text = text,
			style = textStyle
		)
	}
}
