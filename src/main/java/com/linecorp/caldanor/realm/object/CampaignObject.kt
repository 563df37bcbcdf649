/*
 * Persists a Campaign model in Realm and converts it in both directions. toMappedObject builds a
 * Campaign from the stored fields and wraps each date string in Iso8601DateTime.
 * updateWithMappedObject copies a Campaign's values back in, replaces both area code lists and
 * stamps updatedAt. The row's primary key id is kept separate from apiId, which carries the
 * model's id, so an update never touches the key.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Iso8601DateTime
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.realm.mapper.MappedObjectUpdater
import sticker.realm.toStringList

open class CampaignObject() : RealmObject(), MappedObjectUpdater<Campaign> {
    @PrimaryKey
    var id: Long = 0L
    var apiId: Long = 0L
    var title: String
    var description: String
    var frameImageUrl: String? = null
    var introductionUrl: String
    /**
     * Area codes are kept as RealmString objects, and updateAreaCodesField rebuilds them on each
     * update.
     */
    var registrableAreaCodes: RealmList<RealmString>
    var sellableAreaCodes: RealmList<RealmString>
    var startsOn: String // Store as ISO8601
    var endsOn: String
    var startsRegistrationOn: String
    var endsRegistrationOn: String
    /**
     * Sale dates are optional, and null stays null in both directions.
     */
    var startsSaleOn: String? = null
    var endsSaleOn: String? = null
    var cachedFrameImagePath: String? = null
    var createdAt: Long = 0L
    var updatedAt: Long = 0L

    /**
     * Giving every non-null field an empty value lets the no-argument constructor produce a
     * complete object.
     */
    init {
        // Default values for realm object
        title = ""
        description = ""
        introductionUrl = ""
        registrableAreaCodes = RealmList()
        sellableAreaCodes = RealmList()
        startsOn = ""
        endsOn = ""
        startsRegistrationOn = ""
        endsRegistrationOn = ""
    }

    /**
     * Replaces the list contents rather than appending to them. deleteAllFromRealm removes the old
     * RealmString objects from the Realm and empties the list, then each incoming code is wrapped
     * in a new RealmString and added. For example, a stored [JP, TW] updated with [TH] ends up as
     * [TH], and an empty input leaves the list empty.
     */
    private fun updateAreaCodesField(
        areaCodesField: RealmList<RealmString>,
        areaCodesToUpdate: List<String>
    ) {
        areaCodesField.deleteAllFromRealm()
        val realmApiAreaCodesToUpdate = areaCodesToUpdate.map {areaCode ->
            RealmString().apply {
                value = areaCode
            }
        }
        areaCodesField.addAll(realmApiAreaCodesToUpdate)
    }

    override fun toMappedObject() = Campaign(
        id = apiId,
        title = title,
        description = description,
        frameImageUrl = frameImageUrl,
        introductionUrl = introductionUrl,
        registrableAreaCodes = registrableAreaCodes.toStringList(),
        sellableAreaCodes = sellableAreaCodes.toStringList(),
        startsOn = Iso8601DateTime(startsOn),
        endsOn = Iso8601DateTime(endsOn),
        startsRegistrationOn = Iso8601DateTime(startsRegistrationOn),
        endsRegistrationOn = Iso8601DateTime(endsRegistrationOn),
        startsSaleOn = startsSaleOn?.let { Iso8601DateTime(it) },
        endsSaleOn = endsSaleOn?.let { Iso8601DateTime(it) },
        cachedFrameImagePath = cachedFrameImagePath
    )

    override fun updateWithMappedObject(mappedObject: Campaign, realm: Realm?) {
        apiId = mappedObject.id
        title = mappedObject.title
        description = mappedObject.description
        frameImageUrl = mappedObject.frameImageUrl
        introductionUrl = mappedObject.introductionUrl

        updateAreaCodesField(registrableAreaCodes, mappedObject.registrableAreaCodes)
        updateAreaCodesField(sellableAreaCodes, mappedObject.sellableAreaCodes)

        // Each date is stored as the string form of its Iso8601DateTime, which toMappedObject
        // wraps again when reading.
        startsOn = mappedObject.startsOn.toString()
        endsOn = mappedObject.endsOn.toString()
        startsRegistrationOn = mappedObject.startsRegistrationOn.toString()
        endsRegistrationOn = mappedObject.endsRegistrationOn.toString()
        startsSaleOn = mappedObject.startsSaleOn?.toString()
        endsSaleOn = mappedObject.endsSaleOn?.toString()

        cachedFrameImagePath = mappedObject.cachedFrameImagePath

        // updatedAt records the local write time in epoch milliseconds and is not taken from the
        // Campaign.
        updatedAt = System.currentTimeMillis()
    }
}
