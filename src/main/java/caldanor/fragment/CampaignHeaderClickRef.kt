/*
 * Function object that forwards a clicked campaign to the fragment's campaign promotion header bar
 * handler.
 */
package caldanor.fragment

import com.linecorp.caldanor.model.Campaign

internal class CampaignHeaderClickRef(
    private val fragment: StickerListFragment,
) : (Campaign) -> Unit {
    fun invokeCampaignClick(campaign: Campaign) {
        fragment.onClickCampaignPromotionHeaderBar(campaign)
    }

    /**
     * Lets this object be passed wherever a (Campaign) -> Unit is expected.
     */
    override fun invoke(campaign: Campaign) {
        invokeCampaignClick(campaign)
    }
}
