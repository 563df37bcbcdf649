/*
 * Drives the seller information screen from the settings screen and checks both what it shows and
 * what reaches the fake backend. The Account helpers open settings, tap and type. state holds the
 * backend's seller JSON, recorded requests, residence countries, friendship status and queued
 * failures. Tests seed that state before opening the screen and read it afterwards, polling with
 * runUntil or waitForText because saves complete asynchronously. The compose rule starts no
 * activity of its own; the scenarios come from Account.openSettings and are closed with use.
 * state.reset after each test clears what the seeding left.
 */
package com.linecorp.caldanor.account

import android.view.KeyEvent
import android.widget.EditText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import app.sticker.validation.GeneralViolation
import com.linecorp.caldanor.account.Account.enterText
import com.linecorp.caldanor.account.Account.state
import com.linecorp.caldanor.account.Account.tap
import com.linecorp.caldanor.account.Account.text
import com.linecorp.caldanor.home.HomePage
import com.linecorp.caldanor.account.Account.waitForText
import com.linecorp.caldanor.account.Account.runUntil
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.sticker.R.string as S

/** The seller information screen (my_information_route): view, edit, residence and official-account messages. */
@RunWith(RobolectricTestRunner::class)
class SellerInformationTest {
    /**
     * An empty compose rule, since each scenario is launched by openSettings.
     * StandardTestDispatcher queues coroutines instead of running them eagerly.
     */
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun resetBackend() = state.reset()

    /**
     * Reads one field of the stored seller as a string, giving null for an absent key or a JSON
     * null instead of throwing on JsonNull; it requires a seller to exist.
     */
    private fun seller(key: String) = state.seller!!.get(key)?.takeUnless { it.isJsonNull }?.asString

    /**
     * Opens settings, taps the information menu and waits for the edit button, so the caller's
     * block starts with the screen in viewing mode; the scenario is returned for use.
     */
    private fun openSellerInformation() = Account.openSettings(compose).also {
        compose.tap(text(S.InfoMenu))
        compose.waitForText(text(S.userinfo_general_editinfo_button))
    }

    @Test
    fun showsAndEditsTheSellerThroughTheBackend() {
        // Country JP is expected to show as "Japan". The shop URL and names are added to the
        // stored seller before the screen loads it.
        Account.registerSeller(country = "JP")
        state.seller!!.addProperty("sticker_shop_url", "https://shop.example/sam")
        state.seller!!.addProperty("surname", "Sato")
        state.seller!!.addProperty("given_names", "Sam")
        openSellerInformation().use { screen ->
            compose.waitForText("Japan")
            compose.waitForText("sam@example.com")
            // The shop row opens the seller's shop page.
            Account.startedActivities()
            compose.tap("https://shop.example/sam")
            assertEquals("https://shop.example/sam", Account.startedActivities().last().dataString)

            compose.tap(text(S.userinfo_general_editinfo_button))
            // Each pair is a row's current text and its replacement: tapping the row by its text
            // opens the editor, enterText types into it, and the loop waits for the new value
            // before moving to the next row.
            for ((row, value) in listOf("Sato" to "Suzuki", "Sam" to "Ken", "Sam Shop" to "Ken Shop")) {
                compose.tap(row)
                compose.enterText(screen, value)
                compose.waitForText(value)
            }
            compose.tap(text(S.userinfo_general_saveinfo_button))
            // The save is asynchronous, so the test polls until company_base_name, the third row,
            // holds "Ken Shop". Only then does it check the two names and that the save to the
            // registered seller was a PUT.
            compose.runUntil { seller("company_base_name") == "Ken Shop" }
            assertEquals(listOf("Suzuki", "Ken"), listOf(seller("surname"), seller("given_names")))
            assertEquals("PUT", state.requests(path = "api/v1/my/seller").last().method)
        }
    }

    /** A new seller: the form opens for editing; a refused email gets its message; saving registers. */
    @Test
    fun signsUpWithResidenceStaffNameAndEmail() {
        // Two residence countries for the picker; the first choice, Japan, is switched to Thailand
        // further down.
        state.residenceCountries += state.objs("""[{"code":"TH","name":"Thailand","tel":"66"},{"code":"JP","name":"Japan","tel":"81"}]""")
        Account.openSettings(compose).use { screen ->
            compose.tap(text(S.InfoMenu))
            compose.tap(text(S.residence))
            compose.tap("Japan")
            compose.tap(text(S.done))
            // Individuals living in Japan give their first and last names; others a staff name.
            compose.waitForText(text(S.lastName))
            compose.tap("Japan")
            compose.tap("Thailand")
            compose.tap(text(S.done))
            compose.waitForText(text(S.staffName))
            for ((row, value) in listOf(S.staffName to "Sam", S.individualTradeName to "Sam Shop")) {
                compose.tap(text(row))
                compose.enterText(screen, value)
            }
            // The empty address is refused as its editor opens; an address is taken, a text that is none refused again.
            compose.tap(text(S.email))
            // The refusal text is taken from GeneralViolation itself, so the assertions follow
            // whatever message the app uses.
            val refused = GeneralViolation().getText(Account.app)
            // Each pair is a typed value and whether the refusal must be visible. With submit =
            // false the editor stays open, so a valid address clears the message and an invalid
            // one brings it back.
            for ((value, shown) in listOf("sam@example.com" to false, "not an email" to true)) {
                compose.enterText(screen, value, submit = false)
                compose.runUntil { compose.onAllNodesWithText(refused).fetchSemanticsNodes().isNotEmpty() == shown }
            }
            // The valid address is typed again with submit, so the editor closes before saving.
            compose.enterText(screen, "sam@example.com")
            compose.tap(text(S.userinfo_general_saveinfo_button))
            compose.waitForText(text(S.email_verification_title))
            // With no seller registered the save is a POST. The stored fields hold Thailand's code
            // TH and a staff name, not the name fields Japan asked for.
            assertEquals("POST", state.requests(path = "api/v1/my/seller").last().method)
            assertEquals(listOf("TH", "Sam", "Sam Shop", "sam@example.com"),
                listOf("country_or_region", "staff_name", "company_base_name", "staff_email").map(::seller))
        }
    }

    /** Enter in the text editor follows its done button: an address the field refuses stays in the editor. */
    @Test
    fun enterKeepsARefusedAddressInTheEditor() {
        Account.registerSeller()
        // The stored seller loses its id, the same setup in which
        // theSaveAfterRegisteringUpdatesTheSeller sees its first save go out as a POST.
        state.seller!!.remove("id")
        openSellerInformation().use { screen ->
            compose.tap(text(S.userinfo_general_editinfo_button))
            compose.tap("sam@example.com")
            // The trailing space makes the address one that the field refuses, as the wait for the
            // refusal text confirms; submit = false keeps the editor open.
            compose.enterText(screen, "ken@example.com ", submit = false)
            val refused = GeneralViolation().getText(Account.app)
            compose.waitForText(refused)
            // Enter is sent as a key-up directly on the editor's EditText, which is found by an id
            // from the resource module's R.
            screen.onActivity { it.findViewById<EditText>(resource.R.id.sticon_group_title_edit_text)!!
                .dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)) }
            // The test checks that nothing changes, so it waits a fixed two seconds of wall time
            // before asserting that the refusal is still shown.
            val until = System.currentTimeMillis() + 2_000
            compose.runUntil { System.currentTimeMillis() > until }
            assertTrue(compose.onAllNodesWithText(refused).fetchSemanticsNodes().isNotEmpty())
        }
    }

    /** The backend refuses a staff name and a trade name: each message shows under its own row. */
    @Test
    fun showsTheRefusedStaffAndTradeNamesUnderTheirRows() {
        Account.registerSeller()
        // Two validation errors in the backend's error shape, one per field. failNext queues them
        // as a 400 answer to the next PUT on the seller.
        val refused = listOf("staff_name" to "Staff name refused", "company_base_name" to "Trade name refused").map { (field, message) ->
            state.obj("""{"resource":"seller","field":"$field","code":"invalid","message":"$message","meta_field":null}""")
        }
        state.failNext("PUT", "api/v1/my/seller", 400, state.errorBody("validation failed", refused))
        openSellerInformation().use { screen ->
            compose.tap(text(S.userinfo_general_editinfo_button))
            compose.tap(text(S.staffName))
            compose.enterText(screen, "Ken")
            compose.tap(text(S.userinfo_general_saveinfo_button))
            compose.waitForText("Staff name refused")
            compose.waitForText("Trade name refused")
            // Node tops in root coordinates. The two comparisons place the staff-name message
            // above the trade-name row and the trade-name message below it.
            fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top
            assertTrue(top("Staff name refused") < top(text(S.individualTradeName)))
            assertTrue(top(text(S.individualTradeName)) < top("Trade name refused"))
        }
    }

    @Test
    fun optsOutOfAndBackIntoOfficialAccountMessages() {
        Account.registerSeller()
        openSellerInformation().use {
            // The registered seller starts as a friend. Each round of the loop picks an option,
            // saves and waits for the backend's friendship to match: first NOT_FRIEND, then FRIEND
            // again.
            assertEquals("FRIEND", state.friendship)
            for ((choice, friendship) in listOf(S.app_package_oa_not_receive to "NOT_FRIEND", S.app_package_oa_receive to "FRIEND")) {
                compose.tap(text(S.userinfo_general_editinfo_button))
                compose.tap(text(S.receiveOfficialAccountInfo))
                compose.tap(text(choice))
                compose.tap(text(S.done))
                compose.waitForText(text(S.userinfo_general_saveinfo_button))
                compose.tap(text(S.userinfo_general_saveinfo_button))
                compose.runUntil { state.friendship == friendship }
                compose.waitForText(text(S.userinfo_general_editinfo_button))
            }
            // Opting out and back in must have sent both a POST and a DELETE to the friendship
            // endpoint; their order is not checked.
            assertTrue(state.requests(path = "api/v1/my/official_account_friendship").map { it.method }.containsAll(listOf("POST", "DELETE")))
        }
    }

    /** The first save registers the seller; the seller shown is then the registered one, which the next save updates. */
    @Test
    fun theSaveAfterRegisteringUpdatesTheSeller() {
        Account.registerSeller()
        state.seller!!.remove("id")
        openSellerInformation().use { screen ->
            for ((name, method) in listOf("Ken" to "POST", "Kei" to "PUT")) {
                compose.tap(text(S.userinfo_general_editinfo_button))
                compose.tap(text(S.staffName))
                compose.enterText(screen, name)
                compose.tap(text(S.userinfo_general_saveinfo_button))
                compose.runUntil { state.requests(path = "api/v1/my/seller").lastOrNull()?.method == method }
                if (method == "POST") compose.tap("OK")
            }
        }
    }
}
