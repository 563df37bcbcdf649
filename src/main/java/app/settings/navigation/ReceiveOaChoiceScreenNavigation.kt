/*
 * Defines the screen where the user chooses whether to receive official account info, and the
 * two-way result path around it. A caller opens it with navigateToReceiveOaChoice, passing the
 * current setting and a result code as route arguments, and the screen preselects the matching
 * option. On Done, returnSelectedItem stores the item and the code as results and pops back. The
 * caller then reads them with handleReceiveOaInfoResultEffect, which runs its block once and
 * clears both results.
 */
package app.settings.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.linecorp.caldanor.model.DisplayableItem
import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import android.os.Parcelable
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.toPersistentList
import app.sticker.screen.SingleChoiceScreen
import strings.R.string as StringIds

private val RECEIVE_OA_INFO_ROUTE = checkRoute("receive_oa_info_route")

// Arguments are read from the back stack entry given as context receiver
private val RECEIVE_OA_INFO_NAV_RESULT_CODE =
    TypedNavArgument("receive_oa_info_nav_result_code", NavType.StringType) { arguments?.getString(it) }
/**
 * Bundle.getBoolean yields false when the key is absent, so only a null arguments bundle gives
 * null here.
 */
private val RECEIVE_OA_INFO_NAV_IS_RECEIVE =
    TypedNavArgument("receive_oa_info_nav_is_receive", NavType.BoolType) { arguments?.getBoolean(it) }

val SELECTED_ITEM_RESULT =
        ResultKey<DisplayableItem<ReceiveOfficialAccountInfoOption>>("selected_item_result")

val SELECTED_ITEM_RESULT_CODE =
        ResultKey<String>("selected_item_result_code")

@Composable
fun handleReceiveOaInfoResultEffect(
    backStackEntry: NavBackStackEntry,
    block: (DisplayableItem<ReceiveOfficialAccountInfoOption>, Int) -> Unit,
) {
    val returnedSelectedItem =
        backStackEntry.getResult(SELECTED_ITEM_RESULT)

    val returnedResultCode = backStackEntry.getResult(SELECTED_ITEM_RESULT_CODE)

    // Handle result item when exists
    val safeResultCode = returnedResultCode?.toIntOrNull()
    // The code travels as a string. "3" becomes 3 and runs the block, while a missing or
    // non-numeric code such as "abc" does nothing and leaves both results in place.
    if (returnedSelectedItem != null && safeResultCode != null) {
        // Keyed on the item and the code, so the block runs once per distinct pair. The results
        // are removed only after the block returns, so a later recomposition does not replay it.
        LaunchedEffect(returnedSelectedItem, safeResultCode) {
            block(returnedSelectedItem, safeResultCode)
            backStackEntry.removeResult(SELECTED_ITEM_RESULT)
            backStackEntry.removeResult(SELECTED_ITEM_RESULT_CODE)
        }
    }
}

@Composable
fun ReceiveOaChoiceScreen(
    navHostController: NavHostController,
    isReceive: Boolean,
    resultCode: String?,
) {
    val actions = rememberReceiveOaChoiceActions(navHostController)

    val context = LocalContext.current

    val receiveOfInfoOptions = ArrayList(
        ReceiveOfficialAccountInfoOption
            .availableOptions
            .map { it.toDisplayableItem(context) }
    )

    // Compares each option's wrapped value with isReceive. If none matches, for example when data
    // is null, the first option is preselected.
    var selectedIndex = receiveOfInfoOptions.indexOfFirst {  it.data?.value == isReceive }
    if (selectedIndex == -1){
        selectedIndex = 0
    }

    // The same list backs both the displayed items and onDoneClick, so the reported position
    // indexes straight into receiveOfInfoOptions.
    SingleChoiceScreen(
        titleTextResId = StringIds.receiveOaInfoTitle,
        descriptionTextResIds = intArrayOf(StringIds.receiveOaInfoDescription),
        selectableItems = @Suppress("UNCHECKED_CAST") (receiveOfInfoOptions.toPersistentList() as PersistentList<DisplayableItem<Parcelable>>),
        descriptionStrings = null,
        onDoneClick = { position: Int ->
            actions.onItemSelected(
                selectedItem = receiveOfInfoOptions[position],
                resultCode = resultCode
            )
        },
        onBackClick = {
            actions.navigateBack()
        },
        initialSelectedIndex = selectedIndex,
    )
}

fun NavGraphBuilder.addReceiveOaChoiceGraph(
    navHostController: NavHostController
) {
    composable(
        route = generateRoute(
            RECEIVE_OA_INFO_ROUTE,
            RECEIVE_OA_INFO_NAV_IS_RECEIVE,
            RECEIVE_OA_INFO_NAV_RESULT_CODE
        ),
        arguments = listOf(
            navArgument(RECEIVE_OA_INFO_NAV_IS_RECEIVE.name) { type = RECEIVE_OA_INFO_NAV_IS_RECEIVE.navType },
            navArgument(RECEIVE_OA_INFO_NAV_RESULT_CODE.name) { type = RECEIVE_OA_INFO_NAV_RESULT_CODE.navType }
        )
    ) { backStackEntry ->
        val resultCode = RECEIVE_OA_INFO_NAV_RESULT_CODE.readValue(backStackEntry)
        // A missing flag becomes false at the call below, so the option whose value is false is
        // preselected.
        val isReceive = RECEIVE_OA_INFO_NAV_IS_RECEIVE.readValue(backStackEntry)

        ReceiveOaChoiceScreen(
            navHostController,
            isReceive = isReceive ?: false,
            resultCode = resultCode,
        )
    }
}

@Composable
fun rememberReceiveOaChoiceActions(
    navHostController: NavHostController
): ReceiveOaChoiceActions {
    // Keyed on the controller, so a new actions object is built only when a different
    // NavHostController is passed.
    return remember(navHostController) {
        object : ReceiveOaChoiceActions {
            override fun navigateBack() {
                navHostController.popBackStack()
            }

            override fun onItemSelected(
                selectedItem: DisplayableItem<ReceiveOfficialAccountInfoOption>,
                resultCode: String?
            ) {
                navHostController.returnSelectedItem(
                    selectedItem = selectedItem,
                    resultCode=resultCode
                )

            }
        }
    }
}

fun NavController.navigateToReceiveOaChoice(
    isReceiveOfficialAccountInfo: Boolean,
    resultCode: String
) {
    // The values follow the same order as the arguments given to generateRoute, with the flag
    // first and then the result code.
    navigateWithArgs(
        route = RECEIVE_OA_INFO_ROUTE,
        isReceiveOfficialAccountInfo,
        resultCode
    )
}

fun NavController.returnSelectedItem(
    selectedItem: DisplayableItem<ReceiveOfficialAccountInfoOption>,
    resultCode: String?,
) {
    // The caller's handler acts only when both results are present, so a null resultCode here
    // means it skips the result.
    setResults(
        SELECTED_ITEM_RESULT to selectedItem,
        SELECTED_ITEM_RESULT_CODE to resultCode
    )
    popBackStack()
}
