/*
 * Builds the fragments used to edit a campaign's selected campaign, its description and its title.
 * The campaign picker is a single-choice list that starts with a "none" entry holding null data,
 * followed by one entry per campaign in the given order. Both text inputs pick a guide string by
 * comparing the default locale's app language tag with the English code. Each text input is
 * configured through a TextInputFragmentFactory chain and applied to a fresh
 * SimpleEditTextFragment.
 */
package caldanor.fragment

import android.content.res.Resources
import androidx.fragment.app.Fragment
import app.extension.toAppLanguageTag
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.DisplayableItem
import com.linecorp.caldanor.model.LanguageType
import java.util.Locale
import caldanor.R

object CampaignInputFactory {
    fun createCampaignSelectFragment(
        campaignList: ArrayList<Campaign>,
        currentParticipatingCampaign: Campaign?,
        resources: Resources
    ): Fragment {
        val items = mutableListOf<DisplayableItem<Campaign>>()
        // The "none" entry sits at position 0 with null data, so every campaign's position is its
        // index in campaignList plus one.
        items.add(DisplayableItem(resources.getString(R.string.campaign_none), null))
        items.addAll(
            campaignList.map {
                DisplayableItem(it.title, it)
            }
        )

        // Falls back to the first item when no item matches the current campaign
        val selectedIndex = items.indexOfFirst { it.data?.id == currentParticipatingCampaign?.id }.takeIf { it != -1 } ?: 0
        // Worked example: with campaigns [A, B] and current campaign B, items are [none, A, B] and
        // the initial position is 2. With no current campaign, both ids compare as null, so the
        // "none" entry at 0 matches. An unknown current id also falls back to 0.
        return SingleChoiceFragment.createWithDescriptions(
            toolbarTitleResId = R.string.campaign_select_title,
            descriptionTextResIds = intArrayOf(
                R.string.campaign_select_description_1,
                R.string.campaign_select_description_2,
                R.string.campaign_select_description_3,
                R.string.campaign_select_description_4,
                R.string.campaign_select_description_5
            ),
            choiceItems = ArrayList(items),
            initialChoiceItemPosition = selectedIndex,
            errorList = null,
        )
    }

    /**
     * The 10 and 160 limits are used both in the guide text and in setMinCount/setMaxCount, so
     * changing them here keeps the guide and the enforced limits in step.
     */
    fun createDescriptionInput(currentDescription: String, resources: Resources): TextInputFragment {
        val minCount = 10
        val maxCount = 160
        // English has its own guide text that only takes the length limits
        val guideLine = if (Locale.getDefault().toAppLanguageTag() == LanguageType.ENGLISH.code) {
            resources.getString(
                R.string.description_guide_english,
                minCount,
                maxCount
            )
        } else {
            // The non-English guide takes four format arguments: the fixed 5 and 80 first, then
            // minCount and maxCount. This order must match the placeholders in description_guide.
            resources.getString(
                R.string.description_guide,
                5,
                80,
                minCount,
                maxCount
            )
        }
        // The factory collects the settings, and applyTo hands them to the new
        // SimpleEditTextFragment. setAllowEmpty(false) rejects empty input on top of the minimum
        // count.
        return TextInputFragment.TextInputFragmentFactory()
            .setGuidanceText(guideLine)
            .setInitialText(currentDescription)
            .setToolbarTitleResId(R.string.description_toolbar_title)
            .setHintResId(R.string.description_hint)
            .setMaxCount(maxCount)
            .setMinCount(minCount)
            .setAllowEmpty(false)
            .applyTo(SimpleEditTextFragment())
    }

    /**
     * Title input uses the same pattern as the description, with limits of 2 to 40 shared by the
     * guide text and the enforced counts.
     */
    fun createTitleInput(currentTitle: String, resources: Resources): TextInputFragment {
        val minCount = 2
        val maxCount = 40
        val guideText = if (Locale.getDefault().toAppLanguageTag() == LanguageType.ENGLISH.code) {
            resources.getString(
                R.string.title_guide_english,
                minCount,
                maxCount
            )
        } else {
            // The argument order here interleaves the fixed numbers with the limits (1, minCount,
            // 20, maxCount), unlike the description guide. It must match the placeholders in
            // title_guide.
            resources.getString(
                R.string.title_guide,
                1,
                minCount,
                20,
                maxCount
            )
        }
        return TextInputFragment.TextInputFragmentFactory()
            .setGuidanceText(guideText)
            .setInitialText(currentTitle)
            .setToolbarTitleResId(R.string.title_toolbar_title)
            .setHintResId(R.string.title_hint)
            .setMaxCount(maxCount)
            .setMinCount(minCount)
            .setAllowEmpty(false)
            .applyTo(
                SimpleEditTextFragment()
            )
    }
}
