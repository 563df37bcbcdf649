package app.campaign

import io.realm.Realm

/**
 * Factory object which creates the [GroupRepositoryImpl]
 * as returned interface [LanviLioRepository] type.
 */
object LanviLioRepositoryFactory {

    /**
     * Returns GroupRepositoryImpl typed as the interface. The caller supplies the Realm and both
     * dependent repositories.
     */
    fun createLanviLioRepository(
        realm: Realm,
        imageRepository: StickerImageRepository,
        campaignRepository: CampaignRepository,
    ): LanviLioRepository = GroupRepositoryImpl(realm, imageRepository, campaignRepository)
}
