/*
 * Renders placeholder screens for a sticker list with nothing to show, and picks one by user
 * status. A private layout composable draws a centered image, a bold title, a secondary message
 * and an optional full-width button. Each public screen fills that layout with its own string and
 * drawable resources, and forwards its click callback where it shows a button.
 * MyStickerEmptySubmittedContent maps a UserStatus to one of these screens, so the status alone
 * decides which message and action appear. Nothing is stored; each screen is rebuilt from its
 * arguments on recomposition.
 */
package caldanor.compose.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.model.UserStatus
import app.ui.component.LcsGreenButton
import app.ui.component.LdsButtonDefaults
import resources.R
import app.theme.PaletteColors.textSecondary as SecondaryTextColor

@Composable
fun MyStickerEmptySubmittedContent(
    userStatus: UserStatus,
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // NotLogin is matched by equality and the other cases by type check. NotLogin and Unknown both
    // lead to the no-internet screen, where onButtonClick acts as refresh. SubmissionSuspended and
    // ReadyForSubmission share the buttonless submitted screen, so onButtonClick is never passed
    // on for them.
    when (userStatus) {
        UserStatus.NotLogin,
        is UserStatus.Unknown,
        -> MainPageMyStickersNoInternetAccess(
            onRefreshButtonClick = onButtonClick,
            modifier = modifier,
        )

        is UserStatus.SellerNotExist -> MainPageMyStickersSellerNotRegister(onButtonClick, modifier)

        is UserStatus.AuthorNameNotExist -> MainPageMyStickersAuthorNameNotCreate(onButtonClick, modifier)

        is UserStatus.EmailNotVerified -> MainPageMyStickersSellerNotVerifyViaEmail(onButtonClick, modifier)

        is UserStatus.SubmissionSuspended,
        is UserStatus.ReadyForSubmission,
        -> MainPageMyStickersEmptySubmitted(modifier)
    }
}

/**
 * Uses the same title and image as the seller-registration and email-verification screens; only
 * the message and button label tell these three apart.
 */
@Composable
fun MainPageMyStickersAuthorNameNotCreate(
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MainPageMyStickersEmptyContent(
        title = stringResource(id = R.string.my_stickers_seller_setup_title),
        message = stringResource(id = R.string.my_stickers_author_name_not_created_message),
        imageRes = R.drawable.my_stickers_seller_setup,
        buttonText = stringResource(id = R.string.my_stickers_create_author_name_button),
        onButtonClick = onButtonClick,
        modifier = modifier,
        showButton = true,
    )
}

/**
 * Callers without a button rely on the defaults; buttonText and onButtonClick are read only when
 * showButton is true.
 */
@Composable
private fun MainPageMyStickersEmptyContent(
    title: String,
    message: String,
    @DrawableRes imageRes: Int,
    modifier: Modifier = Modifier,
    showButton: Boolean = false,
    buttonText: String = "",
    onButtonClick: () -> Unit = {},
) {
    // The Box takes all space its parent allows and centers the column both horizontally and
    // vertically.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // IntrinsicSize.Min sizes the column to the widest minimum width among its children, so
        // the fixed 240dp image sets the floor. Titles and messages then wrap to that width
        // instead of spreading across the screen, unless a single word is wider than 240dp.
        Column(
            modifier = Modifier.width(IntrinsicSize.Min),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Crop scales the drawable to cover the whole 240x140dp area and trims whatever falls
            // outside it. A null description leaves the image out of accessibility announcements.
            Image(
                painter = painterResource(id = imageRes),
                contentDescription = null,
                modifier = Modifier
                    .width(240.dp)
                    .height(140.dp),
                contentScale = ContentScale.Crop
            )
            // With includeFontPadding off, the glyphs start right below the 16dp padding, so that
            // value is the visible gap under the image.
            Text(
                text = title,
                modifier = Modifier.padding(top = 16.dp),
                color = Color.Black,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )
            // The message has a 13sp medium style in the secondary palette color, a smaller step
            // below the 15sp bold black title.
            Text(
                text = message,
                modifier = Modifier.padding(top = 8.dp),
                color = SecondaryTextColor,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    platformStyle = PlatformTextStyle(includeFontPadding = false),
                ),
            )

            if (showButton) {
                // fillMaxWidth here fills the intrinsically sized column, not the screen, so with
                // the 240dp image the button is about 240dp wide.
                LcsGreenButton(
                    onClick = onButtonClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp)
                ) {
                    LdsButtonDefaults.buttonText(buttonText)
                }
            }
        }
    }
}

/**
 * Shows no button, so this draft-empty state offers no action.
 */
@Composable
fun MainPageMyStickersEmptyDraft(
    modifier: Modifier = Modifier,
) {
    MainPageMyStickersEmptyContent(
        title = stringResource(id = R.string.my_stickers_empty_draft_title),
        message = stringResource(id = R.string.my_stickers_empty_draft_message),
        imageRes = R.drawable.my_stickers_empty_draft,
        modifier = modifier
    )
}

/**
 * Shows no button; the status mapping above also shows this screen for suspended and
 * ready-for-submission users.
 */
@Composable
fun MainPageMyStickersEmptySubmitted(
    modifier: Modifier = Modifier,
) {
    MainPageMyStickersEmptyContent(
        title = stringResource(id = R.string.my_stickers_empty_submitted_title),
        message = stringResource(id = R.string.my_stickers_empty_submitted_message),
        imageRes = R.drawable.my_stickers_empty_submitted,
        modifier = modifier
    )
}

/**
 * The only screen whose button is labelled refresh; the status mapping shows it for NotLogin and
 * Unknown as well as any direct callers.
 */
@Composable
fun MainPageMyStickersNoInternetAccess(
    onRefreshButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MainPageMyStickersEmptyContent(
        title = stringResource(id = R.string.my_stickers_no_internet_title),
        message = stringResource(id = R.string.my_stickers_no_internet_message),
        imageRes = R.drawable.my_stickers_no_internet,
        buttonText = stringResource(id = R.string.my_stickers_refresh_button),
        onButtonClick = onRefreshButtonClick,
        modifier = modifier,
        showButton = true,
    )
}

/**
 * Shown for SellerNotExist, with a button labelled for seller registration.
 */
@Composable
fun MainPageMyStickersSellerNotRegister(
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MainPageMyStickersEmptyContent(
        title = stringResource(id = R.string.my_stickers_seller_setup_title),
        message = stringResource(id = R.string.my_stickers_seller_not_registered_message),
        imageRes = R.drawable.my_stickers_seller_setup,
        buttonText = stringResource(id = R.string.my_stickers_register_seller_button),
        onButtonClick = onButtonClick,
        modifier = modifier,
        showButton = true,
    )
}

/**
 * Shown for EmailNotVerified, with the shared setup title and image and an email-verification
 * button label.
 */
@Composable
fun MainPageMyStickersSellerNotVerifyViaEmail(
    onButtonClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    MainPageMyStickersEmptyContent(
        title = stringResource(id = R.string.my_stickers_seller_setup_title),
        message = stringResource(id = R.string.my_stickers_email_not_verified_message),
        imageRes = R.drawable.my_stickers_seller_setup,
        buttonText = stringResource(id = R.string.my_stickers_verify_email_button),
        onButtonClick = onButtonClick,
        modifier = modifier,
        showButton = true,
    )
}
