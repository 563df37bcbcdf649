/*
 * Builds the sticker catalogue for a PESDK editor session and keeps a most-recently-used sticker
 * list in step with stored usage records. initPesdkStickerSettings gathers a fixed set of deco
 * sticker configs and the LCS sticker images queried for lanviLio. It indexes them all by id in
 * stickerConfigMap, rebuilds recentStickerConfigs from the usage repository and hands everything
 * to a fresh PesdkStickerUtil, then resolves LCS preview files and reports each ready id on
 * newStickerIds. updateStickerUsage later records a use, either moving an existing recent entry to
 * the front or prepending a new one, and reports the id on usedStickerIds. One Mutex serializes
 * reads and writes of the map, the recent list and pesdkStickerUtil across these coroutines, all
 * of which are children of one Job cancelled in onCleared.
 */
package com.linecorp.usersticker.model.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.linecorp.usersticker.data.repository.CustomStickerUsageRepository
import com.linecorp.usersticker.data.repository.ImageRepository
import com.linecorp.usersticker.feature_imgly.DecoStickerResources
import com.linecorp.usersticker.file.StampFileManager
import com.linecorp.usersticker.general.AppDispatchers
import com.linecorp.usersticker.model.CustomStickerUsage
import com.linecorp.usersticker.model.RecentStickerConfig
import com.linecorp.usersticker.model.SpecificStickerConfig
import com.linecorp.usersticker.model.StickerConfigCategory
import com.linecorp.usersticker.model.LanviLio
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.realm.Sort
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import timber.log.Timber
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * imageRepository supplies the LCS sticker images, customStickerUsageRepository reads and writes
 * usage records, and stampFileManager owns the local files that LCS previews are loaded from.
 */
class CustomStickerViewModel(
    private val imageRepository: ImageRepository,
    private val customStickerUsageRepository: CustomStickerUsageRepository,
    private val stampFileManager: StampFileManager
) : ViewModel(), CoroutineScope {
    /**
     * Must be set through setLanviLio before initPesdkStickerSettings runs. Both the LCS image
     * query and the recent-usage query read its id, and reading it unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lanviLio: LanviLio
    /**
     * Assigned only inside initPesdkStickerSettings while the mutex is held. The usage coroutines
     * touch it only under the same lock, and only after finding an entry in stickerConfigMap or
     * recentStickerConfigs. Both are empty until init has filled them, so an early
     * updateStickerUsage does not reach this field.
     */
    private lateinit var pesdkStickerUtil: PesdkStickerUtil

    /**
     * Parent of every coroutine launched from this class; cancelling it in onCleared stops init,
     * preview and usage work alike.
     */
    private val job = Job()

    /**
     * Any launch below without an explicit dispatcher runs on AppDispatchers.main, and every
     * launch is a child of job.
     */
    override val coroutineContext: CoroutineContext = AppDispatchers.main + job

    /**
     * Held around each access to stickerConfigMap, recentStickerConfigs and pesdkStickerUtil. Init
     * runs on AppDispatchers.default and usage updates run on AppDispatchers.io, possibly at the
     * same time.
     */
    private val mutex = Mutex()
    /**
     * Every known sticker config keyed by stickerId. Init puts deco entries first and LCS entries
     * second, so an LCS config whose id equals a deco id replaces it. Entries from an earlier init
     * call stay unless a new entry overwrites the same key.
     */
    private val stickerConfigMap = hashMapOf<String, SpecificStickerConfig>()
    /**
     * Most recent use first: index 0 is the sticker used last. Init clears and rebuilds it, the
     * two usage paths reorder or prepend to it, and the whole list goes to updateCategory after
     * each change.
     */
    private val recentStickerConfigs: ArrayList<RecentStickerConfig> = arrayListOf()

    /**
     * A BehaviorSubject replays its latest value. Each new subscriber therefore receives the seed
     * string "dummyStickerId" at once, or later the last LCS id whose preview image was set.
     */
    private val newStickerRelay = BehaviorSubject.createDefault("dummyStickerId")
    /**
     * Exposed as Observable so callers can subscribe but cannot push values into the relay.
     */
    val newStickerIds: Observable<String>
        get() = newStickerRelay
    /**
     * Same replay behaviour as newStickerRelay; carries ids after a use has moved or added them in
     * the recent list.
     */
    private val usedStickerRelay = BehaviorSubject.createDefault("dummyStickerId")
    val usedStickerIds: Observable<String>
        get() = usedStickerRelay

    /**
     * Handles a sticker that already has a usage record by moving its entry to the front of
     * recentStickerConfigs once the repository call completes. Example: recent [A, B, C] with C
     * used again becomes [C, A, B]. If the id has no recent entry, nothing is reordered and
     * nothing is emitted.
     */
    private fun updateExistingCustomStickerUsage(stickerId: String) {
        // Runs on AppDispatchers.io as a child of job, so the caller returns immediately.
        launch(AppDispatchers.io) {
            try {
                // Awaited before the list changes, so a failed repository call leaves the recent
                // order as it was and only reaches the logging catch.
                customStickerUsageRepository.getUsage(stickerId).await()

                // The lock keeps this reorder from interleaving with init's rebuild or with
                // another usage update.
                mutex.withLock {
                    recentStickerConfigs.find { it.stickerId == stickerId }?.let {
                        recentStickerConfigs.remove(it)
                        // Removing before inserting at 0 keeps a single entry per sticker. If the
                        // add came first, remove would hit that new front entry, since it removes
                        // the first occurrence.
                        recentStickerConfigs.add(0, it)
                        // Pushes the whole reordered list to the RECENT_STICKER category; the
                        // trailing lambda is where an id is published on usedStickerRelay.
                        pesdkStickerUtil.updateCategory(StickerConfigCategory.RECENT_STICKER, recentStickerConfigs) {
                            usedStickerRelay.onNext(it.stickerId)
                        }
                    }
                }
            } catch (e: CancellationException) {

            } catch (e: Exception) {
                // CancellationException is caught first and ignored, so cancelling job in
                // onCleared is not logged. Any other failure is logged at debug level and the
                // coroutine ends without changing the list.
                Timber.d("Error during updating sticker usage. Error: $e")
            }
        }
    }

    /**
     * Fixed list of 110 deco sticker configs, built fresh on each call, each pairing a
     * stickerImage with its decoStickerImage from DecoStickerResources under a distinct id. The
     * order runs 0110 down to 0085, then 0001 up to 0084, and that is the order passed to
     * addStickers.
     */
    private fun createDecoStickerConfigs() = listOf(
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0110",
            stickerImage = DecoStickerResources.stickerImage0110,
            decoStickerImage = DecoStickerResources.decoStickerImage0110
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0109",
            stickerImage = DecoStickerResources.stickerImage0109,
            decoStickerImage = DecoStickerResources.decoStickerImage0109
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0108",
            stickerImage = DecoStickerResources.stickerImage0108,
            decoStickerImage = DecoStickerResources.decoStickerImage0108
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0107",
            stickerImage = DecoStickerResources.stickerImage0107,
            decoStickerImage = DecoStickerResources.decoStickerImage0107
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0106",
            stickerImage = DecoStickerResources.stickerImage0106,
            decoStickerImage = DecoStickerResources.decoStickerImage0106
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0105",
            stickerImage = DecoStickerResources.stickerImage0105,
            decoStickerImage = DecoStickerResources.decoStickerImage0105
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0104",
            stickerImage = DecoStickerResources.stickerImage0104,
            decoStickerImage = DecoStickerResources.decoStickerImage0104
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0103",
            stickerImage = DecoStickerResources.stickerImage0103,
            decoStickerImage = DecoStickerResources.decoStickerImage0103
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0102",
            stickerImage = DecoStickerResources.stickerImage0102,
            decoStickerImage = DecoStickerResources.decoStickerImage0102
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0101",
            stickerImage = DecoStickerResources.stickerImage0101,
            decoStickerImage = DecoStickerResources.decoStickerImage0101
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0100",
            stickerImage = DecoStickerResources.stickerImage0100,
            decoStickerImage = DecoStickerResources.decoStickerImage0100
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0099",
            stickerImage = DecoStickerResources.stickerImage0099,
            decoStickerImage = DecoStickerResources.decoStickerImage0099
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0098",
            stickerImage = DecoStickerResources.stickerImage0098,
            decoStickerImage = DecoStickerResources.decoStickerImage0098
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0097",
            stickerImage = DecoStickerResources.stickerImage0097,
            decoStickerImage = DecoStickerResources.decoStickerImage0097
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0096",
            stickerImage = DecoStickerResources.stickerImage0096,
            decoStickerImage = DecoStickerResources.decoStickerImage0096
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0095",
            stickerImage = DecoStickerResources.stickerImage0095,
            decoStickerImage = DecoStickerResources.decoStickerImage0095
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0094",
            stickerImage = DecoStickerResources.stickerImage0094,
            decoStickerImage = DecoStickerResources.decoStickerImage0094
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0093",
            stickerImage = DecoStickerResources.stickerImage0093,
            decoStickerImage = DecoStickerResources.decoStickerImage0093
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0092",
            stickerImage = DecoStickerResources.stickerImage0092,
            decoStickerImage = DecoStickerResources.decoStickerImage0092
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0091",
            stickerImage = DecoStickerResources.stickerImage0091,
            decoStickerImage = DecoStickerResources.decoStickerImage0091
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0090",
            stickerImage = DecoStickerResources.stickerImage0090,
            decoStickerImage = DecoStickerResources.decoStickerImage0090
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0089",
            stickerImage = DecoStickerResources.stickerImage0089,
            decoStickerImage = DecoStickerResources.decoStickerImage0089
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0088",
            stickerImage = DecoStickerResources.stickerImage0088,
            decoStickerImage = DecoStickerResources.decoStickerImage0088
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0087",
            stickerImage = DecoStickerResources.stickerImage0087,
            decoStickerImage = DecoStickerResources.decoStickerImage0087
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0086",
            stickerImage = DecoStickerResources.stickerImage0086,
            decoStickerImage = DecoStickerResources.decoStickerImage0086
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0085",
            stickerImage = DecoStickerResources.stickerImage0085,
            decoStickerImage = DecoStickerResources.decoStickerImage0085
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0001",
            stickerImage = DecoStickerResources.stickerImage0001,
            decoStickerImage = DecoStickerResources.decoStickerImage0001
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0002",
            stickerImage = DecoStickerResources.stickerImage0002,
            decoStickerImage = DecoStickerResources.decoStickerImage0002
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0003",
            stickerImage = DecoStickerResources.stickerImage0003,
            decoStickerImage = DecoStickerResources.decoStickerImage0003
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0004",
            stickerImage = DecoStickerResources.stickerImage0004,
            decoStickerImage = DecoStickerResources.decoStickerImage0004
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0005",
            stickerImage = DecoStickerResources.stickerImage0005,
            decoStickerImage = DecoStickerResources.decoStickerImage0005
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0006",
            stickerImage = DecoStickerResources.stickerImage0006,
            decoStickerImage = DecoStickerResources.decoStickerImage0006
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0007",
            stickerImage = DecoStickerResources.stickerImage0007,
            decoStickerImage = DecoStickerResources.decoStickerImage0007
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0008",
            stickerImage = DecoStickerResources.stickerImage0008,
            decoStickerImage = DecoStickerResources.decoStickerImage0008
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0009",
            stickerImage = DecoStickerResources.stickerImage0009,
            decoStickerImage = DecoStickerResources.decoStickerImage0009
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0010",
            stickerImage = DecoStickerResources.stickerImage0010,
            decoStickerImage = DecoStickerResources.decoStickerImage0010
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0011",
            stickerImage = DecoStickerResources.stickerImage0011,
            decoStickerImage = DecoStickerResources.decoStickerImage0011
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0012",
            stickerImage = DecoStickerResources.stickerImage0012,
            decoStickerImage = DecoStickerResources.decoStickerImage0012
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0013",
            stickerImage = DecoStickerResources.stickerImage0013,
            decoStickerImage = DecoStickerResources.decoStickerImage0013
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0014",
            stickerImage = DecoStickerResources.stickerImage0014,
            decoStickerImage = DecoStickerResources.decoStickerImage0014
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0015",
            stickerImage = DecoStickerResources.stickerImage0015,
            decoStickerImage = DecoStickerResources.decoStickerImage0015
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0016",
            stickerImage = DecoStickerResources.stickerImage0016,
            decoStickerImage = DecoStickerResources.decoStickerImage0016
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0017",
            stickerImage = DecoStickerResources.stickerImage0017,
            decoStickerImage = DecoStickerResources.decoStickerImage0017
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0018",
            stickerImage = DecoStickerResources.stickerImage0018,
            decoStickerImage = DecoStickerResources.decoStickerImage0018
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0019",
            stickerImage = DecoStickerResources.stickerImage0019,
            decoStickerImage = DecoStickerResources.decoStickerImage0019
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0020",
            stickerImage = DecoStickerResources.stickerImage0020,
            decoStickerImage = DecoStickerResources.decoStickerImage0020
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0021",
            stickerImage = DecoStickerResources.stickerImage0021,
            decoStickerImage = DecoStickerResources.decoStickerImage0021
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0022",
            stickerImage = DecoStickerResources.stickerImage0022,
            decoStickerImage = DecoStickerResources.decoStickerImage0022
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0023",
            stickerImage = DecoStickerResources.stickerImage0023,
            decoStickerImage = DecoStickerResources.decoStickerImage0023
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0024",
            stickerImage = DecoStickerResources.stickerImage0024,
            decoStickerImage = DecoStickerResources.decoStickerImage0024
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0025",
            stickerImage = DecoStickerResources.stickerImage0025,
            decoStickerImage = DecoStickerResources.decoStickerImage0025
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0026",
            stickerImage = DecoStickerResources.stickerImage0026,
            decoStickerImage = DecoStickerResources.decoStickerImage0026
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0027",
            stickerImage = DecoStickerResources.stickerImage0027,
            decoStickerImage = DecoStickerResources.decoStickerImage0027
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0028",
            stickerImage = DecoStickerResources.stickerImage0028,
            decoStickerImage = DecoStickerResources.decoStickerImage0028
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0029",
            stickerImage = DecoStickerResources.stickerImage0029,
            decoStickerImage = DecoStickerResources.decoStickerImage0029
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0030",
            stickerImage = DecoStickerResources.stickerImage0030,
            decoStickerImage = DecoStickerResources.decoStickerImage0030
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0031",
            stickerImage = DecoStickerResources.stickerImage0031,
            decoStickerImage = DecoStickerResources.decoStickerImage0031
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0032",
            stickerImage = DecoStickerResources.stickerImage0032,
            decoStickerImage = DecoStickerResources.decoStickerImage0032
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0033",
            stickerImage = DecoStickerResources.stickerImage0033,
            decoStickerImage = DecoStickerResources.decoStickerImage0033
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0034",
            stickerImage = DecoStickerResources.stickerImage0034,
            decoStickerImage = DecoStickerResources.decoStickerImage0034
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0035",
            stickerImage = DecoStickerResources.stickerImage0035,
            decoStickerImage = DecoStickerResources.decoStickerImage0035
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0036",
            stickerImage = DecoStickerResources.stickerImage0036,
            decoStickerImage = DecoStickerResources.decoStickerImage0036
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0037",
            stickerImage = DecoStickerResources.stickerImage0037,
            decoStickerImage = DecoStickerResources.decoStickerImage0037
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0038",
            stickerImage = DecoStickerResources.stickerImage0038,
            decoStickerImage = DecoStickerResources.decoStickerImage0038
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0039",
            stickerImage = DecoStickerResources.stickerImage0039,
            decoStickerImage = DecoStickerResources.decoStickerImage0039
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0040",
            stickerImage = DecoStickerResources.stickerImage0040,
            decoStickerImage = DecoStickerResources.decoStickerImage0040
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0041",
            stickerImage = DecoStickerResources.stickerImage0041,
            decoStickerImage = DecoStickerResources.decoStickerImage0041
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0042",
            stickerImage = DecoStickerResources.stickerImage0042,
            decoStickerImage = DecoStickerResources.decoStickerImage0042
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0043",
            stickerImage = DecoStickerResources.stickerImage0043,
            decoStickerImage = DecoStickerResources.decoStickerImage0043
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0044",
            stickerImage = DecoStickerResources.stickerImage0044,
            decoStickerImage = DecoStickerResources.decoStickerImage0044
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0045",
            stickerImage = DecoStickerResources.stickerImage0045,
            decoStickerImage = DecoStickerResources.decoStickerImage0045
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0046",
            stickerImage = DecoStickerResources.stickerImage0046,
            decoStickerImage = DecoStickerResources.decoStickerImage0046
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0047",
            stickerImage = DecoStickerResources.stickerImage0047,
            decoStickerImage = DecoStickerResources.decoStickerImage0047
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0048",
            stickerImage = DecoStickerResources.stickerImage0048,
            decoStickerImage = DecoStickerResources.decoStickerImage0048
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0049",
            stickerImage = DecoStickerResources.stickerImage0049,
            decoStickerImage = DecoStickerResources.decoStickerImage0049
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0050",
            stickerImage = DecoStickerResources.stickerImage0050,
            decoStickerImage = DecoStickerResources.decoStickerImage0050
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0051",
            stickerImage = DecoStickerResources.stickerImage0051,
            decoStickerImage = DecoStickerResources.decoStickerImage0051
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0052",
            stickerImage = DecoStickerResources.stickerImage0052,
            decoStickerImage = DecoStickerResources.decoStickerImage0052
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0053",
            stickerImage = DecoStickerResources.stickerImage0053,
            decoStickerImage = DecoStickerResources.decoStickerImage0053
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0054",
            stickerImage = DecoStickerResources.stickerImage0054,
            decoStickerImage = DecoStickerResources.decoStickerImage0054
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0055",
            stickerImage = DecoStickerResources.stickerImage0055,
            decoStickerImage = DecoStickerResources.decoStickerImage0055
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0056",
            stickerImage = DecoStickerResources.stickerImage0056,
            decoStickerImage = DecoStickerResources.decoStickerImage0056
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0057",
            stickerImage = DecoStickerResources.stickerImage0057,
            decoStickerImage = DecoStickerResources.decoStickerImage0057
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0058",
            stickerImage = DecoStickerResources.stickerImage0058,
            decoStickerImage = DecoStickerResources.decoStickerImage0058
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0059",
            stickerImage = DecoStickerResources.stickerImage0059,
            decoStickerImage = DecoStickerResources.decoStickerImage0059
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0060",
            stickerImage = DecoStickerResources.stickerImage0060,
            decoStickerImage = DecoStickerResources.decoStickerImage0060
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0061",
            stickerImage = DecoStickerResources.stickerImage0061,
            decoStickerImage = DecoStickerResources.decoStickerImage0061
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0062",
            stickerImage = DecoStickerResources.stickerImage0062,
            decoStickerImage = DecoStickerResources.decoStickerImage0062
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0063",
            stickerImage = DecoStickerResources.stickerImage0063,
            decoStickerImage = DecoStickerResources.decoStickerImage0063
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0064",
            stickerImage = DecoStickerResources.stickerImage0064,
            decoStickerImage = DecoStickerResources.decoStickerImage0064
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0065",
            stickerImage = DecoStickerResources.stickerImage0065,
            decoStickerImage = DecoStickerResources.decoStickerImage0065
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0066",
            stickerImage = DecoStickerResources.stickerImage0066,
            decoStickerImage = DecoStickerResources.decoStickerImage0066
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0067",
            stickerImage = DecoStickerResources.stickerImage0067,
            decoStickerImage = DecoStickerResources.decoStickerImage0067
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0068",
            stickerImage = DecoStickerResources.stickerImage0068,
            decoStickerImage = DecoStickerResources.decoStickerImage0068
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0069",
            stickerImage = DecoStickerResources.stickerImage0069,
            decoStickerImage = DecoStickerResources.decoStickerImage0069
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0070",
            stickerImage = DecoStickerResources.stickerImage0070,
            decoStickerImage = DecoStickerResources.decoStickerImage0070
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0071",
            stickerImage = DecoStickerResources.stickerImage0071,
            decoStickerImage = DecoStickerResources.decoStickerImage0071
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0072",
            stickerImage = DecoStickerResources.stickerImage0072,
            decoStickerImage = DecoStickerResources.decoStickerImage0072
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0073",
            stickerImage = DecoStickerResources.stickerImage0073,
            decoStickerImage = DecoStickerResources.decoStickerImage0073
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0074",
            stickerImage = DecoStickerResources.stickerImage0074,
            decoStickerImage = DecoStickerResources.decoStickerImage0074
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0075",
            stickerImage = DecoStickerResources.stickerImage0075,
            decoStickerImage = DecoStickerResources.decoStickerImage0075
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0076",
            stickerImage = DecoStickerResources.stickerImage0076,
            decoStickerImage = DecoStickerResources.decoStickerImage0076
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0077",
            stickerImage = DecoStickerResources.stickerImage0077,
            decoStickerImage = DecoStickerResources.decoStickerImage0077
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0078",
            stickerImage = DecoStickerResources.stickerImage0078,
            decoStickerImage = DecoStickerResources.decoStickerImage0078
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0079",
            stickerImage = DecoStickerResources.stickerImage0079,
            decoStickerImage = DecoStickerResources.decoStickerImage0079
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0080",
            stickerImage = DecoStickerResources.stickerImage0080,
            decoStickerImage = DecoStickerResources.decoStickerImage0080
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0081",
            stickerImage = DecoStickerResources.stickerImage0081,
            decoStickerImage = DecoStickerResources.decoStickerImage0081
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0082",
            stickerImage = DecoStickerResources.stickerImage0082,
            decoStickerImage = DecoStickerResources.decoStickerImage0082
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0083",
            stickerImage = DecoStickerResources.stickerImage0083,
            decoStickerImage = DecoStickerResources.decoStickerImage0083
        ),
        SpecificStickerConfig.DecoStickerConfig(
            stickerId = "decosticker_0084",
            stickerImage = DecoStickerResources.stickerImage0084,
            decoStickerImage = DecoStickerResources.decoStickerImage0084
        )
    )

    /**
     * Queries LCS sticker images for lanviLio.id sorted by createdAt descending and wraps each one
     * in an LcsStickerConfig. coroutineScope waits for its async child, so the returned Deferred
     * is already complete and the caller's await returns at once; the suspension happens inside
     * this call. Reading lanviLio here throws if setLanviLio has not run.
     */
    private suspend fun createLcsStickerConfigsInCreatedTimeDescOrderAsync() = coroutineScope {
        async(AppDispatchers.io) {
            // toList gathers every emitted image into one list, which is produced only when the
            // source completes. The inner map keeps the descending createdAt order.
            imageRepository.getLcsStickerImages(lanviLio.id, "createdAt", Sort.DESCENDING)
                .toList()
                .map { stickerImageList ->
                    stickerImageList.map { stickerImage ->
                        SpecificStickerConfig.LcsStickerConfig(lcsStickerImage = stickerImage)
                    }
                }
                .onErrorResumeNext { throwable: Throwable ->
                    Timber.e(throwable, "Failed to load LCS sticker configs")
                    // A failed query is logged and becomes an empty list. Init then still adds the
                    // deco stickers and builds the recent list, just without any LCS stickers.
                    Single.just(emptyList())
                }.await()
        }
    }

    /**
     * Resolves a local preview file for each LCS config and attaches it as that sticker's image
     * source. The cache is cleared and the directory prepared once, before any per-config
     * coroutine starts. Each config gets its own coroutine on this ViewModel's scope, so it runs
     * on AppDispatchers.main under job rather than under init's coroutine, and one config's early
     * return does not affect the others.
     */
    private fun createLcsStickerPreviewImages(lcsStickerConfigs: List<SpecificStickerConfig.LcsStickerConfig>) {
        //Remove previous stored lcs files from cache
        stampFileManager.clearCache()
        // prepareDirectory follows clearCache so the directory exists again before getLocalPath
        // runs for any config.
        stampFileManager.prepareDirectory()

        lcsStickerConfigs.forEach { config ->
            launch {
                // A null path means there is no local file for this imageUrl. That config keeps
                // its current imageSource and no id is emitted for it.
                val previewImageFilePath = stampFileManager.getLocalPath(config.lcsStickerImage.imageUrl) ?: return@launch
                val previewImageFile = File(previewImageFilePath)
                val imageSource = ImageSource.create(Uri.fromFile(previewImageFile))
                // These configs are the same instances init passed to addStickers, so the image
                // source is set on objects already handed to the util.
                config.pesdkStickerConfigContainer.imageStickerItem.imageSource = imageSource
                // One emission per config whose preview was attached, letting subscribers react to
                // each sticker whose image is now set.
                newStickerRelay.onNext(config.stickerId)
            }
        }
    }

    /**
     * Handles a first use: once createUsage completes, a new recent entry for the sticker's config
     * goes to index 0. Example: recent [A, B] with D used for the first time becomes [D, A, B]. An
     * id missing from stickerConfigMap, including any call made before init has filled it, is
     * written to the repository but adds nothing to the list and emits nothing.
     */
    private fun createNewCustomStickerUsage(stickerId: String) {
        launch(AppDispatchers.io) {
            try {
                // Awaited before the list is touched, so a failed write leaves the recent list
                // unchanged and is only logged.
                customStickerUsageRepository.createUsage(stickerId).await()

                mutex.withLock {
                    stickerConfigMap[stickerId]?.let {
                        val config = RecentStickerConfig(recentSpecificStickerConfig = it)
                        recentStickerConfigs.add(0, config)
                        // Publishes the new list to the RECENT_STICKER category; the trailing
                        // lambda then emits this stickerId on usedStickerRelay.
                        pesdkStickerUtil.updateCategory(StickerConfigCategory.RECENT_STICKER, recentStickerConfigs) {
                            usedStickerRelay.onNext(stickerId)
                        }
                    }
                }
            } catch (e: CancellationException) {

            } catch (e: Exception) {
                // Same split as the other usage path: cancellation is swallowed by the catch
                // above, and other errors are logged at debug level.
                Timber.d("Error during updating sticker usage. Error: $e")
            }
        }
    }

    /**
     * Loads the stored usage records for this session and turns each into a RecentStickerConfig
     * using the matching entry in stickerConfigs. Usages whose stickerId has no config are dropped
     * by mapNotNull. Example: usages for "decosticker_0003" and for an id absent from the map give
     * a one-element list. The result keeps the order in which the repository emits usages, since
     * no sort is applied here, and the returned Deferred is already complete.
     */
    private suspend fun createRecentStickerConfigsAsync(stickerConfigs: HashMap<String, SpecificStickerConfig>) = coroutineScope {
        async(AppDispatchers.io) {
            // Keeps a usage when it has a stickerImageObject whose groupId equals lanviLio.id, or
            // when its customStickerType equals the DecoSticker ordinal. The groups make the OR
            // apply between those two whole conditions. The type is compared by ordinal, so
            // reordering the CustomStickerType enum would change which stored rows match.
            customStickerUsageRepository.getAllCustomStickerUsages(query = {
                beginGroup()
                isNotNull("stickerImageObject")
                equalTo("stickerImageObject.groupId", lanviLio.id)
                endGroup()
                or()
                beginGroup()
                equalTo(CustomStickerUsage::customStickerType.name, CustomStickerUsage.CustomStickerType.DecoSticker.ordinal)
                endGroup()
            }).toList()
                .map { customStickerUsageList ->
                    customStickerUsageList.mapNotNull { usage ->
                        stickerConfigs[usage.stickerId]?.let { RecentStickerConfig(recentSpecificStickerConfig = it) }
                    }
                }
                .onErrorResumeNext { throwable: Throwable ->
                    Timber.e(throwable, "Failed to load user's sticker usage")
                    // On error the recent list comes back empty instead of failing init, and the
                    // failure is logged.
                    Single.just(emptyList())
                }.await()
        }
    }

    /**
     * Call this before initPesdkStickerSettings; see lanviLio.
     */
    fun setLanviLio(lanviLio: LanviLio) {
        this.lanviLio = lanviLio
    }

    /**
     * Builds the full sticker state for stateHandler in the background and returns at once;
     * setLanviLio must run first. The steps go in order: build the deco configs, load the LCS
     * configs, then under the mutex fill stickerConfigMap, rebuild recentStickerConfigs and create
     * and fill a new PesdkStickerUtil. Preview images are resolved last, after the lock is
     * released. Calling it again replaces pesdkStickerUtil and rebuilds the recent list.
     */
    fun initPesdkStickerSettings(stateHandler: StateHandler) {
        // Runs on AppDispatchers.default as a child of job, so onCleared cancels an init that has
        // not finished.
        launch(AppDispatchers.default) {
            val newStickerConfigs = createDecoStickerConfigs()
            // Suspends here until the LCS query has finished or fallen back to an empty list.
            val newLcsStickerConfigs = createLcsStickerConfigsInCreatedTimeDescOrderAsync().await()

            // The lock covers map filling, the recent-list rebuild and util creation as one step.
            // A usage update that arrives meanwhile waits, then sees a complete map, list and
            // pesdkStickerUtil.
            mutex.withLock {
                newStickerConfigs.forEach {
                    stickerConfigMap[it.stickerId] = it
                }
                newLcsStickerConfigs.forEach {
                    stickerConfigMap[it.stickerId] = it
                }

                // Cleared before rebuilding so a second init does not append usages on top of the
                // previous list.
                recentStickerConfigs.clear()

                // Must follow the map filling because usages are matched against the map. The
                // query runs on AppDispatchers.io while this coroutine still holds the lock, so no
                // other coroutine can change stickerConfigMap while it is read.
                createRecentStickerConfigsAsync(stickerConfigMap).await().forEach {
                    recentStickerConfigs.add(it)
                }

                // Assigned only after the recent list is ready and while the lock is held, so the
                // usage paths never find this field set before its category has been filled.
                pesdkStickerUtil = PesdkStickerUtil(stateHandler).apply {
                    // reset is called before any stickers are added. Deco stickers are then added
                    // before LCS ones, and the RECENT_STICKER category gets the rebuilt list
                    // without a callback, so nothing is emitted on usedStickerRelay during init.
                    reset()
                    addStickers(newStickerConfigs)
                    addStickers(newLcsStickerConfigs)
                    updateCategory(StickerConfigCategory.RECENT_STICKER, recentStickerConfigs)
                }
            }
            // Runs outside the lock because preview work changes only the LCS config objects and
            // the file cache, not the fields the mutex guards.
            createLcsStickerPreviewImages(newLcsStickerConfigs)
        }
    }

    /**
     * Records one use of stickerId. hasUsage is checked on the caller's thread and picks the path:
     * an existing record moves the sticker to the front of the recent list, and a missing one
     * creates a record and prepends a new entry. Both paths return immediately and finish on
     * AppDispatchers.io.
     */
    fun updateStickerUsage(stickerId: String) {
        if (customStickerUsageRepository.hasUsage(stickerId)) {
            updateExistingCustomStickerUsage(stickerId)
        } else {
            createNewCustomStickerUsage(stickerId)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any init, preview or usage coroutine still running, and the usage paths swallow
        // the resulting CancellationException. A coroutine launched on this scope afterwards is
        // cancelled at once, because its parent job is already cancelled.
        job.cancel()
    }
}
