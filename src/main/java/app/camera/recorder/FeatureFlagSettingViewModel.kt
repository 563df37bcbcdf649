/*
 * Loads feature flags from the store once, when the view model is created, into a Compose snapshot
 * list and exposes that list through a UI state flow. It then writes single flag changes back to
 * the store and mirrors each change in the list. Set values only after Success is emitted, because
 * the list is empty until then.
 */
package app.camera.recorder

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.linecorp.caldanor.model.FeatureFlagItem

import app.caldanor.repository.FeatureFlagStore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FeatureFlagSettingViewModel(private val featureFlagRepository: FeatureFlagStore) : ViewModel() {
    private val featureFlags = mutableStateListOf<FeatureFlagItem>()

    sealed interface UiState {
        object Idle : UiState
        data class Success(val settingItemStateList: SnapshotStateList<FeatureFlagItem>) : UiState
    }

    private val mutableUiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiStateFlow: StateFlow<UiState> = mutableUiState.asStateFlow()

    init {
        viewModelScope.launch {
            featureFlags.addAll(featureFlagRepository.getFeatureFlags())
            // Success wraps the live list, not a copy, so later replacements reach observers
            // without a new state being emitted.
            mutableUiState.value = UiState.Success(featureFlags)
        }
    }

    private fun replaceFeatureFlagValue(name: String, value: Boolean) {
        val index = featureFlags.indexOfFirst { it.name == name }
        // Swapping in a copy makes the snapshot list record a change that readers observe.
        featureFlags[index] = featureFlags[index].copy(value = value)
    }

    fun setFeatureFlagValue(name: String, value: Boolean) {
        viewModelScope.launch {
            // The list is updated only after the store write returns, so a throwing write leaves
            // the list as it was.
            featureFlagRepository.setFeatureFlag(name, value)
            replaceFeatureFlagValue(name, value)
        }
    }
}
