/*
 * Loads the user's author names per language, lets the screen add, edit and remove entries, and
 * saves them back to the server. Loading runs on the IO dispatcher: it fetches languages first,
 * then author names, pairs each name with its language's display name, and publishes a Main state
 * through a StateFlow, while failures go out once through a separate effect SharedFlow. The
 * in-memory authorNameWithLanguageList is the shared working copy; each edit replaces it with a
 * changed copy and rebuilds Main from it plus the cached languages and editability fields. Saving
 * uses POST or PUT depending on whether names existed at load, then reloads; server validation
 * messages are written back into the matching entries.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.ApiException
import app.network.isValidationError
import app.network.toErrorResponse
import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.EditAuthorNameUiState
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.network.response.ErrorResponse
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.CaldaNorService
import app.camera.FeatureFlags
import app.lifecycle.GeneralDataManager
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.sticker.api.FusionApiException
import app.sticker.api.StickerPackageService
import app.sticker.api.toErrorResponse
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.rx3.await
import app.imageutil.WithLanguageName
import logging.Logger2

class EditAuthorNameViewModel(
    private val generalDataManager: GeneralDataManager,
    private val caldaNorService: CaldaNorService,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val appEventBus: AppEventBus,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Starts as Loading; it moves to Main or Error only when loadAuthorsAndLanguages finishes, and
     * goes back to Loading on each reload.
     */
    private val _editAuthorUiStateFlow = MutableStateFlow<EditAuthorNameUiState>(EditAuthorNameUiState.Loading)
    val editAuthorUiStateFlow = _editAuthorUiStateFlow.asStateFlow()

    /**
     * Set by each load to whether the server returned any names, and read by
     * saveAuthorNameToServer to choose PUT (true) or POST (false).
     */
    private var isAuthorNameListRegistered = false

    // True when the suspendable service is backed by the fusion API client.
    private val isUsingFusionApiClient = suspendableCaldaNorService is StickerPackageService

    /**
     * Never changed in place by callers; every update builds a modified copy and reassigns it,
     * then turns it into a persistent list for the UI state.
     */
    private var authorNameWithLanguageList = mutableListOf<WithLanguageName<AuthorName>>()
    private var availableLanguageList = listOf<Language>()

    /**
     * Both values come from the last successful load and are copied unchanged into every Main
     * state built afterwards.
     */
    private var canAllAuthorNamesBeEdited = false
    private var nonEditableReason: String? = null

    /**
     * Kept so updateAuthor can wait for the current load before editing the list.
     */
    private var loadAuthorsAndLanguagesJob: Job? = null

    /**
     * One-shot events for the screen, sent separately from the state so an error is not shown
     * again on re-collection.
     */
    sealed class Effect {
        data class HandleApiError(val error: Throwable) : Effect()
    }

    /**
     * Created with no replay, so an effect emitted while nothing collects is not delivered later.
     */
    private val _effectFlow = MutableSharedFlow<Effect>()
    val effectFlow = _effectFlow.asSharedFlow()

    init {
        loadAuthorsAndLanguages()
    }

    /**
     * Only a Main state is changed; while the state is Loading or Error the call does nothing.
     */
    private fun emitFullLoadingState(isFullLoading: Boolean) {
        (_editAuthorUiStateFlow.value as? EditAuthorNameUiState.Main)?.let { mainUiState ->
            _editAuthorUiStateFlow.value = mainUiState.copy(
                isFullLoading = isFullLoading
            )
        }
    }

    /**
     * Uses the suspendable service under the same rule as the post and put helpers; the other
     * service returns an Rx single that is awaited.
     */
    private suspend fun getAuthorNames(): List<AuthorName> {
        return if (shouldUseSuspendableCaldaNorService()) {
            suspendableCaldaNorService.getAuthorNames()
        } else {
            caldaNorService.getAuthorNames().await()
        }
    }

    /**
     * For example, with available languages en, ja and ko and entries for en and ja, this returns
     * only ko.
     */
    private fun getNotAddedLanguage(): List<Language> {
        val existingLanguageCodes = authorNameWithLanguageList.map { it.value.code }
        return availableLanguageList.filter { it.code !in existingLanguageCodes }
    }

    /**
     * Returns null when a validation response was found and applied, meaning nothing more is
     * reported; otherwise it returns the error to report, which is either the original exception
     * or any exception thrown while applying the response.
     */
    private suspend fun handleFusionSaveAuthorError(throwable: Throwable): Throwable? {
        return when (throwable) {
            is FusionApiException -> {
                runCatching {
                    val errorResponse = throwable.apiError.asUnprocessableError()?.toErrorResponse()
                    if (errorResponse != null) {
                        handleValidationError(errorResponse)
                    } else {
                        throwable
                    }
                }.fold(
                    onSuccess = { it },
                    onFailure = { it },
                )
            }

            else -> throwable
        }
    }

    /**
     * Returns null once the error response, if any, has been applied; only an exception thrown
     * while applying it is returned for reporting.
     */
    private fun handleLegacySaveAuthorError(throwable: ApiException): Throwable? {
        return runCatching {
            val apiException = throwable

            apiException.toErrorResponse()?.let(::updateValidationError)
            null
        }.fold(
            onSuccess = { it },
            onFailure = { it },
        )
    }

    /**
     * Runs on the IO dispatcher and sends an HandleApiError effect only when the chosen handler
     * leaves an error to report.
     */
    private suspend fun handleSaveAuthorError(throwable: Throwable) {
        withContext(ioDispatcher) {
            val error = when {
                // On the legacy client, only validation errors are handled in place; any other
                // failure is reported as it is.
                isUsingFusionApiClient.not() -> {
                    if (throwable.isValidationError()) {
                        handleLegacySaveAuthorError(throwable as ApiException)
                    } else {
                        throwable
                    }
                }

                else -> handleFusionSaveAuthorError(throwable)
            }
            if (error != null) {
                _effectFlow.emit(Effect.HandleApiError(error))
            }
        }
    }

    /**
     * Same contract as the legacy handler: null after the fields are updated, or the exception
     * thrown while updating them.
     */
    private fun handleValidationError(errorResponse: ErrorResponse): Throwable? {
        return runCatching {
            updateValidationError(errorResponse)
            null
        }.fold(
            onSuccess = { it },
            onFailure = { it },
        )
    }

    /**
     * POST is used when no author names were registered at load time.
     */
    private suspend fun postAuthorNameToServer(tobeSavedAuthorNameList: List<AuthorName>) {
        if (shouldUseSuspendableCaldaNorService()) {
            suspendableCaldaNorService.postAuthorNames(tobeSavedAuthorNameList)
        } else {
            caldaNorService.postAuthorNames(tobeSavedAuthorNameList).await()
        }
    }

    /**
     * PUT is used when the server already returned author names at load time.
     */
    private suspend fun putAuthorNameToServer(tobeSavedAuthorNameList: List<AuthorName>) {
        if (shouldUseSuspendableCaldaNorService()) {
            suspendableCaldaNorService.putAuthorNames(tobeSavedAuthorNameList)
        } else {
            caldaNorService.putAuthorNames(tobeSavedAuthorNameList).await()
        }
    }

    /**
     * The fusion client always forces the suspendable path; otherwise the feature flag decides.
     */
    private fun shouldUseSuspendableCaldaNorService(): Boolean {
        return isUsingFusionApiClient || FeatureFlags.suspendableCaldaNorEnabled
    }

    /**
     * Matches each error's field against language codes. For example, errors [ja: Too long] with
     * entries [en, ja] set errorText on index 1 only; en keeps its previous errorText. If a field
     * repeats, associate keeps the last message.
     */
    private fun updateValidationError(errorResponse: ErrorResponse) {
        val errorMap = errorResponse.errors.associate { error ->
            error.field to error.message
        }
        // Pairs each matching index with the updated entry so the copy below can replace just
        // those positions.
        val withErrorTextList = authorNameWithLanguageList
            .mapIndexedNotNull { index, authorNameWithLanguageName ->
                val errorText = errorMap[authorNameWithLanguageName.value.code]
                errorText?.let { index to authorNameWithLanguageName.copy(errorText = it) }
            }
            .toMap()
        authorNameWithLanguageList = authorNameWithLanguageList.toMutableList().apply {
            withErrorTextList.forEach { (index, withErrorText) ->
                set(index, withErrorText)
            }
        }
        // Forces edit mode so the user sees the messages on the fields they were editing.
        _editAuthorUiStateFlow.value = EditAuthorNameUiState.Main(
            authorNameWithLanguageList = authorNameWithLanguageList.toPersistentList(),
            yetAddedLanguageList = getNotAddedLanguage(),
            isEditMode = true,
            canAllAuthorNamesBeEdited = canAllAuthorNamesBeEdited,
            nonEditableReason = nonEditableReason,
        )
    }

    /**
     * The new entry is marked editable, and getNotAddedLanguage then drops its language from the
     * offered list.
     */
    fun addNewAuthorWithLanguage(language: Language) {
        viewModelScope.launch {
            authorNameWithLanguageList = authorNameWithLanguageList.toMutableList().apply {
                add(
                    WithLanguageName(
                        value = AuthorName(code = language.code, canEdit = true),
                        languageName = language.name
                    )
                )
            }
            // Unlike the other updates, isEditMode is not passed here, so Main's
            // default is used.
            _editAuthorUiStateFlow.value = EditAuthorNameUiState.Main(
                authorNameWithLanguageList = authorNameWithLanguageList.toPersistentList(),
                yetAddedLanguageList = getNotAddedLanguage(),
                canAllAuthorNamesBeEdited = canAllAuthorNamesBeEdited,
                nonEditableReason = nonEditableReason,
            )
        }
    }

    /**
     * Sets Loading synchronously before launching, and replaces the stored job reference without
     * cancelling a load already running.
     */
    fun loadAuthorsAndLanguages() {
        _editAuthorUiStateFlow.value = EditAuthorNameUiState.Loading
        loadAuthorsAndLanguagesJob = viewModelScope.launch(ioDispatcher) {
            runCatching {
                // Languages must be loaded first because the mapping step below needs them to find
                // display names.
                availableLanguageList = generalDataManager.getLanguages().await()
                getAuthorNames()
            }.mapCatching {
                // An empty server list means nothing is registered yet; the defaults are shown and
                // the next save will POST.
                isAuthorNameListRegistered = it.isNotEmpty()

                val authorNameList = if (!isAuthorNameListRegistered) {
                    AuthorName.defaultAuthorNameList
                } else {
                    it
                }

                // Computed over the defaults when the server list is empty, and true for an empty
                // list.
                canAllAuthorNamesBeEdited = authorNameList.all { authorName ->
                    authorName.canEdit
                }

                // Only the first entry's reason is kept for the whole screen.
                nonEditableReason = authorNameList.firstOrNull()?.reason

                // Names whose code matches no available language are dropped, so with languages en
                // and ja a stored ko name is not shown or saved again.
                authorNameList.mapNotNull { authorName ->
                    availableLanguageList.firstOrNull { it.code == authorName.code }?.let {
                        WithLanguageName(
                            value = authorName,
                            languageName = it.name
                        )
                    }
                }
            }.fold(
                onSuccess = {
                    Logger2.info("Completed load authors and languages")
                    authorNameWithLanguageList = it.toMutableList()
                    _editAuthorUiStateFlow.value = EditAuthorNameUiState.Main(
                        authorNameWithLanguageList = it.toPersistentList(),
                        yetAddedLanguageList = getNotAddedLanguage(),
                        canAllAuthorNamesBeEdited = canAllAuthorNamesBeEdited,
                        nonEditableReason = nonEditableReason,
                    )
                },
                onFailure = { throwable ->
                    Logger2.error(throwable, "Error occurred while load authors and languages.")
                    _editAuthorUiStateFlow.value = EditAuthorNameUiState.Error
                    _effectFlow.emit(Effect.HandleApiError(throwable))
                }
            )
        }
    }

    /**
     * Removes the first entry equal to the given one; if none matches, the list stays the same but
     * the state is still rebuilt in edit mode.
     */
    fun remove(authorNameWithLanguage: WithLanguageName<AuthorName>) {
        viewModelScope.launch {
            authorNameWithLanguageList = authorNameWithLanguageList.toMutableList().apply {
                remove(authorNameWithLanguage)
            }
            _editAuthorUiStateFlow.value = EditAuthorNameUiState.Main(
                authorNameWithLanguageList = authorNameWithLanguageList.toPersistentList(),
                yetAddedLanguageList = getNotAddedLanguage(),
                isEditMode = true,
                canAllAuthorNamesBeEdited = canAllAuthorNamesBeEdited,
                nonEditableReason = nonEditableReason,
            )
        }
    }

    /**
     * Shows the full-screen loader, sends the request, then on success hides it, reloads from the
     * server and sends StickerEvent.Refreshing; on failure it hides the loader and passes the
     * error to handleSaveAuthorError.
     */
    fun saveAuthorNameToServer() {
        viewModelScope.launch(ioDispatcher) {
            emitFullLoadingState(isFullLoading = true)
            // Keeps entries with text plus the English entry even when empty, so entries en "", ja
            // "", ko "Kim" send en and ko.
            val tobeSavedAuthorNameList = authorNameWithLanguageList.map {
                it.value
            }.filter { authorName ->
                authorName.value.isNotEmpty() || authorName.isEnglish()
            }

            // The choice rests on the last load, not on entries added since, so adding languages
            // to a registered list still uses PUT.
            runCatching {
                if (isAuthorNameListRegistered) {
                    // update (put)
                    putAuthorNameToServer(tobeSavedAuthorNameList)
                } else {
                    // New (post)
                    postAuthorNameToServer(tobeSavedAuthorNameList)
                }
            }.fold(
                onSuccess = {
                    Logger2.info("Succeeded to update author name to server.")
                    emitFullLoadingState(isFullLoading = false)
                    loadAuthorsAndLanguages()
                    appEventBus.send(StickerEvent.Refreshing)
                },
                onFailure = {
                    Logger2.error(it, "Error occurred while save author name.")
                    emitFullLoadingState(isFullLoading = false)
                    handleSaveAuthorError(it)
                }
            )
        }
    }

    fun updateAuthor(authorName: String, languageCode: String) {
        viewModelScope.launch {
            // Wait until the loading job is completed.
            loadAuthorsAndLanguagesJob?.join()

            authorNameWithLanguageList = authorNameWithLanguageList.toMutableList().apply {
                // languageCode must already be in the list; indexOfFirst gives -1 otherwise and
                // get throws, ending this coroutine.
                val foundIndex = indexOfFirst { it.value.code == languageCode }
                val authorNameWithLanguageName = get(foundIndex)
                // Clearing errorText removes a server validation message as soon as the user edits
                // that field.
                val newAuthorNameWithLanguage = authorNameWithLanguageName.copy(
                    value = authorNameWithLanguageName.value.copy(
                        value = authorName
                    ),
                    errorText = null
                )
                set(foundIndex, newAuthorNameWithLanguage)
            }

            _editAuthorUiStateFlow.value = EditAuthorNameUiState.Main(
                authorNameWithLanguageList = authorNameWithLanguageList.toPersistentList(),
                yetAddedLanguageList = getNotAddedLanguage(),
                isEditMode = true,
                canAllAuthorNamesBeEdited = canAllAuthorNamesBeEdited,
                nonEditableReason = nonEditableReason,
            )
        }
    }
}
