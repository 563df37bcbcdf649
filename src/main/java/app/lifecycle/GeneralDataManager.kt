/*
 * Keeps reference data from remote services, such as price tiers, locale, languages, countries,
 * sellable areas, categories, sticker capacities and bad words, in memory so that later reads skip
 * the network. Each getter returns its cached value when one is present and otherwise fetches and
 * stores it. Suspend fetches switch to the injected dispatcher, while RxJava fetches subscribe on
 * Schedulers.io() and write their cache in doOnSuccess. Bad words are also backed by a cache file
 * that is refreshed at most once a day, with a bundled asset as the fallback. clear() and
 * resetLocale() empty the in-memory state so the next read fetches again.
 */
package app.lifecycle

import android.content.Context
import android.telephony.TelephonyManager
import app.extension.booleanToInt
import app.extension.fromCountryCode
import app.sticker.api.getAllPriceTiers
import app.sticker.usecase.CampaignListManager
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.CategoryType
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.SellableArea
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.StickerCount
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.SubscriptionInfo
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.CaldaNorService
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import jp.quatenex.common.android.notice.LineNotice
import jp.quatenex.common.android.notice.LineNoticeCallback
import jp.quatenex.common.android.notice.appinfo.dto.AppInfoData
import jp.quatenex.common.android.notice.model.NoticeCallbackResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs

/**
 * The dispatcher is used only by the withContext blocks of the suspend price tier, locale and
 * residence country updates; the Rx paths pick their own scheduler.
 */
class GeneralDataManager(
    private val applicationContext: Context,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val caldaNorService: CaldaNorService,
    private val campaignUseCase: CampaignListManager,
    private val dispatcher: CoroutineDispatcher = SchedulerProvider.instance.io(),
) {

    /**
     * A null field means the value has not been loaded yet. Getters fill a field only after a
     * successful fetch, and clear() sets it back to null.
     */
    private var defaultPriceTiers: List<PriceTier>? = null
    private var priceTiers: List<PriceTier>? = null
    private var characterCategories: List<Category>? = null
    private var tasteCategories: List<Category>? = null
    private var residenceCountries: List<ResidenceCountry>? = null
    private var sellableAreas: List<SellableArea>? = null
    private var stickerCounts: List<StickerCount>? = null
    private var languages: List<Language>? = null
    private var locale: Locale? = null
    private var badWords: List<String>? = null
    private var subscriptionInfo: SubscriptionInfo? = null

    /**
     * The file's lastModified time drives the one-day freshness check in updateBadWordsListCache.
     */
    private val badWordsCacheFile: File = File(applicationContext.cacheDir, "bad_words_list_cache.txt")
    /**
     * These per-StickerType caches are filled on first successful fetch for each type and are
     * emptied by clear().
     */
    private val priceTierCache = LinkedHashMap<StickerType, List<PriceTier>>()
    private val stickerCapacityCache = LinkedHashMap<StickerType, List<StickerCount>>()

    /**
     * The locale is resolved in order from the SIM or network country, then the country of the
     * time zone, then the device default. It is recomputed on every access.
     */
    private val resolveLocale: Locale
        get() = getSimLocale() ?: getTimeZoneLocale() ?: Locale.getDefault()

    /**
     * Each line is read as one word, matching the one-word-per-line format written by
     * writeBadWordsCache. Opening a missing file throws, so loadBadWords checks exists() first.
     */
    private val readBadWordsCache: List<String>
        get() {
            BufferedReader(FileReader(badWordsCacheFile)).use { reader ->
                return reader.readLines()
            }
        }

    private val readDefaultBadWords: List<String>
        get() {
            BufferedReader(InputStreamReader(applicationContext.assets.open("default_ng_word_list.txt"))).use { reader ->
                return reader.readLines()
            }
        }

    /**
     * FileWriter without append replaces the whole file. Each word is followed by '\n', so a list
     * of 3 words gives 3 lines.
     */
    @Throws(IOException::class)
    private fun writeBadWordsCache(downloadedBadWordList: List<String>) {
        if (!badWordsCacheFile.exists()) {
            badWordsCacheFile.createNewFile()
        }
        BufferedWriter(FileWriter(badWordsCacheFile)).use { writer ->
            for (word in downloadedBadWordList) {
                writer.append(word).append('\n')
            }
        }
        Logger2.info("Saves bad words list cache file. ${downloadedBadWordList.size} words.")
    }

    /**
     * With true, getAllPriceTiers is called and the result goes into priceTiers; with false,
     * getPriceTiers is called and the result goes into defaultPriceTiers.
     */
    private suspend fun updateAndGetPriceTier(ignoreConditions: Boolean): List<PriceTier> {
        return withContext(dispatcher) {
            val result = try {
                Result.success(
                    if (ignoreConditions) {
                        suspendableCaldaNorService.getAllPriceTiers()
                    } else {
                        suspendableCaldaNorService.getPriceTiers()
                    }
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it is not logged and wrapped as an ordinary fetch
                // failure.
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result.onSuccess { priceTiers ->
                if (ignoreConditions) {
                    this@GeneralDataManager.priceTiers = priceTiers
                } else {
                    defaultPriceTiers = priceTiers
                }
                Logger2.info("Successful to update PriceTier list")
            }.onFailure {
                Logger2.warn(it, "Failed to update PriceTier list")
            }.getOrThrow()
        }
    }

    private suspend fun updateLocale(): Locale {
        return withContext(dispatcher) {
            // Any failure while fetching the seller falls back to resolveLocale. Whichever locale
            // results is stored and returned.
            runCatching {
                suspendableCaldaNorService.getSeller()
                    .let(::getLocaleForSeller)
            }.getOrElse {
                resolveLocale
            }.also {
                locale = it
            }
        }
    }

    /**
     * The list is cached only on success; an error is logged and still reaches the subscriber.
     */
    private fun updateLanguages(): Single<List<Language>> {
        return caldaNorService.getLanguages()
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                languages = it
                Logger2.info("Successfully updated Language List")
            }
            .doOnError {
                Logger2.warn(it, "Failed to update Language List")
            }
    }

    private suspend fun updateResidenceCountries(): List<ResidenceCountry> {
        return withContext(dispatcher) {
            val result = try {
                // This uses the same success and failure handling as updateAndGetPriceTier,
                // including the rethrow on failure.
                Result.success(suspendableCaldaNorService.getResidenceCountries(true.booleanToInt()))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            result.onSuccess {
                residenceCountries = it
                Logger2.info("Successfully updated Residence Country List")
            }.onFailure {
                Logger2.warn(it, "Failed to update ResidenceCountry list")
            }.getOrThrow()
        }
    }

    private fun updateSellableAreas() = caldaNorService.getSellableAreas()
        .subscribeOn(Schedulers.io())
        .doOnSuccess {
            sellableAreas = it
            Logger2.info("Successfully updated SellableArea List")
        }
        .doOnError {
            Logger2.warn(it, "Failed to update SellableArea list")
        }

    /**
     * This method neither caches nor logs errors; the category getters attach their own caching in
     * doOnSuccess.
     */
    private fun requestCategories(categoryType: CategoryType): Single<List<Category>> {
        return caldaNorService.getCategories(categoryType.type)
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                Logger2.info("Successful to update category list type -> ${categoryType.type}")
            }
    }

    private fun getSimLocale(): Locale? {
        val tm = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // An empty SIM ISO counts as absent. Example: a SIM value of "" with a network value of
        // "jp" on a non-CDMA phone gives fromCountryCode("jp").
        val simCountryIso = tm.simCountryIso?.takeIf { it.isNotEmpty() }
        val networkCountryIso = tm.networkCountryIso.let {
            // On CDMA phones the network country ISO is ignored entirely.
            if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                it
            } else {
                null
            }
        }
        return (simCountryIso ?: networkCountryIso?.takeIf { it.isNotEmpty() })?.let(::fromCountryCode)
    }

    private fun getTimeZoneLocale(): Locale? {
        val timeZone = TimeZone.getDefault().id
        // Takes the first tab-separated field of the first line whose third field is the zone id
        // as the country code. No match yields null.
        return applicationContext.assets.open("zone.tab").bufferedReader().use { reader ->
            reader.lineSequence()
                .find { line ->
                    line.split('\t').getOrNull(2).equals(timeZone, ignoreCase = true)
                }?.split('\t')
                ?.get(0)
        }?.let(::fromCountryCode)
    }

    private fun getSellerLocale(seller: Seller): Locale? {
        return seller.countryOrRegion?.let(::fromCountryCode)
    }

    /**
     * Only the unconditioned tier list is served from cache here; a fetch failure propagates as an
     * exception.
     */
    suspend fun getPriceTiers(): List<PriceTier> {
        return priceTiers ?: updateAndGetPriceTier(true)
    }

    /**
     * The seller's countryOrRegion wins when present; otherwise the device-derived locale from
     * resolveLocale is returned.
     */
    fun getLocaleForSeller(seller: Seller): Locale {
        return getSellerLocale(seller) ?: resolveLocale
    }

    suspend fun getResidenceCountries(): List<ResidenceCountry> {
        return residenceCountries ?: updateResidenceCountries()
    }

    fun getSellableAreas(): Single<List<SellableArea>> {
        return sellableAreas?.let { Single.just(it) } ?: updateSellableAreas()
    }

    suspend fun getStickerPackageCapacities(stickerType: StickerType): List<StickerCount> {
        // A result is stored per sticker type only when the call returns; an exception leaves no
        // entry, so a later call retries.
        return stickerCapacityCache[stickerType] ?: suspendableCaldaNorService.getStickerPackageCapacities(stickerType.getSerializedName()).also {
            stickerCapacityCache[stickerType] = it
        }
    }

    fun getSubscriptionInfo(): Single<SubscriptionInfo> {
        // Errors from the remote call are logged and passed on to the subscriber.
        return subscriptionInfo?.let { Single.just(it) }
            ?: caldaNorService.getSubscriptionInfo()
                .doOnError {
                    Logger2.warn(it, "Failed to update subscription info")
                }
    }

    fun getTasteCategories(): Single<List<Category>> {
        // The Elvis operator binds looser than the member call, so doOnSuccess is attached only to
        // the network branch; a cached hit is returned unchanged.
        return tasteCategories?.let { Single.just(it) } ?: requestCategories(CategoryType.TASTE)
            .doOnSuccess { tasteCategories = it }
    }

    suspend fun getAppVersion(): String {
        // This bridges LineNotice's callback into a coroutine. It succeeds only when both the
        // callback flag and result.isSuccess are true; a null version resumes with
        // IllegalArgumentException, and otherwise result.error is thrown.
        return suspendCancellableCoroutine { continuation ->
            LineNotice.getAppInfo(object : LineNoticeCallback<AppInfoData> {
                override fun onResult(isSuccess: Boolean, result: NoticeCallbackResult<AppInfoData>) {
                    if (isSuccess && result.isSuccess) {
                        (result.data as AppInfoData).version?.let {
                            continuation.resume(it)
                        } ?: continuation.resumeWithException(IllegalArgumentException("Version is null"))
                    } else {
                        continuation.resumeWithException(result.error)
                    }
                }
            })
        }
    }

    /**
     * Neither badWords nor the cache file is touched here; bad words stay loaded across a clear.
     */
    fun clear() {
        defaultPriceTiers = null
        priceTiers = null
        characterCategories = null
        tasteCategories = null
        residenceCountries = null
        sellableAreas = null
        stickerCounts = null
        languages = null
        locale = null
        subscriptionInfo = null
        priceTierCache.clear()
        stickerCapacityCache.clear()
    }

    fun loadBadWords() {
        // The downloaded cache file, when present, takes priority over the bundled default list.
        badWords = if (badWordsCacheFile.exists()) {
            Logger2.info("Load bad words list from cache file.")
            readBadWordsCache
        } else {
            Logger2.info("Load bad words list from default bad words list file.")
            readDefaultBadWords
        }
    }

    suspend fun updateBadWordsListCache() {
        withContext(SchedulerProvider.instance.io()) {
            // Check is needed cache update
            val currentTime = System.currentTimeMillis()
            // For a missing file, lastModified reports 0, which makes the difference huge and
            // forces a download.
            val lastModified = runCatching {
                badWordsCacheFile.lastModified()
            }.getOrDefault(0L)
            // abs also treats a timestamp in the future as recent. Example: a file stamped 2 hours
            // ahead gives a diff of 2 hours, which is under one day, so the update is skipped.
            val diff = abs(currentTime - lastModified)
            if (diff < TimeUnit.DAYS.toMillis(1)) {
                val time = Calendar.getInstance().apply {
                    timeInMillis = lastModified
                }.time
                Logger2.info("Bad word list cache file was updated recently($time). Skip cache update.")
                return@withContext
            }

            Logger2.info("Updating bad words list cache.")
            // If the download fails, await throws out of this function, leaving badWords and the
            // file unchanged.
            val downloadedWords = caldaNorService.badWords()
                .await()
                .map { it.word }
            // The in-memory list is updated before the write, so a failed write still leaves the
            // new words in use.
            badWords = downloadedWords
            // Save cache file
            try {
                writeBadWordsCache(downloadedWords)
            } catch (error: Exception) {
                Logger2.warn(error, "Failed to save bad word list cache file. Skip saving cache file.")
                CompositeLogger.error(error, LogTag.GENERAL_DATA_MANAGER, "Failed to save bad word list cache file.")
            }
            Logger2.info("Done bad words list cache updating.")
        }
    }

    fun getCampaigns(): Single<List<Campaign>> {
        // refreshCampaigns and loadCampaigns come from CampaignListManager; this class adds no
        // caching of its own around them.
        return campaignUseCase.refreshCampaigns()
    }

    fun getCampaignHistory(): Single<List<Campaign>> {
        return campaignUseCase.loadCampaigns()
    }

    fun getCharacterCategories(): Single<List<Category>> {
        // As with taste categories, only the network branch stores its result.
        return characterCategories?.let { Single.just(it) } ?: requestCategories(CategoryType.CHARACTER)
            .doOnSuccess { characterCategories = it }
    }

    /**
     * The next getLocale call re-resolves the locale from the seller or the device.
     */
    fun resetLocale() {
        locale = null
    }

    fun getBadWords(): List<String> {
        // Lazy load: loadBadWords either assigns a list or throws, so requireNotNull below holds
        // whenever it is reached.
        if (badWords == null) {
            loadBadWords()
        }
        return requireNotNull(badWords)
    }

    /**
     * The first call resolves and stores the locale; later calls return it until resetLocale or
     * clear sets it back to null.
     */
    suspend fun getLocale(): Locale = locale ?: updateLocale()
    /**
     * The Languages list is cached the same way, with a cached hit wrapped in Single.just.
     */
    fun getLanguages() = languages?.let { Single.just(it) } ?: updateLanguages()
    fun getStickerPriceTiers(
        campaignId: Long?,
        stickerType: StickerType,
    ): Single<List<PriceTier>> {
        // A non-null campaignId always triggers a fresh request that is never cached. Only a
        // request without a campaign id is stored per sticker type, and subscribeOn, doOnSuccess
        // and doOnError apply only to that last branch.
        return campaignId?.let {
            caldaNorService.getPriceTiers(campaignId = it, stickerType = stickerType.getSerializedName())
        } ?: priceTierCache[stickerType]?.let { Single.just(it) }
        ?: caldaNorService.getPriceTiers(stickerType = stickerType.getSerializedName())
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                priceTierCache[stickerType] = it
            }
            .doOnError {
                Logger2.error(it)
            }
    }
}
