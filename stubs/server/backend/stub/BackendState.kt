// A stand-in for the app's backend (its REST API, the notice/LAN API and GraphQL base, the
// analytics event collector and the log sender), written from the app's callers: this file holds
// what the server has been sent and what tests preload; BackendServer.kt answers from it.
package backend.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One request as the server received it (body already un-gzipped). */
class RecordedRequest(
    val method: String,
    /** Path without the leading slash, e.g. "api/v1/my/stickers/3". */
    val path: String,
    val query: Map<String, List<String>>,
    val headers: Map<String, List<String>>,
    val body: ByteArray,
) {
    val bodyText: String get() = String(body, Charsets.UTF_8)
    fun json(): JsonElement = JsonParser.parseString(bodyText)
    fun param(name: String): String? = query[name]?.firstOrNull()
    fun header(name: String): String? =
        headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.firstOrNull()
    override fun toString() = "$method /$path" + if (query.isEmpty()) "" else " $query"
}

/** An access/refresh token pair the server handed out for one sign-in token. */
class TokenGrant(
    val accessToken: String,
    val refreshToken: String,
    val signInToken: String,
    val issuedAtMillis: Long = System.currentTimeMillis(),
) {
    @Volatile var expired: Boolean = false
    @Volatile var revoked: Boolean = false
}

class StoredFile(val bytes: ByteArray, val contentType: String)

class StoredAttachment(val stickerId: Long, val id: Long, val title: String, val bytes: ByteArray)

/** An answer a test asked for, given once to the next request matching method and path. */
class InjectedFailure(val method: String, val path: String, val status: Int, val body: String)

/**
 * Everything the stand-in keeps. It starts empty; tests preload it (JSON text via [obj]/[arr] or
 * plain maps/lists via [tree]) and read back what the app sent. JSON keys are the wire keys
 * (snake_case as the app's @SerialName/@SerializedName give them).
 */
class BackendState {
    val gson: Gson = GsonBuilder().serializeNulls().create()

    // ---- everything received -------------------------------------------------------------
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()

    /** Requests, optionally filtered by method and by exact path (no leading slash). */
    fun requests(method: String? = null, path: String? = null): List<RecordedRequest> =
        requests.filter { (method == null || it.method.equals(method, true)) && (path == null || it.path == path.trimStart('/')) }

    // ---- sign-in / tokens ----------------------------------------------------------------
    /** The sign-in (LINE) access tokens the app exchanged, in order. */
    val signInTokens: MutableList<String> = CopyOnWriteArrayList()
    val grants: MutableList<TokenGrant> = CopyOnWriteArrayList()
    /** Sign-in tokens the server refuses with 401. */
    val rejectedSignInTokens: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    /** When set, every sign-in token exchange is refused with 401. */
    @Volatile var refuseSignIn: Boolean = false
    /** When set, every refresh (by refresh token) is refused with 401. */
    @Volatile var refuseRefresh: Boolean = false
    /** When set, an access token older than this many milliseconds counts as expired. */
    @Volatile var accessTokenLifetimeMillis: Long? = null
    /** Paths containing "/my/" need a valid Bearer token while this is on. */
    @Volatile var requireAuth: Boolean = true

    /** The newest access token that is still valid, if any. */
    val currentAccessToken: String? get() = grants.lastOrNull { isValid(it) }?.accessToken

    fun grantForAccessToken(token: String?): TokenGrant? = grants.firstOrNull { it.accessToken == token }

    fun isAccessTokenValid(token: String?): Boolean = grantForAccessToken(token)?.let { isValid(it) } ?: false

    /** Makes every access token handed out so far expired (the next call on a "/my/" path gets 401). */
    fun expireAccessTokens() = grants.forEach { it.expired = true }

    fun expireAccessToken(token: String) { grantForAccessToken(token)?.expired = true }

    private fun isValid(g: TokenGrant): Boolean {
        val lifetime = accessTokenLifetimeMillis
        val aged = lifetime != null && System.currentTimeMillis() - g.issuedAtMillis > lifetime
        return !g.expired && !g.revoked && !aged
    }

    internal fun issueGrant(signInToken: String): TokenGrant {
        val n = grants.size + 1
        return TokenGrant("access-$n-${UUID.randomUUID()}", "refresh-$n-${UUID.randomUUID()}", signInToken)
            .also { grants += it }
    }

    // ---- account ---------------------------------------------------------------------------
    /** The seller record (Seller JSON), null until the app posts one or a test preloads it. */
    @Volatile var seller: JsonObject? = null
    /** When set, answered as is for GET api/v1/my/seller_status; otherwise it is worked out. */
    @Volatile var sellerStatus: JsonObject? = null
    /** Author names: {"language","name","can_edit","reason"}. */
    val authorNames: MutableList<JsonObject> = CopyOnWriteArrayList()
    @Volatile var countryOrRegion: String? = null
    /** FRIEND, BLOCKED, NOT_FRIEND or UNAVAILABLE. */
    @Volatile var friendship: String = "NOT_FRIEND"
    /** Push tokens registered through api/v1/my/devices; the id is the index + 1. */
    val deviceTokens: MutableList<String> = CopyOnWriteArrayList()
    @Volatile var memberDeleted: Boolean = false

    // ---- catalogue (preloaded by tests) ------------------------------------------------------
    val campaigns: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Sticker categories {"id","type","names":[{"language","value"}]}; filtered by ?type. */
    val categories: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** {"id","icon_url","sticker_list_url"}. */
    val decoStickerCategories: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Fonts with camelCase keys {"id","name","size","sortOrder","dataUrl","previewUrl","provider",...}. */
    val fonts: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Frame categories {"id","icon_url","deco_frames":[...]}; frames filtered by ?type. */
    val frameCategories: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Frame packages as listed {"id","thumbnailUrl","isNew","metas",...}. */
    val framePackages: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Frame package details by id {"id","labels","is_new","preview_image_url","metas","deco_frames"}. */
    val framePackageDetails: MutableMap<Long, JsonObject> = ConcurrentHashMap()
    /** {"tier","price"} (an optional "sticker_type" or "campaign_id" key filters them). */
    val priceTiers: MutableList<JsonObject> = CopyOnWriteArrayList()
    val sellableAreas: MutableList<JsonObject> = CopyOnWriteArrayList()
    val languages: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** {"code","name","tel"} (an optional boolean "registrable" key filters them). */
    val residenceCountries: MutableList<JsonObject> = CopyOnWriteArrayList()
    val badWords: MutableList<String> = CopyOnWriteArrayList()
    /** Allowed sticker image counts per sticker type ("static", "animation", ...). */
    val stickerCounts: MutableMap<String, List<Int>> = ConcurrentHashMap()
    @Volatile var subscriptionInfo: JsonObject? = null

    // ---- sticker packages ------------------------------------------------------------------
    /** Packages by id, in the shape GET api/v1/my/stickers/{id} answers. */
    val packages: MutableMap<Long, JsonObject> = ConcurrentHashMap()
    /** Uploaded images by "stickerId/type" (type: main, tab, 01, 02, ...). */
    val images: MutableMap<String, ByteArray> = ConcurrentHashMap()
    val attachments: MutableList<StoredAttachment> = CopyOnWriteArrayList()
    /** Packages per page of GET api/v1/my/stickers. */
    @Volatile var pageSize: Int = 20
    @Volatile internal var lastId: Long = 0

    internal fun nextId(): Long = synchronized(this) { ++lastId }

    fun image(stickerId: Long, type: String): ByteArray? = images["$stickerId/$type"]

    /** Preloads a package; missing keys get the values a new package has. Returns its id. */
    fun addPackage(json: String): Long = addPackage(obj(json))

    fun addPackage(pkg: JsonObject): Long = synchronized(this) {
        val id = pkg.get("id")?.takeUnless { it.isJsonNull }?.asLong ?: nextId()
        if (id > lastId) lastId = id
        pkg.addProperty("id", id)
        packages[id] = pkg
        id
    }

    fun setPackageStatus(id: Long, status: String) { packages[id]?.addProperty("status", status) }

    // ---- avatar server ---------------------------------------------------------------------------
    /** The user's avatars {"avatarId","preview","thirdParty"}. */
    val avatars: MutableList<JsonObject> = CopyOnWriteArrayList()
    @Volatile var avatarLimitation: Long = 3
    /** The pose sticker set {"packageId","stickerVersion","stickerIds":[...]}; null: none. */
    @Volatile var avatarPoseMeta: JsonObject? = null
    /** The sticker sets avatar stickers are made from, in the same shape. */
    val avatarStickerMetas: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Images of avatars rendered in stickers, by "avatarId/packageId/stickerVersion/stickerId". */
    val avatarRenders: MutableMap<String, ByteArray> = ConcurrentHashMap()

    // ---- files served as is (fonts, frames, deco lists, ...) ----------------------------------
    /** Files under "files/": key is the path after "files/". */
    val files: MutableMap<String, StoredFile> = ConcurrentHashMap()
    /** What POST api/v2/external_image answers, by the url the app sends. */
    val externalImages: MutableMap<String, StoredFile> = ConcurrentHashMap()

    fun putFile(name: String, bytes: ByteArray, contentType: String = "application/octet-stream") {
        files[name.trimStart('/')] = StoredFile(bytes, contentType)
    }

    fun putJsonFile(name: String, json: String) = putFile(name, json.toByteArray(), "application/json; charset=utf-8")

    // ---- analytics collector ----------------------------------------------------------------
    /** Events posted to /event (one JSON object per line of the body). */
    val analyticsEvents: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** What GET /settings answers; empty object when unset. */
    @Volatile var analyticsSettings: JsonObject? = null
    /** Bodies posted to /error. */
    val analyticsErrors: MutableList<String> = CopyOnWriteArrayList()

    // ---- log sender -------------------------------------------------------------------------
    /** Log records posted to /_store or under nelo/ (a JSON array body adds each element). */
    val logs: MutableList<JsonElement> = CopyOnWriteArrayList()
    /** Error reports (envelopes) posted to api/<project>/envelope/. */
    val errorReports: MutableList<String> = CopyOnWriteArrayList()

    // ---- notice / LAN API and GraphQL ---------------------------------------------------------
    /** Answers for paths under lan/, keyed by the path after "lan/" (any method). */
    val lanResponses: MutableMap<String, JsonElement> = ConcurrentHashMap()
    /** Answers for lan/graphql keyed by operationName (the whole response, e.g. {"data":{...}}). */
    val graphqlResponses: MutableMap<String, JsonElement> = ConcurrentHashMap()
    /** Bodies posted to lan/graphql. */
    val graphqlRequests: MutableList<JsonObject> = CopyOnWriteArrayList()
    /** Help/board documents by "category/documentId", for .../v1/{app}/android/{category}/document/{id}. */
    val noticeDocuments: MutableMap<String, JsonElement> = ConcurrentHashMap()

    // ---- injected failures --------------------------------------------------------------------
    val failures: MutableList<InjectedFailure> = CopyOnWriteArrayList()

    /** The next [method] request to [path] (no leading slash) gets [status] with [body]. */
    fun failNext(method: String, path: String, status: Int, body: String = errorBody("injected failure $status")) {
        failures += InjectedFailure(method.uppercase(), path.trimStart('/'), status, body)
    }

    internal fun takeFailure(method: String, path: String): InjectedFailure? = synchronized(failures) {
        failures.firstOrNull { it.method == method && it.path == path }?.also { failures.remove(it) }
    }

    // ---- helpers --------------------------------------------------------------------------------
    fun obj(json: String): JsonObject = JsonParser.parseString(json).asJsonObject
    fun arr(json: String): JsonArray = JsonParser.parseString(json).asJsonArray
    /** Any map/list/value to JSON (use maps with wire keys; app model classes carry other names). */
    fun tree(value: Any?): JsonElement = gson.toJsonTree(value)
    fun objs(json: String): List<JsonObject> = arr(json).map { it.asJsonObject }

    fun errorBody(message: String, errors: List<JsonObject> = emptyList()): String {
        val o = JsonObject()
        o.addProperty("message", message)
        o.add("errors", JsonArray().also { a -> errors.forEach { a.add(it) } })
        return gson.toJson(o)
    }

    /** Empties everything (back to the initial state). */
    fun reset() = synchronized(this) {
        requests.clear(); signInTokens.clear(); grants.clear(); rejectedSignInTokens.clear()
        refuseSignIn = false; refuseRefresh = false; accessTokenLifetimeMillis = null; requireAuth = true
        seller = null; sellerStatus = null; authorNames.clear(); countryOrRegion = null
        friendship = "NOT_FRIEND"; deviceTokens.clear(); memberDeleted = false
        campaigns.clear(); categories.clear(); decoStickerCategories.clear(); fonts.clear()
        frameCategories.clear(); framePackages.clear(); framePackageDetails.clear(); priceTiers.clear()
        sellableAreas.clear(); languages.clear(); residenceCountries.clear(); badWords.clear()
        stickerCounts.clear(); subscriptionInfo = null
        packages.clear(); images.clear(); attachments.clear(); pageSize = 20; lastId = 0
        files.clear(); externalImages.clear()
        avatars.clear(); avatarLimitation = 3; avatarPoseMeta = null; avatarStickerMetas.clear(); avatarRenders.clear()
        analyticsEvents.clear(); analyticsSettings = null; analyticsErrors.clear(); logs.clear(); errorReports.clear()
        lanResponses.clear(); graphqlResponses.clear(); graphqlRequests.clear(); noticeDocuments.clear()
        failures.clear()
    }
}
