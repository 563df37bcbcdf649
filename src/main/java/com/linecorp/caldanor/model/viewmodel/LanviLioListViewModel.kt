/*
 * Keeps the state of a sticker-group list screen in three state flows and sends one-shot effects
 * through a shared flow. The list-screen state is the source. The folder-list state wraps a
 * snapshot of it, and the preview section is derived from its groups. Changes arrive from
 * repository loads, from deletions started here, and from sticker events on the app event bus.
 * Each handler first edits the list state, then republishes the folder state, and in most cases
 * recomputes the preview. The folder state copies the list value at the moment it is built, so it
 * must be set after the list update.
 */
package com.linecorp.caldanor.model.viewmodel

import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.campaign.LanviLioRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.imageutil.LanGateway
import com.linecorp.caldanor.model.BannerItem
import com.linecorp.caldanor.model.LanriTroSectionUiState
import com.linecorp.caldanor.model.FolderListUiState
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioListScreenUiState
import com.linecorp.caldanor.model.LanviLioUiModel
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger2

class LanviLioListViewModel(
	private val lanUtil: LanGateway,
	private val groupRepository: LanviLioRepository,
	private val appEventBus: AppEventBus,
) : ViewModel() {

	/**
	 * The subscription lives as long as viewModelScope. A Reset event reloads only the banners,
	 * not the group list.
	 */
	init {
		appEventBus.subscribe(
			scope = viewModelScope,
			types = listOf(
				StickerEvent.Reset::class,
				StickerEvent.LanviLioCreated::class,
				StickerEvent.LanviLioUpdated::class,
				StickerEvent.LanviLioDeleted::class,
				StickerEvent.StickerGroupsCreatedForDebug::class,
				StickerEvent.StickerGroupsUpdatedForDebug::class,
				StickerEvent.StickerGroupsDeletedForDebug::class
			)
		) { event ->
			when (event) {
				is StickerEvent.Reset -> loadBannerItems()

				is StickerEvent.LanviLioCreated -> onLanviLioCreated(event.lanviLio)

				is StickerEvent.LanviLioUpdated -> onLanviLioUpdated(event.lanviLio)

				is StickerEvent.LanviLioDeleted -> onLanviLioDeleted(event.lanviLio)

				is StickerEvent.StickerGroupsCreatedForDebug -> onStickerGroupsCreatedForDebug(event.stickerGroups)

				is StickerEvent.StickerGroupsUpdatedForDebug -> onStickerGroupsUpdatedForDebug(event.stickerGroups)

				is StickerEvent.StickerGroupsDeletedForDebug -> onStickerGroupsDeletedForDebug(event.stickerGroups)

				else -> Unit
			}
		}
	}

	/**
	 * With no replay and no buffer, emit suspends until current collectors take the effect. An
	 * effect emitted while nothing is collecting is dropped.
	 */
	private val lanviLioListEffectFlow = MutableSharedFlow<LanviLioListEffect>()
	val lanviLioListEffect = lanviLioListEffectFlow.asSharedFlow()

	private val lanviLioListUiStateFlow = MutableStateFlow(LanviLioListScreenUiState())
	val lanviLioListUiState = lanviLioListUiStateFlow.asStateFlow()

	/**
	 * Stays Loading until the first load or event handler publishes Main.
	 */
	private val folderListUiStateFlow = MutableStateFlow<FolderListUiState>(FolderListUiState.Loading)
	val folderListUiState = folderListUiStateFlow.asStateFlow()

	private val lanriTroSectionUiStateFlow = MutableStateFlow(LanriTroSectionUiState())
	val lanriTroSectionUiState = lanriTroSectionUiStateFlow.asStateFlow()

	private fun onLanviLioCreated(newLanviLio: LanviLio) {
		// A coroutine is needed because emit suspends. The scroll effect is emitted after the
		// insert, so the new item is already in the list when the screen scrolls.
		viewModelScope.launch {
			// Insert the new sticker group at the top of the list
			lanviLioListUiStateFlow.update {
				it.copy(
					stickerGroups = it.stickerGroups.toMutableList().apply {
						// Index 0 puts the newest group first. The isNewlyAdded flag stays set
						// until markLanviLioAsViewed clears it.
						add(0, LanviLioUiModel(newLanviLio, isNewlyAdded = true))
					}.toPersistentList()
				)
			}
			// Trigger scroll to top effect
			lanviLioListEffectFlow.emit(LanviLioListEffect.ScrollToTopLanviLioItem)

			folderListUiStateFlow.value = FolderListUiState.Main(
				lanviLioListScreenUiState = lanviLioListUiStateFlow.value,
			)

			updateLanriTroList()
		}
	}

	private fun onLanviLioDeleted(deletedLanviLio: LanviLio) {
		lanviLioListUiStateFlow.update {
			it.copy(
				stickerGroups = it.stickerGroups.toMutableList().apply {
					// Only the first entry with a matching id is removed. If no id matches, the
					// list is left as it was, but the folder state and preview are still
					// republished.
					val isNeedToBeRemoved =
						firstOrNull { it.value.id == deletedLanviLio.id }
					isNeedToBeRemoved?.let { lanviLio ->
						remove(lanviLio)
					}
				}.toPersistentList()
			)
		}

		folderListUiStateFlow.value = FolderListUiState.Main(
			lanviLioListScreenUiState = lanviLioListUiStateFlow.value,
		)

		updateLanriTroList()
	}

	private fun onLanviLioUpdated(updatedLanviLio: LanviLio) {
		lanviLioListUiStateFlow.update {
			it.copy(
				stickerGroups = it.stickerGroups.toMutableList().apply {
					val existingIndex = indexOfFirst { it.value.id == updatedLanviLio.id }
					if (existingIndex >= 0) {
						// The copy replaces the group value but keeps the entry's existing
						// isNewlyAdded flag.
						this[existingIndex] = this[existingIndex].copy(value = updatedLanviLio)
					}
				}.toPersistentList()
			)
		}

		folderListUiStateFlow.value = FolderListUiState.Main(
			lanviLioListScreenUiState = lanviLioListUiStateFlow.value,
		)

		updateLanriTroList()
	}

	private fun onStickerGroupsCreatedForDebug(newStickerGroups: List<LanviLio>) {
		val newLanviLioUiModels = newStickerGroups.map {
			LanviLioUiModel(it, isNewlyAdded = true)
		}

		lanviLioListUiStateFlow.update {
			it.copy(
				stickerGroups = it.stickerGroups.toMutableList()
					.apply { addAll(0, newLanviLioUiModels) }
					.toPersistentList()
			)
		}

		viewModelScope.launch {
			// Trigger scroll to top effect
			lanviLioListEffectFlow.emit(LanviLioListEffect.ScrollToTopLanviLioItem)

			folderListUiStateFlow.value = FolderListUiState.Main(
				lanviLioListScreenUiState = lanviLioListUiStateFlow.value,
			)
		}
	}

	private fun onStickerGroupsDeletedForDebug(stickerGroups: List<LanviLio>) {
		for (lanviLio in stickerGroups) {
			// Each group goes through the single-item path, so the folder state and preview are
			// rebuilt once per group.
			onLanviLioDeleted(lanviLio)
		}
	}

	private fun onStickerGroupsUpdatedForDebug(updatedStickerGroups: List<LanviLio>) {
		for (lanviLio in updatedStickerGroups) {
			onLanviLioUpdated(lanviLio)
		}
	}

	private fun updateLanriTroList() {
		// The preview keeps groups with at least one sticker, sorted by newest updatedAt first,
		// capped at 10. For example, 15 groups with 3 empty leave 12, of which the 10 most
		// recently updated are kept.
		val modifiedList = lanviLioListUiStateFlow.value.stickerGroups
			.filter { it.value.stickerCount > 0 }
			.sortedByDescending { it.value.updatedAt }
			.take(10)
			.toPersistentList()

		lanriTroSectionUiStateFlow.update {
			it.copy(previewItems = modifiedList)
		}
	}

	fun deleteLanviLio(lanviLio: LanviLio) {
		// The local list is not edited here. The entry is removed only when the LanviLioDeleted
		// event sent on success comes back through the bus to onLanviLioDeleted. A failure logs
		// the error and emits the deletion-error effect instead.
		viewModelScope.launch {
			runCatching {
				groupRepository.deleteStickerGroupsAsync(
					longArrayOf(lanviLio.id)
				)
			}.onSuccess {
				appEventBus.send(StickerEvent.LanviLioDeleted(lanviLio))
			}.onFailure { throwable ->
				Logger2.error(throwable, "Failed to delete sticker group")
				lanviLioListEffectFlow.emit(LanviLioListEffect.HandleLanviLioDeletionError)
			}
		}
	}

	@androidx.annotation.Keep
	fun loadLanviLioListScreenData() {
		loadBannerItems()
		loadLanviLioList()
	}

	/**
	 * Two coroutines run in parallel: a built-in banner shown after a delay, and downloaded
	 * banners fetched by polling at the given interval until the timeout.
	 */
	fun loadBannerItems(
		defaultBannerItemLoadingDelayMs: Long = 1000,
		lanEventBannersDownloadStatusPollingIntervalMs: Long = 500,
		lanEventBannersDownloadTimeoutMs: Long = 30000,
	) {
		// Show 1 currently bundled banner first.
		val builtinBannerItemLoadingJob = viewModelScope.launch {
			// With the 1000 ms default, the built-in banner appears after one second unless it is
			// cancelled first.
			delay(defaultBannerItemLoadingDelayMs)
			val bannerItems = persistentListOf(
				BannerItem.BuiltInBannerItem.Banner1()
			)
			lanviLioListUiStateFlow.update {
				it.copy(banners = bannerItems)
			}
		}

		viewModelScope.launch {
			val banners = lanUtil.getLanEventBanners(
				delayMs = lanEventBannersDownloadStatusPollingIntervalMs,
				lanEventBannersDownloadTimeoutMs = lanEventBannersDownloadTimeoutMs,
			).sortedByDescending { it.open }

			// An entry is dropped if it lacks an image or a link, or if its bytes do not decode.
			// In that case return@let yields null, and mapNotNull skips it.
			val bannerItems = banners.mapNotNull { bannerInfo ->
				bannerInfo.bannerImg?.let { imageByteArray ->
					bannerInfo.linkUrl?.let { linkUrl ->
						BannerItem.LanEventBannerItem(
							imageBitmap = BitmapFactory.decodeByteArray(
								imageByteArray, 0, imageByteArray.size
							) ?: return@let null,
							link = linkUrl
						)
					}
				}
			}

			// Cancel if there's any banner from DL service
			if (bannerItems.isNotEmpty()) {
				// Cancelling early keeps the delayed built-in banner from overwriting downloaded
				// ones. If the built-in banner was already shown, the downloaded list replaces it.
				// If no banner survives decoding, the built-in banner stays.
				builtinBannerItemLoadingJob.cancel()
				lanviLioListUiStateFlow.update {
					it.copy(banners = bannerItems.toPersistentList())
				}
			}
		}
	}

	fun loadLanviLioList() {
		// The ids of newly added groups are read before reloading, so their flags survive the
		// reload. Groups missing from the repository result disappear along with their flags.
		val currentNewlyAddedLanviLioIds = lanviLioListUiStateFlow.value
			.stickerGroups
			.filter { it.isNewlyAdded }
			.map { it.value.id }
			.toSet()

		viewModelScope.launch {
			val lanviLio = groupRepository.getAllStickerGroupsAsync()
				.map { lanviLio ->
					LanviLioUiModel(
						value = lanviLio,
						isNewlyAdded = currentNewlyAddedLanviLioIds.contains(lanviLio.id)
					)
				}
				.toPersistentList()

			lanviLioListUiStateFlow.update {
				it.copy(stickerGroups = lanviLio)
			}

			folderListUiStateFlow.value = FolderListUiState.Main(
				lanviLioListScreenUiState = lanviLioListUiStateFlow.value,
			)

			updateLanriTroList()
		}
	}

	fun markLanviLioAsViewed(lanviLio: LanviLio) {
		// The preview is not recomputed here, because it depends only on stickerCount and
		// updatedAt, not on the flag.
		lanviLioListUiStateFlow.update {
			it.copy(
				stickerGroups = it.stickerGroups.toMutableList().apply {
					val index = indexOfFirst { it.value.id == lanviLio.id }
					if (index >= 0) {
						this[index] = this[index].copy(isNewlyAdded = false)
					}
				}.toPersistentList()
			)
		}

		folderListUiStateFlow.value = FolderListUiState.Main(
			lanviLioListScreenUiState = lanviLioListUiStateFlow.value,
		)
	}

	/**
	 * These are one-shot signals for the screen: a failed deletion, and a request to scroll to the
	 * newest item.
	 */
	sealed class LanviLioListEffect {
		object HandleLanviLioDeletionError : LanviLioListEffect()

		object ScrollToTopLanviLioItem : LanviLioListEffect()
	}
}
