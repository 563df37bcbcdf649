/*
 * Holds the state for a package detail screen that can step through a list of packages.
 * loadObdeNexPackageDetail fetches the full id list, finds the requested id in it and then loads
 * that package's detail. Next, previous and retry work from the same index, and each of them calls
 * loadPackage. The state is shared between mutableUiState and packageIds. Every load cancels the
 * previous loadJob before launching a new one. loadObdeNexPackageDetail must run first, because
 * until then packageIds is empty and navigation returns null.
 */
package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.ObdeNexPackageDetail
import dratador.ObdeNexPackageRepository
import dratador.GetObdeNexPackageResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ObdeNexPackageDetailViewModel(
    private val obdeNexPackageRepository: ObdeNexPackageRepository
) : ViewModel() {
    data class PackageNavigation(
        val sourcePackageId: Long,
        val destinationPackageId: Long
    )

    data class UiState(
        val displayedObdeNexPackage: ObdeNexPackageDetail? = null,
        val targetPackageIndex: Int = 0,
        val totalPackageCount: Int = 0,
        val isLoading: Boolean = true,
        val hasPackageDetailError: Boolean = false
    )

    /**
     * Starts with isLoading true and no package, so the first frame shows loading.
     */
    private val mutableUiState = MutableStateFlow(UiState())
    private var loadJob: Job? = null
    /**
     * The ordered ids that navigation walks through, indexed by UiState.targetPackageIndex.
     */
    private var packageIds: List<Long> = emptyList()

    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()
    /**
     * Null while packageIds is empty or the index falls outside it.
     */
    val currentPackageId: Long?
        get() = packageIds.getOrNull(mutableUiState.value.targetPackageIndex)

    override fun onCleared() {
        loadJob?.cancel()
        super.onCleared()
    }

    fun loadObdeNexPackageDetail(
        id: Long
    ) {
        loadJob?.cancel()
        // Seeding the list with the requested id means currentPackageId and retry already resolve
        // to it (index 0) before the list fetch finishes.
        packageIds = listOf(id)
        mutableUiState.value = UiState()
        loadJob = viewModelScope.launch {
            // The requested id is put first when the loaded list does not contain it.
            packageIds = obdeNexPackageRepository.getObdeNexPackages()
                .getOrNull()
                .orEmpty()
                .map { it.id.toLong() }
                .let { loadedIds -> if (id in loadedIds) loadedIds else listOf(id) + loadedIds }

            // After the let, id is always present, so this is never -1. For example, loaded [5, 7,
            // 9] with id 7 gives 1, and id 3 gives [3, 5, 7, 9] and 0.
            val targetPackageIndex = packageIds.indexOf(id)
            mutableUiState.value = mutableUiState.value.copy(
                targetPackageIndex = targetPackageIndex,
                totalPackageCount = packageIds.size
            )
            loadPackage(id = id, targetPackageIndex = targetPackageIndex)
        }
    }

    fun showNextPackage() = loadAdjacentPackage(1)

    fun showPreviousPackage() = loadAdjacentPackage(-1)

    fun retryLoadPackage(): Long? {
        val uiState = mutableUiState.value
        // Returns null without launching anything when the index has no id.
        val packageId = packageIds.getOrNull(uiState.targetPackageIndex) ?: return null
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Copies the snapshot taken before launch, so the displayed package stays visible
            // while it reloads.
            mutableUiState.value = uiState.copy(
                isLoading = true,
                hasPackageDetailError = false
            )
            loadPackage(
                id = packageId,
                targetPackageIndex = uiState.targetPackageIndex
            )
        }
        return packageId
    }

    private fun loadAdjacentPackage(direction: Int): PackageNavigation? {
        val uiState = mutableUiState.value
        // Navigation is ignored while a load is in progress.
        if (uiState.isLoading || packageIds.isEmpty()) return null
        val sourcePackageId = packageIds.getOrNull(uiState.targetPackageIndex) ?: return null
        // Wraps around at both ends of the package list.
        val targetPackageIndex = Math.floorMod(uiState.targetPackageIndex + direction, packageIds.size)
        val targetPackageId = packageIds[targetPackageIndex]
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The index moves before the detail arrives, so currentPackageId already points at the
            // target.
            mutableUiState.value = uiState.copy(
                targetPackageIndex = targetPackageIndex,
                isLoading = true,
                hasPackageDetailError = false
            )
            loadPackage(
                id = targetPackageId,
                targetPackageIndex = targetPackageIndex
            )
        }
        // Returned right away, before the destination's detail has loaded.
        return PackageNavigation(
            sourcePackageId = sourcePackageId,
            destinationPackageId = targetPackageId
        )
    }

    private suspend fun loadPackage(
        id: Long,
        targetPackageIndex: Int
    ) {
        when (val result = obdeNexPackageRepository.getObdeNexPackage(id)) {
            is GetObdeNexPackageResult.Success -> {
                // Builds a fresh state, and the total is read from packageIds as it is when the
                // load completes.
                mutableUiState.value = UiState(
                    displayedObdeNexPackage = result.obdeNexPackage,
                    targetPackageIndex = targetPackageIndex,
                    totalPackageCount = packageIds.size,
                    isLoading = false,
                    hasPackageDetailError = false
                )
            }

            is GetObdeNexPackageResult.NotFound -> {
                // Keeps the previously displayed package and the index that was already set, and
                // only raises the error flag.
                mutableUiState.value = mutableUiState.value.copy(
                    isLoading = false,
                    hasPackageDetailError = true
                )
            }
        }
    }
}
