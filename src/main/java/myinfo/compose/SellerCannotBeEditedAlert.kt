/*
 * Shows a full-width, centered, bold gray notice on white explaining why a seller cannot be
 * edited, or composes nothing when there is no reason to show.
 */
package myinfo.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.model.CorporateStructure
import com.linecorp.caldanor.model.Seller
import resources.R

@Composable
fun SellerCannotBeEditedAlert(
    seller: Seller?,
    modifier: Modifier = Modifier,
) {
    // A null seller or null reason both become an empty string here.
    val reason = seller?.reason ?: ""
    val displayReason = if (reason.isNotEmpty()) {
        reason
    } else {
        // The fallback message applies only to CORPORATION; an empty reason with any other
        // structure, or a null seller, leaves displayReason empty.
        if (seller?.corporateStructure == CorporateStructure.CORPORATION) {
            stringResource(R.string.alert_edit_corporation_membership)
        } else {
            ""
        }
    }

    // When the text is empty nothing is composed, so the modifier is unused and the alert takes no
    // space.
    if (displayReason.isNotEmpty()) {
        Text(
            text = displayReason,
            modifier = modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(20.dp),
            style = TextStyle(
                color = colorResource(R.color.gray300),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            ),
        )
    }
}
