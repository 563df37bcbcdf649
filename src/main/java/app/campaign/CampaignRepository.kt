/*
 * Extends the generic Realm repository contract with a direct lookup that runs on a Realm the
 * caller supplies.
 */
package app.campaign

import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.realm.`object`.CampaignObject
import io.realm.Realm

interface CampaignRepository : RealmRepository<CampaignObject, Campaign> {

    fun findByApiId(realmDb: Realm, id: Long): CampaignObject?
}
