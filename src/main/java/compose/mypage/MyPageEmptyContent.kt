/*
 * Renders an empty-state view by filling a shared info-screen composable with a title, a message
 * and an optional action button, all taken from the given UI state. Each text uses the state's
 * string resource id when it is present; when the id is null, a fixed profile-header empty-status
 * string is used instead.
 */
package compose.mypage

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.R
import com.linecorp.caldanor.model.MyPageEmptyViewUiState
import components.BasicInfoScreen as EmptyContentView
import app.theme.TextStyles

/**
 * Holds no state of its own: the caller supplies the state and handles the button click, so the
 * same state always produces the same screen.
 */
@Composable
fun MyPageEmptyContent(
    uiState: MyPageEmptyViewUiState,
    onActionButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
        // stringResource is resolved here during composition; e.g. a null titleStringResId yields
        // R.string.profile_header_empty_status_title.
        EmptyContentView(
            modifier = modifier,
            title = uiState.titleStringResId?.let { stringResource(it) } ?: stringResource(R.string.profile_header_empty_status_title),
            message = uiState.bodyStringResId?.let { stringResource(it) } ?: stringResource(R.string.profile_header_empty_status_description),
            titleStyle = TextStyles.gray11Text17Aligned,
            messageStyle = TextStyles.gray94Text14Aligned,
            // The action button is only shown when the state provides a label for it
            action = uiState.buttonStringResId?.let { buttonStringResId ->
                {
                    // Uses white content on the action background colour, with 3dp rounded
                    // corners.
                    Button(
                        onClick = onActionButtonClick,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = colorResource(R.color.action_button_background),
                            contentColor = Color.White,
                            disabledBackgroundColor = colorResource(R.color.action_button_disabled_background),
                        ),
                        shape = RoundedCornerShape(3.dp),
                    ) {
                        // buttonStringResId is the non-null id captured by the surrounding let, so
                        // it can be resolved without a further null check.
                        Text(
                            text = stringResource(buttonStringResId),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
        )
}
