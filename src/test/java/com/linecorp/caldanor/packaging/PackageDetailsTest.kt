package com.linecorp.caldanor.packaging

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.linecorp.caldanor.home.app
import com.linecorp.caldanor.home.waitUntil
import com.linecorp.caldanor.model.CategoryType
import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import com.linecorp.caldanor.stickerlist.StickerFolder.state
import app.sticker.validation.TitleViolation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.R as AppR

/** The package's details, each edited from its row of the details screen. */
@RunWith(RobolectricTestRunner::class)
class PackageDetailsTest {
    /**
     * The rule launches no activity of its own; the helpers start the packaging activity through
     * ActivityScenario, and the rule finds and waits on its Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun reset() = state.reset()

    /**
     * Resolves labels through the app context, so the taps match the texts the screen actually
     * shows.
     */
    private fun string(id: Int) = app.getString(id)

    /**
     * Writes the English and Japanese texts of [label]'s row; the first row written adds Japanese
     * to the package's languages.
     */
    private fun PackagingScreen.writeInTwoLanguages(label: String, english: String, japanese: String, addJapanese: Boolean) {
        // Opens the row's editor, which lists one tab per language of the package.
        tap(label)
        waitForText("English")
        // Only the title row passes true, because the description row then finds Japanese already
        // among the package's languages.
        if (addJapanese) {
            tap(string(AppR.string.add_language))
            waitForText("日本語")
            tap("日本語")
        }
        // Both branches meet here with the Japanese tab present.
        waitForText("日本語")
        // The language tab is picked before submitting, so each text lands in that language's
        // entry.
        tap("English")
        submitText(english)
        // Waits for the text to show in the list before switching tabs, so the first edit is not
        // overtaken by the second.
        waitForText(english)
        tap("日本語")
        submitText(japanese)
        waitForText(japanese)
        back()
        // The title label showing again confirms that the back press reached the details screen.
        waitForText(string(AppR.string.package_detail_title_label))
    }

    @Test
    fun fillInTheDetailsAndABadWordIsRefused() {
        Packaging.prepareBackend()
        // Adds a word that the title validation refuses.
        state.badWords += "badword"
        // Eight stickers, matching the size of 8 passed to open, so toDetails picks all of them.
        Packaging.folderWithStickers("Cats", 8)
        PackagingScreen.open(compose, "Cats", 8).use { screen ->
            screen.toDetails()
            // A lambda, so each call rereads the view model's current package; the !! holds
            // because open waits for the package to load.
            val pkg = { screen.viewModel.stickerPackage.value!! }

            // A bad word in a title is refused by the validation, and the title is kept unchanged.
            screen.tap(string(AppR.string.package_detail_title_label))
            screen.waitForText("English")
            screen.tap("English")
            screen.submitText("My badword cats")
            val refused = listOf(TitleViolation().getText(app), "title contains a word that is not allowed")
            // Either the app's own violation text or the backend's message passes, because the
            // matchers are joined with or.
            screen.waitFor(refused.map { hasText(it, substring = true) }.reduce { a, b -> a or b })
            screen.back()
            // Two back presses lead from the refused editor back to the details screen, as the
            // next wait checks.
            screen.back()
            screen.waitForText(string(AppR.string.package_detail_title_label))
            // The refused title left the single entry holding the folder name.
            assertEquals("Cats", pkg().stickerMetaList.single().title)

            screen.writeInTwoLanguages(string(AppR.string.package_detail_title_label), "Sleepy cats", "ねむいねこ", addJapanese = true)
            screen.writeInTwoLanguages(string(AppR.string.package_detail_description_label),
                "Cats that sleep all day long", "いちにちじゅうねているねこたち", addJapanese = false)
            // The edits reach the view model asynchronously; two entries mean both English and
            // Japanese were saved.
            waitUntil { pkg().stickerMetaList.size == 2 }
            assertEquals(mapOf("en" to "Sleepy cats", "ja" to "ねむいねこ"), pkg().stickerMetaList.associate { it.language to it.title })
            assertEquals("いちにちじゅうねているねこたち", pkg().stickerMetaList.single { it.language == "ja" }.description)

            screen.tap(string(AppR.string.package_detail_copyright_label))
            screen.submitText("Kit 2026")
            waitUntil { pkg().copyright == "Kit 2026" }

            // Through prepareBackend, "Cute" is the taste category with id 1, "Animals" the
            // character category with id 2, and "240 yen" is tier 10016, as asserted below.
            screen.choose(string(AppR.string.package_detail_taste_category_label), "Cute")
            screen.choose(string(AppR.string.package_detail_character_category_label), "Animals")
            screen.choose(string(AppR.string.package_detail_price_label), "240 yen")
            // Option texts come from the models' own displayName, so they match whatever the
            // screen shows for true or false.
            screen.choose(string(AppR.string.package_detail_ai_generated_label), IsAIGenerated(true).toDisplayableItem(app).displayName)
            screen.choose(string(AppR.string.package_detail_showcase_label), IsShowCasedOption(true).toDisplayableItem(app).displayName)
            screen.choose(string(AppR.string.package_detail_subscription_label),
                SubscriptionParticipationOption(true).toDisplayableItem(app).displayName)
            screen.choose(string(AppR.string.package_detail_use_photo_label), UsePhotoOption(false).toDisplayableItem(app).displayName)
            screen.choose(string(AppR.string.package_detail_revenue_share_label), HasRevenueShare(true).toDisplayableItem(app).displayName)
            screen.choose(string(AppR.string.package_detail_auto_release_label), IsAutoRelease(false).toDisplayableItem(app).displayName)
            screen.choose(string(AppR.string.package_detail_combination_label),
                CombinationParticipation(false).toDisplayableItem(app).displayName)

            // Combination is chosen last, so once it reads false the checks below see every
            // earlier choice.
            waitUntil { pkg().combinationParticipation?.value == false }
            with(pkg()) {
                assertEquals(1, getCategory(CategoryType.TASTE)?.id)
                assertEquals(2, getCategory(CategoryType.CHARACTER)?.id)
                assertEquals(10016, tier)
                // The list follows the order of the choose calls: AI true, showcase true,
                // subscription true, use photo false, revenue share true, auto-release false.
                assertEquals(listOf(true, true, true, false, true, false), listOf(isAIGenerated?.value, isShowcased?.value,
                    subscriptionParticipation?.value, usePhoto?.value, hasRevenueShare.value, isAutoRelease?.value))
            }
        }
    }
}
