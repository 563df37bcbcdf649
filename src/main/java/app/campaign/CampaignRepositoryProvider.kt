/*
 * Builds a CampaignRepositoryImpl around the given Realm and exposes only the interface.
 */
package app.campaign

import io.realm.Realm

object CampaignRepositoryProvider {
    fun createCampaignRepository(realm: Realm): CampaignRepository {
        return CampaignRepositoryImpl(realm)
    }
}
