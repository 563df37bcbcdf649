/*
 * Renders a scrollable form of the user's account details from a view-model UiState, where the
 * state decides which rows appear, what each row shows and which validation notices sit under it.
 * A tap on a row goes to the ReceiveOaInfoFormActions handler together with the row's current
 * value, so the composable keeps no form state of its own beyond the scroll position. Rows are
 * enabled, and show their trailing icon, only while isEditMode is true. Validation notices are
 * looked up through getErrorMessageList by field keys such as "surname". contentPadding is used
 * only for its bottom edge, after the footer note.
 */
package myinfo.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.settings.navigation.ReceiveOaInfoFormActions
import app.theme.PaletteColors
import app.ui.component.HtmlText
import app.ui.component.LabelledItem
import app.ui.component.defaultValueTextStyle
import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import com.linecorp.caldanor.model.viewmodel.MyInformationViewModel
import resources.R.color as ColorIds
import resources.R
import resources.R.drawable as DrawableIds
import resources.R.string as StringIds

/**
 * Caller modifiers come first in the chain, ahead of fillMaxSize and the vertical scroll added
 * below.
 */
@Composable
public fun MyInformationContent(
    uiState: MyInformationViewModel.UiState,
    actionHandler: ReceiveOaInfoFormActions,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier
) {
    // rememberScrollState keeps the scroll offset across recompositions. The Column sets no
    // spacing, so every gap comes from a child's own padding.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // Only the seller value from sellerInfo is passed, and the alert decides for itself
        // whether to show anything.
        SellerCannotBeEditedAlert(uiState.sellerInfo.seller, Modifier.padding(top = 5.dp))
        // Horizontal padding comes from the shared horizontalPadding dimension, so the header
        // lines up with the footer note.
        HeaderText(
            stringResource(StringIds.header),
            Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(R.dimen.horizontalPadding), vertical = 16.dp)
        )
        // Unlike the other rows, this one is always enabled whatever the edit mode, and its value
        // is drawn in the link colour.
        if (uiState.showStickerShopItem) {
            // A tap on the row goes to onUrlClick, while a tap on the icon goes to
            // onStickerShopUrlChange, both with the same URL.
            LabelledItem(
                stringResource(StringIds.stickerShop),
                uiState.stickerShopUrl,
                enabled = true,
                onClick = { actionHandler.onUrlClick(uiState.stickerShopUrl) },
                showIcon = true,
                icon = painterResource(DrawableIds.stickerShopIcon),
                onIconClick = { actionHandler.onStickerShopUrlChange(uiState.stickerShopUrl) },
                valueStyle = defaultValueTextStyle().copy(color = colorResource(ColorIds.linkText))
            )
        }
        if (uiState.showResidenceItem) {
            LabelledItem(
                stringResource(StringIds.residence),
                uiState.residenceName,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onResidenceCodeChange(uiState.residenceCode) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("country_or_region"),
            )
        }
        // Exactly one naming layout is shown. Either the last and first name rows appear, in that
        // order, or a single staff name row.
        if (uiState.showFirstNameLastName) {
            LabelledItem(
                stringResource(StringIds.lastName),
                uiState.lastName,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onLastNameChange(uiState.lastName) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("surname"),
            )
            LabelledItem(
                stringResource(StringIds.firstName),
                uiState.firstName,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onFirstNameChange(uiState.firstName) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("given_names"),
            )
        } else {
            LabelledItem(
                stringResource(StringIds.staffName),
                uiState.staffName,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onStaffNameChange(uiState.staffName) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("staff_name"),
            )
        }
        // isIndividual chooses the trade-name row. Both branches read errors under
        // "company_base_name" but call different handlers, onNameChange or onDisplayNameChange.
        if (uiState.isIndividual) {
            LabelledItem(
                stringResource(StringIds.individualTradeName),
                uiState.individualTradeName,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onNameChange(uiState.individualTradeName) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("company_base_name"),
            )
        } else {
            LabelledItem(
                stringResource(StringIds.corporateTradeName),
                uiState.corporateTradeName,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onDisplayNameChange(uiState.corporateTradeName) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("company_base_name"),
            )
        }
        // The email row keeps its divider only when no official account row follows. For example,
        // when the status is available, the email row has no divider and the next row always draws
        // one.
        if (uiState.showEmailItem) {
            LabelledItem(
                stringResource(StringIds.email),
                uiState.email,
                enabled = uiState.isEditMode,
                onClick = { actionHandler.onEmailChange(uiState.email) },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("staff_email"),
                showDivider = !uiState.isOfficialAccountStatusAvailable
            )
        }
        if (uiState.isOfficialAccountStatusAvailable) {
            // The value is the On or Off string for the current flag. A tap passes a
            // ReceiveOfficialAccountInfoOption built from that same current flag, not a toggled
            // one.
            LabelledItem(
                stringResource(StringIds.receiveOfficialAccountInfo),
                stringResource(
                    if (uiState.isReceiveOfficialAccountInfo) StringIds.receiveOfficialAccountInfoOn
                    else StringIds.receiveOfficialAccountInfoOff
                ),
                enabled = uiState.isEditMode,
                onClick = {
                    actionHandler.onOptionChange(
                        ReceiveOfficialAccountInfoOption(uiState.isReceiveOfficialAccountInfo)
                    )
                },
                showIcon = uiState.isEditMode,
                notices = uiState.getErrorMessageList("staff_email"),
                showDivider = true
            )
        }
        // The footer note is an HTML string resource drawn at 11sp in the secondary text colour,
        // padded on every side by horizontalPadding.
        HtmlText(
            StringIds.footerNote,
            Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.horizontalPadding)),
            PaletteColors.textSecondary,
            11.sp
        )
        // Keeps the last item clear of the bottom inset
        Spacer(
            Modifier
                .fillMaxWidth()
                .padding(bottom = contentPadding.calculateBottomPadding())
        )
    }
}
