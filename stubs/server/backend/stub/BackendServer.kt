// A stand-in for the app's backend, written from the app's callers (the Retrofit services in
// com/linecorp/caldanor/network/service, the Ktor fusion/client, the notice/LAN SDK, the analytics
// collector client in analytics3, the log sender in com/navercorp/nelo2 and Sentry's error reports). One small HTTP server on
// 127.0.0.1 serves all of them; it keeps what it is sent in a BackendState and answers from it.
package backend.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream

/**
 * Usage: `val server = BackendServer().start(18080)` (port 0 picks a free one, see [port]);
 * point the app's API base URL at [baseUrl]; preload and read [state]; `server.stop()`.
 */
class BackendServer(val state: BackendState = BackendState()) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The port it listens on (after [start]). */
    val port: Int get() = server?.address?.port ?: error("server not started")

    /** "http://127.0.0.1:PORT/", the base URL the app's services resolve their paths against. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Absolute URL of a path on this server. */
    fun url(path: String): String = baseUrl + path.trimStart('/')

    /** Absolute URL of a file stored with [BackendState.putFile]. */
    fun fileUrl(name: String): String = url("files/" + name.trimStart('/'))

    fun start(port: Int = DEFAULT_PORT): BackendServer = synchronized(this) {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { exchange -> serve(exchange) }
        s.start()
        server = s
        executor = pool
        this
    }

    fun stop() = synchronized(this) {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---------------------------------------------------------------------------------------------

    private class Reply(val status: Int, val body: ByteArray = ByteArray(0), val contentType: String = JSON,
                        val headers: Map<String, String> = emptyMap())

    private fun serve(exchange: HttpExchange) {
        val reply = try {
            val req = record(exchange)
            state.requests += req
            val failure = state.takeFailure(req.method, req.path)
            if (failure != null) Reply(failure.status, failure.body.toByteArray())
            else synchronized(state) { route(req) }
        } catch (e: Exception) {
            error(500, "stand-in failed: $e")
        }
        try {
            reply.headers.forEach { (k, v) -> exchange.responseHeaders.set(k, v) }
            if (reply.body.isNotEmpty() || reply.status != 204) exchange.responseHeaders.set("Content-Type", reply.contentType)
            val length = if (reply.body.isEmpty()) -1L else reply.body.size.toLong()
            exchange.sendResponseHeaders(reply.status, length)
            if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
        } finally {
            exchange.close()
        }
    }

    private fun record(exchange: HttpExchange): RecordedRequest {
        var body = exchange.requestBody.use { it.readBytes() }
        if (exchange.requestHeaders.getFirst("Content-Encoding").equals("gzip", ignoreCase = true) && body.isNotEmpty()) {
            body = GZIPInputStream(ByteArrayInputStream(body)).use { it.readBytes() }
        }
        val uri: URI = exchange.requestURI
        val query = LinkedHashMap<String, MutableList<String>>()
        uri.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach { part ->
            val k = decode(part.substringBefore('='))
            val v = if ('=' in part) decode(part.substringAfter('=')) else ""
            query.getOrPut(k) { mutableListOf() } += v
        }
        val headers = exchange.requestHeaders.mapValues { it.value.toList() }
        return RecordedRequest(exchange.requestMethod.uppercase(), uri.rawPath.trimStart('/').let(::decodePath), query, headers, body)
    }

    private fun route(r: RecordedRequest): Reply {
        val p = r.path.trimEnd('/')
        val seg = p.split('/')
        val m = r.method
        // Other backends first.
        when {
            p == "event" || p == "uts/event" -> return analyticsEvent(r)
            p == "settings" || p == "uts/settings" -> return json(state.analyticsSettings ?: JsonObject())
            p == "error" || p == "uts/error" -> { state.analyticsErrors += r.bodyText; return empty() }
            p == "_store" || p == "nelo" || p.startsWith("nelo/") -> return neloLog(r)
            seg.size == 3 && seg[0] == "api" && seg[2] == "envelope" && m == "POST" -> { state.errorReports += r.bodyText; return json(JsonObject()) }
            p.startsWith("lan/") || p == "lan" || seg[0] == "v1" -> return lan(r, p.removePrefix("lan").trimStart('/'))
            p.startsWith("files/") && m == "GET" -> return file(p.removePrefix("files/"))
        }
        if (!p.startsWith("api/")) return error(404, "no such path: /$p")
        if (p == "api/v1/token" || p == "api/v1/token/refresh") return token(r)
        if (state.requireAuth && "/my/" in "/$p/" && !state.isAccessTokenValid(bearer(r))) {
            return error(401, "Unauthorized")
        }
        val q = { name: String -> r.param(name) }
        return when {
            p == "api/v1/sellable_areas" && m == "GET" -> json(array(state.sellableAreas))
            p == "api/v1/languages" && m == "GET" -> json(array(state.languages))
            p == "api/v1/bad_words" && m == "GET" -> json(array(state.badWords.map { w -> JsonObject().also { it.addProperty("word", w) } }))
            p == "api/v1/categories" && m == "GET" -> json(array(state.categories.filter { matches(it, "type", q("type")) }))
            p == "api/v1/subscriptions/info" && m == "GET" ->
                json(state.subscriptionInfo ?: JsonObject().also { it.add("sellable_area_codes", JsonArray()) })
            p == "api/v1/residence_countries" && m == "GET" -> residenceCountries(r)
            p == "api/v1/sticker_images_counts" && m == "GET" ->
                json(array((state.stickerCounts[q("sticker_type") ?: ""] ?: emptyList()).map { n -> JsonObject().also { it.addProperty("number", n) } }))
            p == "api/v2/fonts" && m == "GET" -> json(array(state.fonts))
            p == "api/v2/external_image" && m == "POST" -> externalImage(r)
            p == "api/v1/my/country_or_region" && m == "GET" -> countryOrRegion()
            p == "api/v1/my/price_tiers" && m == "GET" -> json(array(state.priceTiers.filter {
                matches(it, "sticker_type", q("sticker_type")) && matches(it, "campaign_id", q("campaign_id")) && matches(it, "scope", q("scope"))
            }))
            p == "api/v1/my/author_names" -> authorNames(r)
            p == "api/v1/my/seller" -> seller(r)
            p == "api/v1/my/seller_status" && m == "GET" -> json(state.sellerStatus ?: sellerStatus())
            p == "api/v1/my/campaigns" && m == "GET" -> json(array(state.campaigns))
            seg.size == 5 && p.startsWith("api/v1/my/campaigns/") && m == "GET" ->
                state.campaigns.firstOrNull { it.get("id")?.asString == seg[4] }?.let { json(it) } ?: error(404, "no campaign ${seg[4]}")
            p == "api/v1/my/deco_sticker_categories" && m == "GET" ->
                json(JsonObject().also { it.add("deco_sticker_category_list", array(state.decoStickerCategories)) })
            p == "api/v2/my/frames" && m == "GET" -> json(array(state.frameCategories.map { framesOfType(it, q("type")) }))
            p == "api/v2/my/frames/package" && m == "GET" -> json(array(state.framePackages))
            seg.size == 6 && p.startsWith("api/v2/my/frames/package/") && m == "GET" ->
                seg[5].toLongOrNull()?.let { state.framePackageDetails[it] }?.let { json(it) } ?: error(404, "no frame package ${seg[5]}")
            p == "api/v1/my/devices" && m == "POST" -> device(r)
            p == "api/v1/my/official_account_friendship" -> friendship(m)
            p == "api/v1/my/member" && m == "DELETE" -> deleteMember()
            p == "api/v1/my/sticker_meta/validate" && m == "POST" -> validateMeta(listOf(body(r)))
            p.startsWith("api/v1/my/stickers") -> stickers(r, seg)
            // Any other GET (Retrofit @Url fetches resolved against the base) may name a stored file.
            m == "GET" && state.files.containsKey(p) -> file(p)
            else -> error(404, "no such path: $m /$p")
        }
    }

    // ---- sign-in ---------------------------------------------------------------------------------

    private fun token(r: RecordedRequest): Reply {
        if (r.method == "DELETE") {
            state.grantForAccessToken(bearer(r))?.revoked = true
            return empty()
        }
        if (r.method != "POST") return error(405, "method not allowed")
        val body = body(r)
        val refresh = str(body, "refresh_token") ?: str(body, "refreshToken")
        val grant = if (refresh != null || r.path.endsWith("/refresh")) {
            val old = state.grants.firstOrNull { it.refreshToken == refresh && !it.revoked }
            if (state.refuseRefresh || old == null) return error(401, "refresh refused")
            old.revoked = true
            state.issueGrant(old.signInToken)
        } else {
            val signIn = str(body, "line_access_token")
            if (signIn.isNullOrEmpty()) return error(400, "line_access_token is required")
            if (state.refuseSignIn || signIn in state.rejectedSignInTokens) return error(401, "sign-in token refused")
            state.signInTokens += signIn
            state.memberDeleted = false
            state.issueGrant(signIn)
        }
        return json(JsonObject().also {
            it.addProperty("token", grant.accessToken)
            it.addProperty("refresh_token", grant.refreshToken)
        })
    }

    // ---- account -----------------------------------------------------------------------------------

    private fun seller(r: RecordedRequest): Reply = when (r.method) {
        "GET" -> state.seller?.let { json(completeSeller(it.deepCopy(), it.get("id")?.takeUnless { id -> id.isJsonNull }?.asLong)) }
            ?: if (r.param("fallback") != null) json(completeSeller(JsonObject(), null)) else error(404, "seller not found")
        "POST", "PUT" -> {
            val sent = body(r).asJsonObject
            val id = state.seller?.get("id")?.takeUnless { it.isJsonNull }?.asLong ?: state.nextId()
            val merged = if (r.method == "PUT") (state.seller?.deepCopy() ?: JsonObject()) else JsonObject()
            sent.entrySet().forEach { (k, v) -> if (k != "id") merged.add(k, v) }
            state.seller = completeSeller(merged, id)
            json(state.seller!!)
        }
        else -> error(405, "method not allowed")
    }

    private fun completeSeller(o: JsonObject, id: Long?): JsonObject {
        if (id != null) o.addProperty("id", id) else o.add("id", JsonNull.INSTANCE)
        defaults(o, "language" to null, "corporate_structure" to "individual", "company_base_name" to "",
            "country_or_region" to state.countryOrRegion, "staff_tel" to null, "staff_email" to null, "surname" to null,
            "given_names" to null, "company_name" to null, "zip" to null, "address_1" to null, "address_2" to null,
            "homepage_url" to null, "staff_name" to null, "sticker_shop_url" to null, "can_edit" to true, "reason" to null)
        return o
    }

    private fun sellerStatus(): JsonObject {
        val status = when {
            state.seller == null -> "SellerNotExist"
            state.authorNames.none { !str(it, "name").isNullOrBlank() } -> "AuthorNameNotExist"
            else -> "ReadyForSubmission"
        }
        return JsonObject().also {
            it.addProperty("status", status); it.add("reason_code", JsonNull.INSTANCE); it.add("reason", JsonNull.INSTANCE)
        }
    }

    private fun countryOrRegion(): Reply {
        val c = state.countryOrRegion ?: state.seller?.let { str(it, "country_or_region") } ?: return error(404, "country or region unknown")
        return json(JsonObject().also { it.addProperty("country_or_region", c) })
    }

    private fun authorNames(r: RecordedRequest): Reply {
        if (r.method == "GET") return json(array(state.authorNames))
        if (r.method != "POST" && r.method != "PUT") return error(405, "method not allowed")
        val sent = body(r).asJsonArray.map { it.asJsonObject }
        val blank = sent.filter { str(it, "name").isNullOrBlank() || str(it, "language").isNullOrBlank() }
        if (blank.isNotEmpty()) return error(422, "author name is required", blank.map {
            fieldError("author_name", "name", "blank", "name is required", str(it, "language"))
        })
        if (r.method == "PUT") state.authorNames.clear()
        sent.forEach { s ->
            val name = JsonObject().also {
                it.addProperty("language", str(s, "language")); it.addProperty("name", str(s, "name"))
                it.addProperty("can_edit", true); it.add("reason", JsonNull.INSTANCE)
            }
            val i = state.authorNames.indexOfFirst { str(it, "language") == str(s, "language") }
            if (i >= 0) state.authorNames[i] = name else state.authorNames += name
        }
        return json(array(state.authorNames))
    }

    private fun device(r: RecordedRequest): Reply {
        val token = str(body(r), "token") ?: return error(400, "token is required")
        if (token !in state.deviceTokens) state.deviceTokens += token
        return json(JsonObject().also { it.addProperty("id", state.deviceTokens.indexOf(token) + 1); it.addProperty("token", token) })
    }

    private fun friendship(method: String): Reply {
        when (method) {
            "POST" -> state.friendship = "FRIEND"
            "DELETE" -> state.friendship = "NOT_FRIEND"
            "GET" -> Unit
            else -> return error(405, "method not allowed")
        }
        return json(JsonObject().also { it.addProperty("friendship", state.friendship) })
    }

    private fun deleteMember(): Reply {
        state.seller = null; state.authorNames.clear(); state.packages.clear(); state.images.clear()
        state.attachments.clear(); state.deviceTokens.clear(); state.grants.forEach { it.revoked = true }
        state.memberDeleted = true
        return empty()
    }

    private fun residenceCountries(r: RecordedRequest): Reply {
        val registrable = r.param("registrable")?.let { it == "1" || it == "true" }
            ?: r.header("x-registrable")?.toBooleanStrictOrNull()
        return json(array(state.residenceCountries.filter { c ->
            registrable != true || c.get("registrable")?.takeUnless { it.isJsonNull }?.asBoolean != false
        }))
    }

    private fun externalImage(r: RecordedRequest): Reply {
        val url = str(body(r), "url") ?: return error(400, "url is required")
        state.externalImages[url]?.let { return Reply(200, it.bytes, it.contentType) }
        val local = url.removePrefix(baseUrl)
        if (local != url && local.startsWith("files/")) return file(local.removePrefix("files/"))
        return error(404, "no image for $url")
    }

    // ---- sticker packages --------------------------------------------------------------------------

    private fun stickers(r: RecordedRequest, seg: List<String>): Reply {
        val m = r.method
        // seg: api v1 my stickers [id|validate] [action] [type]
        if (seg.size == 4) return when (m) {
            "GET" -> listPackages(r)
            "POST" -> createPackage(body(r).asJsonObject)
            else -> error(405, "method not allowed")
        }
        if (seg.size == 5 && seg[4] == "validate" && m == "POST") {
            val b = body(r).asJsonObject
            missingKeys(b)?.let { return it }
            return validateMeta(b.getAsJsonArray("meta")?.toList() ?: emptyList(), str(b, "copyright"))
        }
        val id = seg[4].toLongOrNull() ?: return error(404, "no such path: /${r.path}")
        val pkg = state.packages[id] ?: return error(404, "sticker package $id not found")
        val action = seg.getOrNull(5)
        return when {
            action == null && m == "GET" -> json(completePackage(pkg))
            action == null && m == "DELETE" -> {
                state.packages.remove(id)
                state.images.keys.removeIf { it.startsWith("$id/") }
                empty()
            }
            action == "sticker_images" && seg.size == 6 && m == "GET" -> json(array(imageTypes(pkg).map { imageResponse(id, it) }))
            action == "sticker_images" && seg.size == 7 && m == "PUT" -> {
                val type = seg[6]
                if (type != "main" && type != "tab" && type.toIntOrNull()?.let { it >= 1 } != true) return error(404, "no image type $type")
                if (r.body.isEmpty()) return error(422, "image is empty", listOf(fieldError("sticker_image", "file", "blank", "image is empty", type)))
                state.images["$id/$type"] = r.body
                completePackage(pkg)
                json(imageResponse(id, type))
            }
            action == "sticker_attachment_files" && m == "POST" -> {
                val title = r.param("title") ?: ""
                val a = StoredAttachment(id, state.attachments.size + 1L, title, r.body)
                state.attachments += a
                json(JsonObject().also {
                    it.addProperty("id", a.id); it.addProperty("sticker_id", id); it.addProperty("title", title)
                    it.addProperty("url", url("files/attachments/${a.id}"))
                })
            }
            action == "request_review" && m == "POST" -> {
                if (!completePackage(pkg).get("can_request_review").asBoolean) return error(422, "package $id cannot be sent for review")
                pkg.addProperty("status", "waiting_for_review"); empty()
            }
            action == "release" && m == "POST" -> {
                if (str(pkg, "status") != "approved") return error(422, "package $id is not approved")
                pkg.addProperty("status", "ready_for_sale"); empty()
            }
            action == "schedule_sale" && m == "POST" -> { pkg.addProperty("scheduled_for_sale", true); empty() }
            action == "cancel_scheduled_sale" && m == "POST" -> { pkg.addProperty("scheduled_for_sale", false); empty() }
            else -> error(404, "no such path: $m /${r.path}")
        }
    }

    private fun listPackages(r: RecordedRequest): Reply {
        val excluded = r.query["exclude_status"].orEmpty().flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        val after = r.param("result_after")?.toLongOrNull()
        val all = state.packages.values.map { completePackage(it) }
            .filter { str(it, "status") !in excluded }
            .sortedByDescending { it.get("id").asLong }
            .filter { after == null || it.get("id").asLong < after }
        val page = all.take(state.pageSize.coerceAtLeast(1))
        val headers = if (all.size > page.size) mapOf(NEXT_RESULT_AFTER to page.last().get("id").asString) else emptyMap()
        return Reply(200, state.gson.toJson(array(page)).toByteArray(), JSON, headers)
    }

    private fun createPackage(b: JsonObject): Reply {
        missingKeys(b)?.let { return it }
        validateMeta(b.getAsJsonArray("meta").toList(), str(b, "copyright")).takeIf { it.status != 204 }?.let { return it }
        val pkg = JsonObject()
        val id = state.nextId()
        pkg.addProperty("id", id)
        for (k in listOf("all_area", "area_codes", "copyright", "sticker_type", "pending_tier", "meta", "campaign_id",
            "use_photo", "is_showcased", "has_revenue_share", "image_count", "is_auto_release", "is_ai_generated",
            "subscription_participation", "combination_participation")) b.get(k)?.takeUnless { it.isJsonNull }?.let { pkg.add(k, it) }
        pkg.addProperty("status", str(b, "status") ?: "editing")
        pkg.add("tier", b.get("pending_tier")?.takeUnless { it.isJsonNull } ?: com.google.gson.JsonPrimitive(0))
        pkg.add("categories", array(b.getAsJsonArray("category_ids").map { cid ->
            state.categories.firstOrNull { it.get("id")?.asString == cid.asString }
                ?: JsonObject().also { it.add("id", cid); it.addProperty("type", ""); it.add("names", JsonArray()) }
        }))
        state.packages[id] = pkg
        return json(completePackage(pkg))
    }

    private fun missingKeys(b: JsonObject): Reply? {
        val missing = listOf("all_area", "area_codes", "category_ids", "meta", "sticker_type").filter { b.get(it) == null || b.get(it).isJsonNull }
        if (missing.isEmpty()) return null
        return error(422, "missing fields", missing.map { fieldError("sticker", it, "blank", "$it is required", null) })
    }

    /** 204 when no title, description or copyright holds one of the stored bad words, else 422. */
    private fun validateMeta(metas: List<JsonElement>, copyright: String? = null): Reply {
        val errors = mutableListOf<JsonObject>()
        for (meta in metas.map { it.asJsonObject }) for (field in listOf("title", "description")) {
            val text = str(meta, field) ?: continue
            state.badWords.firstOrNull { it.isNotEmpty() && text.contains(it, ignoreCase = true) }?.let {
                errors += fieldError("sticker_meta", field, "bad_word", "$field contains a word that is not allowed", str(meta, "language"))
            }
        }
        if (copyright != null && state.badWords.any { it.isNotEmpty() && copyright.contains(it, ignoreCase = true) }) {
            errors += fieldError("sticker", "copyright", "bad_word", "copyright contains a word that is not allowed", null)
        }
        return if (errors.isEmpty()) empty() else error(422, "validation failed", errors)
    }

    private fun imageTypes(pkg: JsonObject): List<String> {
        val id = pkg.get("id").asLong
        val count = pkg.get("image_count")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        val numbered = (1..count).map { "%02d".format(it) }
        val uploaded = state.images.keys.filter { it.startsWith("$id/") }.map { it.substringAfter('/') }
        return (listOf("main", "tab") + numbered + uploaded.filter { it != "main" && it != "tab" }.sorted()).distinct()
    }

    private fun imageResponse(id: Long, type: String): JsonObject = JsonObject().also {
        val has = state.images.containsKey("$id/$type")
        it.addProperty("sticker_id", id)
        it.addProperty("type", type)
        if (has) it.addProperty("url", url("files/stickers/$id/$type.png")) else it.add("url", JsonNull.INSTANCE)
        it.addProperty("has_image", has)
    }

    /** Fills every key the app's package models need, and the values that follow from the state. */
    private fun completePackage(pkg: JsonObject): JsonObject {
        val id = pkg.get("id").asLong
        val type = str(pkg, "sticker_type") ?: "static"
        defaults(pkg, "all_area" to 0, "copyright" to "", "sticker_type" to type, "status" to "editing",
            "status_message" to null, "pending_tier" to null, "campaign_id" to null, "use_photo" to false,
            "is_showcased" to false, "has_revenue_share" to false, "scheduled_for_sale" to false, "image_count" to 0,
            "web_store_permalink" to null, "subscription" to null, "subscription_participation" to null,
            "is_auto_release" to true, "is_ai_generated" to null, "combination_participation" to null)
        for (k in listOf("area_codes", "meta", "categories")) if (pkg.get(k) == null || pkg.get(k).isJsonNull) pkg.add(k, JsonArray())
        if (pkg.get("tier") == null || pkg.get("tier").isJsonNull) pkg.add("tier", pkg.get("pending_tier").takeUnless { it.isJsonNull } ?: com.google.gson.JsonPrimitive(0))
        val main = imageResponse(id, "main")
        pkg.add("image", main)
        pkg.addProperty("image_url", main.get("url").takeUnless { it.isJsonNull }?.asString ?: "")
        val status = str(pkg, "status")
        val complete = imageTypes(pkg).all { state.images.containsKey("$id/$it") } && pkg.get("image_count").asInt > 0
        pkg.addProperty("can_request_review", (status == "editing" || status == "rejected") && complete)
        pkg.addProperty("can_release_to_shop", status == "approved")
        return pkg
    }

    // ---- other backends ------------------------------------------------------------------------------

    private fun analyticsEvent(r: RecordedRequest): Reply {
        if (r.method != "POST") return error(405, "method not allowed")
        r.bodyText.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            state.analyticsEvents += JsonParser.parseString(line).asJsonObject
        }
        return empty(200)
    }

    private fun neloLog(r: RecordedRequest): Reply {
        if (r.method != "POST") return error(405, "method not allowed")
        val parsed = runCatching { JsonParser.parseString(r.bodyText) }.getOrNull()
        when {
            parsed == null || parsed.isJsonNull -> state.logs += com.google.gson.JsonPrimitive(r.bodyText)
            parsed.isJsonArray -> parsed.asJsonArray.forEach { state.logs += it }
            else -> state.logs += parsed
        }
        return json(JsonObject())
    }

    private fun lan(r: RecordedRequest, sub: String): Reply {
        val seg = sub.split('/')
        if (seg.size == 6 && seg[0] == "v1" && seg[4] == "document") {
            return state.noticeDocuments["${seg[3]}/${seg[5]}"]?.let { json(it) } ?: error(404, "no document ${seg[3]}/${seg[5]}")
        }
        if (sub == "graphql") {
            val b = runCatching { body(r).asJsonObject }.getOrNull() ?: JsonObject()
            state.graphqlRequests += b
            val op = str(b, "operationName") ?: ""
            return json(state.graphqlResponses[op] ?: JsonObject().also { o ->
                o.add("data", JsonNull.INSTANCE)
                o.add("errors", JsonArray().also { it.add(JsonObject().also { e -> e.addProperty("message", "no answer for operation '$op'") }) })
            })
        }
        return state.lanResponses[sub]?.let { json(it) } ?: error(404, "no such path: /lan/$sub")
    }

    private fun file(name: String): Reply {
        val seg = name.split('/')
        if (seg.size == 3 && seg[0] == "stickers") {
            val bytes = state.images["${seg[1]}/${seg[2].removeSuffix(".png")}"] ?: return error(404, "no image $name")
            return Reply(200, bytes, "image/png")
        }
        if (seg.size == 2 && seg[0] == "attachments") {
            val a = state.attachments.firstOrNull { it.id.toString() == seg[1] } ?: return error(404, "no attachment $name")
            return Reply(200, a.bytes, "image/png")
        }
        val f = state.files[name] ?: return error(404, "no file $name")
        return Reply(200, f.bytes, f.contentType)
    }

    private fun framesOfType(category: JsonObject, type: String?): JsonObject {
        if (type == null) return category
        val copy = category.deepCopy()
        val frames = copy.getAsJsonArray("deco_frames") ?: return copy
        copy.add("deco_frames", array(frames.map { it.asJsonObject }.filter { f ->
            val types = f.getAsJsonArray("sticker_types") ?: return@filter true
            types.any { it.asString.equals(type, ignoreCase = true) }
        }))
        return copy
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private fun bearer(r: RecordedRequest): String? =
        r.header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    private fun body(r: RecordedRequest): JsonElement =
        if (r.body.isEmpty()) JsonObject() else JsonParser.parseString(r.bodyText)

    private fun str(o: JsonElement?, key: String): String? =
        (o as? JsonObject)?.get(key)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }

    /** True when [value] is null, or the object has no such key, or its value equals [value]. */
    private fun matches(o: JsonObject, key: String, value: String?): Boolean =
        value == null || o.get(key) == null || o.get(key).isJsonNull || o.get(key).asString.equals(value, ignoreCase = true)

    private fun defaults(o: JsonObject, vararg pairs: Pair<String, Any?>) {
        // A key that is missing, or null where the app needs a value, gets the default.
        for ((k, v) in pairs) if (!o.has(k) || (v != null && o.get(k).isJsonNull)) o.add(k, state.gson.toJsonTree(v))
    }

    private fun array(items: List<Any>): JsonArray = JsonArray().also { a -> items.forEach { a.add(state.gson.toJsonTree(it)) } }

    private fun fieldError(resource: String, field: String, code: String, message: String, metaField: String?) = JsonObject().also {
        it.addProperty("resource", resource); it.addProperty("field", field); it.addProperty("code", code)
        it.addProperty("message", message)
        if (metaField != null) it.addProperty("meta_field", metaField) else it.add("meta_field", JsonNull.INSTANCE)
    }

    private fun json(e: JsonElement, status: Int = 200) = Reply(status, state.gson.toJson(e).toByteArray())
    private fun empty(status: Int = 204) = Reply(status)
    private fun error(status: Int, message: String, errors: List<JsonObject> = emptyList()) =
        Reply(status, state.errorBody(message, errors).toByteArray())

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)
    private fun decodePath(s: String) = s.split('/').joinToString("/") { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }

    companion object {
        /** The port the app's default API base URL (http://127.0.0.1:18080/) names. */
        const val DEFAULT_PORT = 18080
        /** The response header in which the app's package list client reads the next-page cursor. */
        const val NEXT_RESULT_AFTER = "LINE-CREATORS-MARKET-API-NEXT-RESULT-AFTER"
        private const val JSON = "application/json; charset=utf-8"

        /** Runs the stand-in on its own: `BackendServer [port]`, until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer().start(args.firstOrNull()?.toInt() ?: DEFAULT_PORT)
            println("backend stand-in listening on ${server.baseUrl}")
            Thread.currentThread().join()
        }
    }
}
