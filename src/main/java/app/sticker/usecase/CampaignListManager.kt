/*
 * Serves the list of campaigns a user can join right now, and can sync the local database with the
 * remote service first. Each load or refresh call sends a numbered request into a subject. The
 * init pipeline handles these requests one at a time: it syncs if the refresh flag is set, queries
 * the local repository, filters by the current time, and publishes a Result that the waiting
 * caller takes. A sync also unlinks sticker groups from campaigns that are no longer open, posts
 * an update event for each, and starts frame image downloads in the background.
 */
package app.sticker.usecase

import app.campaign.CampaignRepository
import app.campaign.LanviLioRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.sticker.tempfile.CampaignFrameStore
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.caldanor.realm.`object`.CampaignObject
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.atomic.AtomicInteger
import logging.Logger2

class CampaignListManager(
    private val caldaNorService: CaldaNorService,
    val campaignRepository: CampaignRepository,
    val groupRepository: LanviLioRepository,
    val campaignFileManager: CampaignFrameStore,
    private val appEventBus: AppEventBus
) {

    /**
     * Syncs run through this syncer are given mergeFrameImagePath as the update merger and
     * removeCachedFrameImage as the deletion hook.
     */
    private val campaignCache: ItemSyncer<CampaignObject, Campaign, CampaignRepository> = ItemSyncer(
        caldaNorService.getCampaigns(),
        campaignRepository
    ).apply {
        updateMerger = ::mergeFrameImagePath
        onDeleted = ::removeCachedFrameImage
    }

    /**
     * Wrapping errors as values lets a failed request travel through resultSubject as an ordinary
     * item, so the subject is never terminated.
     */
    sealed class Result<out T> {
        class Success<T>(val value: T) : Result<T>()
        class Failure<T>(val error: Throwable) : Result<T>()
    }

    /**
     * Starts true so the first request syncs with the remote. It is cleared when a sync starts
     * and set again if that sync fails, so after a failed sync the next load tries again.
     */
    private var isRefreshing: Boolean = true

    /**
     * getAndIncrement hands out 1, 2, 3 and so on; the ids appear only in log lines.
     */
    private val requestCounter = AtomicInteger(1)

    /**
     * Neither subject replays, so a subscriber sees only items emitted after it subscribed.
     */
    private val requestIdSubject = PublishSubject.create<Int>()
    private val resultSubject = PublishSubject.create<Result<List<Campaign>>>()

    private fun mergeFrameImagePath(
        before: Campaign,
        after: Campaign
    ): Campaign {
        // When the frame URL changes, the cached path is cleared, so downloadFrameImages picks the
        // campaign up again and fetches the new frame.
        if (before.frameImageUrl != after.frameImageUrl) {
            after.cachedFrameImagePath = null
        }
        return after
    }

    private fun removeCachedFrameImage(deletedCampaign: Campaign) {
        campaignFileManager.deleteCampaign(deletedCampaign.id)
    }

    init {
        // concatMap handles one request at a time, so two syncs never overlap and each request
        // reads isRefreshing only after the previous one has finished.
        requestIdSubject.concatMap { requestId ->
            (if (isRefreshing) {
                // The flag is cleared before the sync starts, so requests queued behind this one
                // read the local data without syncing again.
                isRefreshing = false
                Logger2.info("start refreshing campaign list. requestId($requestId)")
                fetchAndSyncCampaigns().ignoreElement()
                    .doOnError { isRefreshing = true }
            } else {
                Logger2.info("start getting campaign list. requestId($requestId)")
                Completable.complete()
            })
                .andThen(
                    campaignRepository.queryAsList { /* Fetch all the campaigns which is stored on the local DB */ }
                        .subscribeOn(AndroidSchedulers.mainThread())
                )
                .map { campaignList -> // get participatable Campaign
                    val nowIso8601 = Iso8601DateTime.now

                    campaignList.filter { it.isParticipatableToUser(nowIso8601) }
                }
                .toObservable() // convert to Observable
                .map<Result<List<Campaign>>> { Result.Success(it) }
                .onErrorReturn {
                    Logger2.error(it, "Error occurred while refreshing/getting the campaign list")
                    Result.Failure(it)
                }
                .doOnNext {
                    Logger2.info("finish requesting campaign list. requestId($requestId)")
                }
        }.subscribe {
            resultSubject.onNext(it)
        }
    }

    private fun fetchCampaigns(withRefresh: Boolean): Single<List<Campaign>> {
        // The request is sent only when the caller subscribes, and each subscription sends a new
        // request.
        return resultSubject.doOnSubscribe {
            val requestId = requestCounter.getAndIncrement()
            Logger2.info("request campaign list. requestId($requestId)")
            // This only ever sets the flag to true, so a load never cancels a refresh that is
            // still pending.
            if (withRefresh) isRefreshing = withRefresh
            requestIdSubject.onNext(requestId)
        }
            .concatMap { result ->
                when (result) {
                    is Result.Success -> Observable.just(result.value)
                    is Result.Failure -> Observable.error(result.error)
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .firstOrError()
    }

    /**
     * Campaigns with no frame URL, or with a cached path already, are skipped. The passed objects
     * are changed in place, and each new path is written to the repository on the main thread
     * before the campaign is emitted.
     */
    fun downloadFrameImages(campaignList: List<Campaign>): Observable<Campaign> {
        return Observable.fromIterable(campaignList)
            .subscribeOn(Schedulers.io())
            .filter { it.frameImageUrl != null && it.cachedFrameImagePath == null }
            .map { it.apply { cachedFrameImagePath = campaignFileManager.downloadFrame(it) } } // download!! & get the frame image path
            .flatMap { campaignWithCachedFrameImage ->
                // for sync
                campaignRepository.updateById(campaignWithCachedFrameImage.id) { toBeUpdated, _ ->
                    toBeUpdated.cachedFrameImagePath = campaignWithCachedFrameImage.cachedFrameImagePath
                }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .andThen(Observable.just(campaignWithCachedFrameImage))
            }
    }

    fun loadCampaigns(): Single<List<Campaign>> {
        return fetchCampaigns(false)
    }

    fun refreshCampaigns(): Single<List<Campaign>> {
        return fetchCampaigns(true)
    }

    /**
     * Returns the campaigns that are open to the user after the sync, once any links to closed
     * campaigns have been removed from sticker groups.
     */
    fun fetchAndSyncCampaigns(): Single<List<Campaign>> {
        return campaignCache.syncWithRemote()
            .map { latestLocalCampaignList ->
                val nowIso8601 = Iso8601DateTime.now

                // For example, 5 synced campaigns with 3 open give 3 to return and 2 to check
                // against sticker groups.
                val (participatableCampaign, invalidCampaign) =
                    latestLocalCampaignList.partition { it.isParticipatableToUser(nowIso8601) }
                Pair(participatableCampaign, invalidCampaign)
            }.flatMap { (participatableCampaign, invalidCampaign) ->
                if (invalidCampaign.isEmpty()) {
                    Single.just(participatableCampaign)
                } else {
                    // check if there is expired campaigns which is attached to the local sticker group
                    // if there is, update the sticker group to be not associated with the campaign
                    groupRepository.getAllStickerGroups {
                        // Selects the sticker groups whose participatingCampaign.apiId matches any
                        // closed campaign's id.
                        `in`("participatingCampaign.apiId", invalidCampaign.map { it.id }.toTypedArray())
                    }
                        .flatMapCompletable { lanviLioHavingExpiredCampaign ->
                            groupRepository.updateLanviLio(lanviLioHavingExpiredCampaign.id) { _, lanviLioObject ->
                                lanviLioObject.participatingCampaign = null
                            }
                                .andThen(groupRepository.getLanviLio(lanviLioHavingExpiredCampaign.id))
                                .doAfterSuccess {
                                    // The event carries the group as it is re-read after the
                                    // update, so listeners see participatingCampaign already
                                    // cleared.
                                    appEventBus.send(StickerEvent.LanviLioUpdated(it))
                                }
                                .ignoreElement()
                        }.toSingleDefault(participatableCampaign)
                }
            }.doOnSuccess { participatableCampaignList ->
                downloadFrameImages(participatableCampaignList)
                    .onErrorResumeNext { err: Throwable ->
                        Logger2.error(err, "Error occurred while downloading campaign frame image.")
                        Observable.empty()
                    }
                    .subscribe {
                        Logger2.info("Completed downloading campaign frame image. id(${it.id}) cachedFrameImagePath(${it.cachedFrameImagePath})")
                    }
            }
            .doOnSuccess {
                Logger2.info("Completed refreshing campaign list.")
            }
            .doOnError { Logger2.error(it, "Error occurred while refreshing campaign list.") }
    }
}
