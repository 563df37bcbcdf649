/*
 * Upgrades a stored Realm schema one version at a time, from any older version up to the latest.
 * migrate walks a chain of if-blocks keyed on a local copy of the old version. Each block applies
 * one step's changes, such as creating classes, adding fields, marking fields required or removing
 * classes, then bumps the counter so the next block also runs. Some steps rewrite existing rows
 * through transform callbacks that call the private helpers, and one step reads a localized
 * default string through the held Context. Steps that add links depend on the target class having
 * been created in the same block or an earlier one.
 */
package app.realm.migration

import android.content.Context

import com.linecorp.caldanor.realm.`object`.CampaignObject
import com.linecorp.caldanor.realm.`object`.CategoryObject
import com.linecorp.caldanor.realm.`object`.CustomStickerUsageObject
import com.linecorp.caldanor.realm.`object`.ObdeNexFaceLocationObject
import com.linecorp.caldanor.realm.`object`.ObdeNexObject
import com.linecorp.caldanor.realm.`object`.ObdeNexUsageObject
import com.linecorp.caldanor.realm.`object`.FontObject
import com.linecorp.caldanor.realm.`object`.LastIdObject
import com.linecorp.caldanor.realm.`object`.ProviderObject
import com.linecorp.caldanor.realm.`object`.PushedLocalNotificationObject
import com.linecorp.caldanor.realm.`object`.RealmString
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import com.linecorp.caldanor.realm.`object`.StickerImageObject

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmList
import io.realm.RealmMigration
import io.realm.RealmObjectSchema
import io.realm.RealmSchema
import io.realm.Sort

import resources.R.string as StringIds

/**
 * Holds a Context only to resolve the default group description while migrating LanviLioObject
 * rows.
 */
class StickerRealmMigration(private val context: Context) : RealmMigration {

    // Extension function to reduce redundancy in addField calls
    private fun RealmObjectSchema.addProperties(
        properties: List<Pair<String, Class<*>>>,
        isRequired: Boolean = true
    ) {
        // Adds each name/type pair in list order. With isRequired true (the default), every field
        // gets FieldAttribute.REQUIRED. Otherwise it is added with no attribute, which leaves
        // reference types such as String nullable.
        properties.forEach { (name, type) ->
            if (isRequired) {
                addField(name, type, FieldAttribute.REQUIRED)
            } else {
                addField(name, type)
            }
        }
    }

    // Extension function for common pattern of primary key
    private fun RealmObjectSchema.addPrimaryKeyField(fieldName: String) {
        // Adds a String primary key, then marks it required so it cannot hold null; step 8 keys
        // LastIdObject by objectName this way.
        addField(fieldName, String::class.java, FieldAttribute.PRIMARY_KEY)
        setRequired(fieldName, true)
    }

    // Migration step handlers
    private fun migrateLanviLio(
        realm: DynamicRealm,
        obj: DynamicRealmObject
    ) {
        // Runs once per existing group while step 4 transforms LanviLioObject. It relies on
        // StickerImageObject already having groupId and createdAt.
        val groupId = obj.getLong("id")

        // Picks the group's earliest image by ascending createdAt. findFirst returns null when the
        // group has no images, and the let below then leaves mainStickerImage unset.
        val mainStickerImage = realm.where(StickerImageObject::class.java.simpleName)
            .equalTo("groupId", groupId)
            .sort("createdAt", Sort.ASCENDING)
            .findFirst()

        // Counts every image in the group, separately from the sorted lookup above.
        val imageCount = realm.where(StickerImageObject::class.java.simpleName)
            .equalTo("groupId", groupId)
            .count()

        mainStickerImage?.let { obj.set("mainStickerImage", it) }
        // Example: a group with 5 images gets true, and a group with 8 or more gets false.
        obj.set("shouldNotifyReadyToSell", imageCount < 8)
        // Every migrated group receives the same localized default text, resolved with the Context
        // this class holds.
        obj.set("description", context.getString(StringIds.sticker_group_default_description))
    }

    private fun setSortOrderFromCreatedAt(obj: DynamicRealmObject) {
        // Copies createdAt into the new sortOrder so existing images sort in creation order; an
        // image with createdAt 1500 gets sortOrder 1500.
        obj.set("sortOrder", obj.getLong("createdAt"))
    }

    private fun setRequestedReviewDefault(obj: DynamicRealmObject) {
        // Used only in step 7, where every existing group is set to true.
        obj.set("isRequestedReview", true)
    }

    // Extension to reduce redundancy for the common pattern of adding sticker type fields
    private fun RealmSchema.addStickerTypeFields() {
        // Used by step 15. Each get is null-safe, so a missing class is skipped. For a class that
        // is present, the required stickerType field is added first and each existing row is then
        // set to STATIC by transform.
        this.get(LanviLioObject::class.java.simpleName)?.apply {
            addField("stickerType", String::class.java, FieldAttribute.REQUIRED)
            transform { setStaticStickerType(it) }
        }

        this.get(StickerImageObject::class.java.simpleName)?.apply {
            // StickerImageObject receives two required fields, and a single transform fills both
            // on each row through setDefaultProjectUrl.
            addField("projectUrl", String::class.java, FieldAttribute.REQUIRED)
            addField("stickerType", String::class.java, FieldAttribute.REQUIRED)
            transform { setDefaultProjectUrl(it) }
        }
    }

    private fun setStaticStickerType(obj: DynamicRealmObject) {
        obj.set("stickerType", "STATIC")
    }

    private fun setDefaultProjectUrl(obj: DynamicRealmObject) {
        obj.set("projectUrl", "")
        obj.set("stickerType", "STATIC")
    }

    private fun RealmSchema.addObdeNexStickerTypes() {
        // Step 16 adds a required list of strings to ObdeNexObject, then seeds every existing row
        // with a one-element list holding STATIC.
        this.get(ObdeNexObject::class.java.simpleName)?.apply {
            addRealmListField("stickerTypes", String::class.java)
            setRequired("stickerTypes", true)
            transform { setObdeNexStickerTypes(it) }
        }
    }

    private fun setObdeNexStickerTypes(obj: DynamicRealmObject) {
        obj.set(
            "stickerTypes",
            RealmList("STATIC")
        )
    }

    // Add license fields to FontObject
    private fun RealmSchema.addFontLicenseFields() {
        // Step 17 adds both license fields as optional, so existing fonts need no transform.
        this.get(FontObject::class.java.simpleName)?.apply {
            addProperties(
                listOf(
                    Pair("licenseUrl", String::class.java),
                    Pair("copyright", String::class.java)
                ),
                isRequired = false
            )
        }
    }

    // Create ObdeNexUsageObject
    private fun RealmSchema.createObdeNexUsage() {
        // Step 18 creates the usage class with a primitive long primary key and two required long
        // fields, then adds a single-object link to ObdeNexObject.
        val obdeNexUsageSchema = create(ObdeNexUsageObject::class.java.simpleName).apply {
            addField(
                "id",
                Long::class.javaPrimitiveType!!,
                FieldAttribute.PRIMARY_KEY
            )
            addProperties(
                listOf(
                    Pair("frameId", Long::class.javaPrimitiveType!!),
                    Pair("recentlyUsedAt", Long::class.javaPrimitiveType!!)
                )
            )
        }

        // Add the relationship to the other model
        val obdeNexSchema = requireNotNull(this.get(ObdeNexObject::class.java.simpleName))
        // ObdeNexObject must already exist (created in step 3), or requireNotNull throws.
        obdeNexUsageSchema.addRealmObjectField("obdeNexObject", obdeNexSchema)
    }

    // Add isNew field to ObdeNexObject
    private fun RealmSchema.addObdeNexIsNew() {
        // Step 19 uses Boolean::class.javaObjectType with isRequired = false, which gives a
        // nullable boxed Boolean rather than the primitive booleanClass used in migrate.
        this.get(ObdeNexObject::class.java.simpleName)?.apply {
            addProperties(
                listOf(Pair("isNew", Boolean::class.javaObjectType)),
                isRequired = false
            )
        }
    }

    private fun RealmSchema.addStickerCreationFields() {
        // Step 20 adds both creation fields as optional strings, so existing images need no
        // transform.
        this.get(StickerImageObject::class.java.simpleName)?.apply {
            addProperties(
                listOf(
                    Pair("creationSource", String::class.java),
                    Pair("creationMetadata", String::class.java)
                ),
                isRequired = false
            )
        }
    }

    // Removes a class from the schema if it exists
    private fun removeClassIfExists(schema: RealmSchema, className: String) {
        // Checks for the class first, so step 13 calls remove only for classes the schema actually
        // has.
        if (schema.get(className) != null) {
            schema.remove(className)
        }
    }

    /**
     * Any two instances compare equal whatever Context they hold, and hashCode comes from the
     * class alone, which keeps it consistent with equals.
     */
    override fun equals(other: Any?): Boolean = other != null && other is StickerRealmMigration

    override fun hashCode(): Int = StickerRealmMigration::class.java.hashCode()

    /**
     * Each block below handles exactly one version and ends by incrementing mutableOldVersion, so
     * the blocks cascade. Starting at 5, block 5 runs and sets the counter to 6, and blocks 6
     * through 20 then run in turn. The blocks must stay in ascending order for this to work.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        var mutableOldVersion = oldVersion
        val realmSchema = realm.schema
        // Primitive JVM classes used for non-null numeric and boolean fields in the steps below.
        val booleanClass = Boolean::class.javaPrimitiveType!!
        val longClass = Long::class.javaPrimitiveType!!
        val intClass = Int::class.javaPrimitiveType!!

        // Version 1 has no schema changes; it only advances to 2.
        if (mutableOldVersion == 1L) {
            mutableOldVersion++
        }

        // Marks already existing fields as required. A class missing from the schema is skipped by
        // ?.apply.
        if (mutableOldVersion == 2L) {
            listOf(
                CategoryObject::class to listOf("type"),
                RealmString::class to listOf("value"),
                LanviLioObject::class to listOf("name"),
                StickerImageObject::class to listOf("imageUrl")
            ).forEach { (clazz, fields) ->
                realmSchema.get(clazz.java.simpleName)?.apply {
                    fields.forEach { setRequired(it, true) }
                }
            }
            mutableOldVersion++
        }

        // ProviderObject must be created before FontObject, because FontObject's provider list
        // links to it.
        if (mutableOldVersion == 3L) {
            // ProviderObject creation
            realmSchema.create(ProviderObject::class.java.simpleName).apply {
                addProperties(
                    listOf(
                        Pair("language", String::class.java),
                        Pair("name", String::class.java)
                    )
                )
            }

            // FontObject creation
            realmSchema.create(FontObject::class.java.simpleName).apply {
                // Font ids are primitive long primary keys, and every field in the list that
                // follows is required.
                addField("id", longClass, FieldAttribute.PRIMARY_KEY)
                addProperties(
                    listOf(
                        Pair("apiId", longClass),
                        Pair("name", String::class.java),
                        Pair("previewUrl", String::class.java),
                        Pair("dataUrl", String::class.java),
                        Pair("size", longClass),
                        Pair("sortOrder", longClass),
                        Pair("downloaded", booleanClass),
                        Pair("createdAt", longClass),
                        Pair("updatedAt", longClass)
                    )
                )
                val providerSchema =
                    requireNotNull(realmSchema.get(ProviderObject::class.java.simpleName))
                // A list field, so one font can link to several ProviderObject rows.
                addRealmListField("provider", providerSchema)
            }

            // ObdeNexObject creation
            realmSchema.create(ObdeNexObject::class.java.simpleName).apply {
                // ObdeNexObject is created here with only required fields; later steps extend it
                // with optional fields, lists and links.
                addField("id", longClass, FieldAttribute.PRIMARY_KEY)
                addProperties(
                    listOf(
                        Pair("apiId", longClass),
                        Pair("name", String::class.java),
                        Pair("frameUrl", String::class.java),
                        Pair("maskUrl", String::class.java),
                        Pair("previewUrl", String::class.java),
                        Pair("size", longClass),
                        Pair("sortOrder", longClass),
                        Pair("downloaded", booleanClass),
                        Pair("createdAt", longClass),
                        Pair("updatedAt", longClass)
                    )
                )
            }

            mutableOldVersion++
        }

        // The fields are added before transform runs, since migrateLanviLio writes
        // mainStickerImage, description and shouldNotifyReadyToSell on each existing group.
        if (mutableOldVersion == 4L) {
            // LanviLioObject updates
            realmSchema.get(LanviLioObject::class.java.simpleName)?.apply {
                val stickerImageSchema =
                    requireNotNull(realmSchema.get(StickerImageObject::class.java.simpleName))
                addRealmObjectField("mainStickerImage", stickerImageSchema)
                addProperties(
                    listOf(
                        Pair("description", String::class.java),
                        Pair("shouldNotifyReadyToSell", booleanClass)
                    )
                )
                transform { migrateLanviLio(realm, it) }
            }

            // StickerImageObject updates
            realmSchema.get(StickerImageObject::class.java.simpleName)?.apply {
                // sortOrder is added as a required long and then filled from createdAt for each
                // existing image.
                addProperties(listOf(Pair("sortOrder", longClass)))
                transform { setSortOrderFromCreatedAt(it) }
            }
            mutableOldVersion++
        }

        if (mutableOldVersion == 5L) {
            // The availability window fields are optional strings, so no transform fills them.
            realmSchema.get(ObdeNexObject::class.java.simpleName)?.apply {
                addProperties(
                    listOf(
                        Pair("availableFrom", String::class.java),
                        Pair("availableUntil", String::class.java)
                    ),
                    isRequired = false
                )
            }
            mutableOldVersion++
        }

        // CampaignObject must exist before LanviLioObject can link to it below.
        if (mutableOldVersion == 6L) {
            // The core campaign fields are required; the four fields in the next call are
            // optional.
            realmSchema.create(CampaignObject::class.java.simpleName).apply {
                addField("id", longClass, FieldAttribute.PRIMARY_KEY)
                addProperties(
                    listOf(
                        Pair("apiId", longClass),
                        Pair("title", String::class.java),
                        Pair("description", String::class.java),
                        Pair("introductionUrl", String::class.java),
                        Pair("startsOn", String::class.java),
                        Pair("endsOn", String::class.java),
                        Pair("startsRegistrationOn", String::class.java),
                        Pair("endsRegistrationOn", String::class.java),
                        Pair("createdAt", longClass),
                        Pair("updatedAt", longClass)
                    )
                )
                addProperties(
                    listOf(
                        Pair("frameImageUrl", String::class.java),
                        Pair("startsSaleOn", String::class.java),
                        Pair("endsSaleOn", String::class.java),
                        Pair("cachedFrameImagePath", String::class.java)
                    ),
                    isRequired = false
                )

                // Add list fields using RealmString
                var stringSchema =
                    requireNotNull(realmSchema.get(RealmString::class.java.simpleName))
                // Both area-code lists link to RealmString, whose value field step 2 made
                // required.
                addRealmListField("registrableAreaCodes", stringSchema)

                stringSchema =
                    requireNotNull(realmSchema.get(RealmString::class.java.simpleName))
                addRealmListField("sellableAreaCodes", stringSchema)
            }

            // Add relationship to LanviLioObject
            realmSchema.get(LanviLioObject::class.java.simpleName)?.apply {
                val campaignObjectSchema =
                    requireNotNull(realmSchema.get(CampaignObject::class.java.simpleName))
                // A single-object link from each group to at most one campaign.
                addRealmObjectField("participatingCampaign", campaignObjectSchema)
            }
            mutableOldVersion++
        }

        if (mutableOldVersion == 7L) {
            realmSchema.get(LanviLioObject::class.java.simpleName)?.apply {
                // The field is added as a required boolean, and transform then sets every existing
                // group to true.
                addProperties(listOf(Pair("isRequestedReview", booleanClass)))
                transform { setRequestedReviewDefault(it) }
            }
            // This links to LanviLioObject, which was extended earlier in this same step.
            realmSchema.create(PushedLocalNotificationObject::class.java.simpleName).apply {
                addField(
                    "id",
                    longClass,
                    FieldAttribute.PRIMARY_KEY
                )
                val lanviLioSchema =
                    requireNotNull(realmSchema.get(LanviLioObject::class.java.simpleName))
                // Each pushed notification record points to one LanviLioObject.
                addRealmObjectField(
                    "lanviLio",
                    lanviLioSchema
                )
                // All four fields are required primitives; localNotificationTypeId is stored as an
                // int.
                addProperties(
                    listOf(
                        Pair(
                            "localNotificationTypeId",
                            intClass
                        ),
                        Pair("isNotified", booleanClass),
                        Pair("createdAt", longClass),
                        Pair("updatedAt", longClass)
                    )
                )
            }
            mutableOldVersion++
        }

        if (mutableOldVersion == 8L) {
            // Usage rows link to a StickerImageObject and store a stickerId, the last-use time and
            // an int type.
            realmSchema.create(CustomStickerUsageObject::class.java.simpleName).apply {
                addField(
                    "id",
                    longClass,
                    FieldAttribute.PRIMARY_KEY
                )
                val stickerImageSchema =
                    requireNotNull(realmSchema.get(StickerImageObject::class.java.simpleName))
                addRealmObjectField(
                    "stickerImageObject",
                    stickerImageSchema
                )
                addProperties(
                    listOf(
                        Pair("stickerId", String::class.java),
                        Pair("recentlyUsedAt", longClass),
                        Pair("customStickerType", intClass)
                    )
                )
            }

            realmSchema.create(LastIdObject::class.java.simpleName).apply {
                // LastIdObject is keyed by the String objectName and holds one required long,
                // lastId.
                addPrimaryKeyField("objectName")
                addProperties(listOf(Pair("lastId", longClass)))
            }
            mutableOldVersion++
        }

        if (mutableOldVersion == 9L) {
            // These classes are named by string because no model type for them is referenced here.
            realmSchema.remove("StickerPackageObject")
            realmSchema.remove("StickerMetaObject")
            mutableOldVersion++
        }

        if (mutableOldVersion == 10L) {
            // ObdeNexFaceLocationObject is created first, since ObdeNexObject's faceLocation
            // field needs its schema.
            realmSchema.create(ObdeNexFaceLocationObject::class.java.simpleName).apply {
                addProperties(
                    listOf(
                        Pair("x", intClass),
                        Pair("y", intClass),
                        Pair("width", intClass),
                        Pair("height", intClass)
                    )
                )
            }
            realmSchema.get(ObdeNexObject::class.java.simpleName)?.apply {
                val faceLocationSchema =
                    requireNotNull(realmSchema.get(ObdeNexFaceLocationObject::class.java.simpleName))
                addRealmObjectField("faceLocation", faceLocationSchema)
            }
            mutableOldVersion++
        }

        if (mutableOldVersion == 11L) {
            // Step 11 removes two more classes by name.
            listOf("SellerObject", "AuthorNameObject").forEach {
                realmSchema.remove(it)
            }
            mutableOldVersion++
        }
        if (mutableOldVersion == 12L) {
            // Version 12 has no schema changes; it only advances to 13.
            mutableOldVersion++
        }
        if (mutableOldVersion == 13L) {
            // Each removal goes through removeClassIfExists, so a class that is absent is passed
            // over.
            removeClassIfExists(realmSchema, "DecoStickerCategoryListApiResponseObject")
            removeClassIfExists(realmSchema, "DecoStickerCategoryObject")
            removeClassIfExists(realmSchema, "DecoStickerListApiResponseObject")
            removeClassIfExists(realmSchema, "DecoStickerObject")

            mutableOldVersion++
        }

        if (mutableOldVersion == 14L) {
            // Deletes every CustomStickerUsageObject row while keeping the class in the schema.
            realm.delete(CustomStickerUsageObject::class.java.simpleName)
            mutableOldVersion++
        }

        if (mutableOldVersion == 15L) {
            // Steps 15 to 20 read the schema through realm.schema and delegate to the RealmSchema
            // extensions defined above.
            realm.schema.addStickerTypeFields()
            mutableOldVersion++
        }

        if (mutableOldVersion == 16L) {
            realm.schema.addObdeNexStickerTypes()
            mutableOldVersion++
        }

        if (mutableOldVersion == 17L) {
            realm.schema.addFontLicenseFields()
            mutableOldVersion++
        }

        if (mutableOldVersion == 18L) {
            realm.schema.createObdeNexUsage()
            mutableOldVersion++
        }

        if (mutableOldVersion == 19L) {
            realm.schema.addObdeNexIsNew()
            mutableOldVersion++
        }

        if (mutableOldVersion == 20L) {
            // Final step: adds the optional creation fields to StickerImageObject.
            realm.schema.addStickerCreationFields()
        }
    }
}
