/*
 * Drives an Android screen that shows and edits the signed-up seller's profile, together with
 * whether the account is a friend of the official account. Screen events go through dispatch into
 * private methods, and these write to separate MutableStateFlows. Those flows are combined into
 * one immutable UiState whose fields are derived when it is built, while one-off reactions go out
 * through a buffered effect channel. Loading fetches the seller, the residence countries and the
 * friendship in parallel on the IO dispatcher, and saving sends the seller and, when it changed,
 * the friendship choice in parallel. The origin values hold the last loaded or saved state and the
 * editing flows hold unsaved changes, so discarding copies origin back into editing.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.text.source.AccountManager
import analytics.AnalyticsTracker
import app.sticker.api.getSignupSeller
import app.lifecycle.GeneralDataManager
import app.eventbus.AppEventBus
import app.extension.toAppLanguageTag
import app.network.toErrorResponse
import app.settings.navigation.openInEditMode
import logging.Logger2 as Logger
import app.network.ApiException

import com.linecorp.caldanor.model.CorporateStructure
import com.linecorp.caldanor.model.OfficialAccountFriendship
import com.linecorp.caldanor.model.ReceiveOfficialAccountInfoOption
import com.linecorp.caldanor.model.ResidenceCountry
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.network.response.ErrorResponse
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

import java.util.Locale
import java.util.concurrent.CancellationException

/**
 * All service and data-manager calls below run inside withContext on ioDispatcher, while flow
 * updates and effects are issued from viewModelScope coroutines.
 */
class MyInformationViewModel(
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val generalDataManager: GeneralDataManager,
    private val accountManager: AccountManager,
    private val appEventBus: AppEventBus,
    private val trackingUtil: AnalyticsTracker,
    private val ioDispatcher: CoroutineDispatcher,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Pairs the saved seller with the residence country matched to it. Both start null, and
     * residence stays null when no country code matches.
     */
    data class SellerInfo(
        val seller: Seller? = null,
        val residence: ResidenceCountry? = null
    )

    /**
     * The snapshot the screen renders. Every val here except receiveOfficialAccountInfo is
     * computed once when an instance is built, so any change of input needs a new UiState, which
     * the uiState combine builds on each emission.
     */
    data class UiState(
        val isInitializing: Boolean = false,
        val isEditMode: Boolean = false,
        val sellerInfo: SellerInfo = SellerInfo(),
        val editingSeller: Seller? = null,
        private val serverValidationError: ErrorResponse? = null,
        val officialAccountFriendship: OfficialAccountFriendship = OfficialAccountFriendship.UNAVAILABLE,
        val editingReceiveOfficialAccountInfo: ReceiveOfficialAccountInfoOption? = null
    ) {
        /**
         * Only FRIEND counts as receiving, so UNAVAILABLE and any other status read as false.
         */
        private val receiveOfficialAccountInfo: Boolean
            get() = officialAccountFriendship == OfficialAccountFriendship.FRIEND

        val originalReceiveOfficialAccountInfo: Boolean = receiveOfficialAccountInfo

        /**
         * A pending choice wins over the saved one. For example, friendship FRIEND gives original
         * true, and a pending option with value false makes this false, which makes hasEdited true
         * even when the seller is unchanged.
         */
        val isReceiveOfficialAccountInfo: Boolean =
            editingReceiveOfficialAccountInfo?.value ?: originalReceiveOfficialAccountInfo

        /**
         * Seller is a data class (copy is used on it), so this compares by field values, and an
         * edit typed back to the original value no longer counts as edited.
         */
        val hasEdited: Boolean = sellerInfo.seller != editingSeller ||
                originalReceiveOfficialAccountInfo != isReceiveOfficialAccountInfo

        /* View states (UI logic grouped here) */
        val stickerShopUrl: String = sellerInfo.seller?.stickerShopUrl.orEmpty()

        //        FIELDS
        val residenceCode: String = editingSeller?.countryOrRegion.orEmpty()
        val residenceName: String = sellerInfo.residence?.name.orEmpty()

        val lastName: String = editingSeller?.lastName.orEmpty()
        val firstName: String = editingSeller?.firstName.orEmpty()
        val staffName: String = editingSeller?.staffName.orEmpty()

        val individualTradeName: String = editingSeller?.companyBaseName.orEmpty()
        val corporateTradeName: String = editingSeller?.companyBaseName.orEmpty()

        val email: String = editingSeller?.staffEmail.orEmpty()

        /**
         * Shown only in view mode and only when the saved seller has a URL. A seller that is not
         * loaded yet gives an empty URL and hides the row.
         */
        val showStickerShopItem = !isEditMode && stickerShopUrl.isNotEmpty()

        /**
         * Hidden only while editing a seller whose registration has finished. A seller without
         * that flag, or one not yet loaded, counts as unfinished and keeps the row.
         */
        val showResidenceItem = sellerInfo.seller?.hasFinishedRegistration != true || !isEditMode
        val showEmailItem = sellerInfo.seller?.hasFinishedRegistration != true || !isEditMode


        /**
         * The corporate structure comes from the saved seller, but the residence comes from
         * residenceFlow, which updateResidence changes as soon as a new residence is picked.
         */
        val isIndividual = sellerInfo.seller?.corporateStructure?.isIndividual() == true
        val showFirstNameLastName = isIndividual && sellerInfo.residence?.isJapan() == true

        val isOfficialAccountStatusAvailable = officialAccountFriendship !=
                OfficialAccountFriendship.UNAVAILABLE

        /**
         * Every field that is shown must be non-empty. An individual living in Japan needs
         * residenceName, lastName, firstName, individualTradeName and email. Anyone else needs
         * residenceName, staffName, the matching trade name and email, so either five or four
         * values are checked.
         */
        val isAllInputValid = listOf(
            listOf(residenceName),
            if (showFirstNameLastName) {
                listOf(lastName, firstName)
            } else {
                listOf(staffName)
            },
            if (isIndividual) {
                listOf(individualTradeName)
            } else {
                listOf(corporateTradeName)
            },
            listOf(email)
        ).flatten().all { it.isNotEmpty() }

        // Error messages map
        private val errorMessagesMap = serverValidationError?.errors?.associate {
            // Each server error becomes a one-message list keyed by its field. If two errors share
            // a field, associate keeps the later one.
            it.field to persistentListOf(it.message)
        }.orEmpty()

        /**
         * Returns an empty list for a field with no server error, so the screen can always render
         * the result. requireNotNull cannot fail here because the key was just checked.
         */
        fun getErrorMessageList(key: String): PersistentList<String> {
            return if (errorMessagesMap.containsKey(key)) {
                requireNotNull(errorMessagesMap[key])
            } else {
                persistentListOf()
            }
        }
    }

    /**
     * Inputs from the screen. Each is handled synchronously in dispatch, and only LoadUserInfo and
     * SaveSeller start coroutines.
     */
    sealed class Event {
        object LoadUserInfo : Event()

        data class UpdateSellerResidence(val residence: ResidenceCountry) : Event()
        /**
         * requestCode selects which Seller field value replaces. Codes not listed in
         * updateEditingSellerField are ignored.
         */
        data class UpdateSellerField(val requestCode: Int, val value: String) : Event()
        data class UpdateReceiveOfficialAccountInfo(
            val isReceiveInfo: Boolean
        ) : Event()

        data class ToggleEditMode(val editable: Boolean) : Event()

        data class SaveSeller(
            val seller: Seller,
            val receiveOfficialAccountInfoOption: ReceiveOfficialAccountInfoOption?
        ) : Event()

        object DiscardEdit : Event()
    }

    /**
     * One-off reactions that go out through the channel, apart from UiState, which keeps only the
     * latest state.
     */
    sealed class Effect {
        data class HandleApiError(val throwable: Throwable) : Effect()
        object ShowEmailVerificationDialog : Effect()
    }

    /**
     * UNLIMITED capacity lets send return without suspending and keeps effects buffered while no
     * collector is attached. receiveAsFlow hands each effect to one collector only.
     */
    private val effectChannel = Channel<Effect>(Channel.UNLIMITED)
    val effect = effectChannel.receiveAsFlow()

    private val residenceFlow = MutableStateFlow<ResidenceCountry?>(null)
    /**
     * A plain var, not a flow. It holds the residence to restore on discard and is updated only by
     * a load or a successful seller save.
     */
    private var originResidence: ResidenceCountry? = null
    private val originSellerFlow = MutableStateFlow<Seller?>(null)

    /**
     * SellerInfo is rebuilt whenever the saved seller or the current residence changes. Because
     * residenceFlow is written during editing, sellerInfo.residence shows the pending pick, not
     * only the saved one.
     */
    private val sellerInfoFlow = combine(
        originSellerFlow,
        residenceFlow,
        ::SellerInfo
    )

    private val isInitializingData = MutableStateFlow(false)
    private val isEditModeFlow = MutableStateFlow(false)
    private val editingSellerFlow = MutableStateFlow<Seller?>(null)
    private val validationErrorFlow = MutableStateFlow<ErrorResponse?>(null)
    private val officialAccountFriendshipFlow = MutableStateFlow(OfficialAccountFriendship.UNAVAILABLE)
    private val editingReceiveOfficialAccountInfoFlow = MutableStateFlow<ReceiveOfficialAccountInfoOption?>(null)

    /**
     * True while a save runs. It is exposed read-only and reset in invokeOnCompletion, so it
     * clears after success, failure or cancellation.
     */
    private val isProcessingDataStateFlow = MutableStateFlow(false)
    val isProcessingData = isProcessingDataStateFlow.asStateFlow()

    /**
     * The seven flows feed the array overload of combine, so the casts depend on the argument
     * order matching UiState's constructor order. Reordering either side mis-assigns values or
     * fails a cast. WhileSubscribed collects the sources only while someone observes, and until
     * the first combination the value is a default UiState().
     */
    val uiState: StateFlow<UiState> =
        combine(
            isInitializingData,
            isEditModeFlow,
            sellerInfoFlow,
            editingSellerFlow,
            validationErrorFlow,
            officialAccountFriendshipFlow,
            editingReceiveOfficialAccountInfoFlow,
        ) { values ->
            UiState(
                values[0] as Boolean,
                values[1] as Boolean,
                values[2] as SellerInfo,
                values[3] as Seller?,
                values[4] as ErrorResponse?,
                values[5] as OfficialAccountFriendship,
                values[6] as ReceiveOfficialAccountInfoOption?,
            )
        }.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            UiState()
        )

    companion object {
        // A blank seller used when the server has none yet. It fills only the language tag from
        // the device locale, an individual corporate structure, an empty string, the final true
        // and nulls elsewhere.
        fun createEmptySeller(): Seller {
            return Seller(
                null,
                Locale.getDefault().toAppLanguageTag(),
                CorporateStructure.INDIVIDUAL,
                "",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                true
            )
        }
    }

    /**
     * Loading starts on construction, so the screen needs no LoadUserInfo event for the first
     * fetch. The edit-mode flag from saved state is applied at once, before the load finishes.
     */
    init {
        loadUserInformation()

        // Check if we need to open in edit mode
        openInEditMode.resolve(savedStateHandle)?.let { isEdit ->
            Logger.d("isEdit Open in edit mode: $isEdit")
            toggleEditMode(isEdit)
        }
    }

    /**
     * The single entry point for screen events. Each branch delegates to one private method.
     */
    fun dispatch(event: Event) {
        when (event) {
            Event.LoadUserInfo -> loadUserInformation()
            is Event.ToggleEditMode -> toggleEditMode(event.editable)
            is Event.SaveSeller -> {
                saveSeller(event.seller, event.receiveOfficialAccountInfoOption)
            }
            is Event.DiscardEdit -> discardEdit()
            is Event.UpdateSellerField -> updateEditingSellerField(
                event.requestCode,
                event.value
            )

            is Event.UpdateSellerResidence -> updateResidence(
                event.residence
            )
            is Event.UpdateReceiveOfficialAccountInfo -> {
                updateEditingReceiveOfficialAccountInfoTemporary(event.isReceiveInfo)
            }
        }
    }

    private fun toggleEditMode(editable: Boolean) {
        isEditModeFlow.value = editable
    }

    /**
     * Works because the origin values change only on a load or a successful save, so they hold the
     * last state received from the server.
     */
    private fun discardEdit() {
        toggleEditMode(false)
        editingSellerFlow.value = originSellerFlow.value
        residenceFlow.value = originResidence
        editingReceiveOfficialAccountInfoFlow.value = null
    }


    /**
     * The registration flag is read from the seller being saved. It picks POST over PUT and
     * decides whether the email verification dialog follows a successful save.
     */
    private fun saveSeller(
        seller: Seller,
        receiveOfficialAccountInfoOption: ReceiveOfficialAccountInfoOption?) {
        val hasSellerFinishedRegistration = seller.hasFinishedRegistration
        var isSaveSuccess = true
        var isReceiveOptionSaveSuccess = true

        // Clearing old server errors before the request makes stale field errors vanish as soon as
        // the user saves again.
        validationErrorFlow.value = null

        viewModelScope.launch {
            this@MyInformationViewModel.isProcessingDataStateFlow.emit(true)
            val saveSellerDeferred = async {
                try {
                    val savedSeller = saveSellerToServer(seller)
                    // On success, the server's answer becomes both the origin and the editing
                    // copy, and the current residence becomes the one that discard restores.
                    originSellerFlow.value = savedSeller
                    editingSellerFlow.value = savedSeller
                    originResidence = residenceFlow.value
                    if (!hasSellerFinishedRegistration) {
                        effectChannel.send(Effect.ShowEmailVerificationDialog)
                    }
                    isSaveSuccess = true
                } catch (e: Exception) {
                    validationErrorFlow.value = null
                    // A 400 is treated as field validation, and its parsed body feeds UiState's
                    // error map. Any other failure is sent as an effect and logged. Edit mode
                    // stays on in both cases.
                    if (e is ApiException && e.response?.code() == 400) {
                        validationErrorFlow.value = e.toErrorResponse()
                    } else {
                        effectChannel.send(Effect.HandleApiError(e))
                        Logger.e(e)
                    }
                    isSaveSuccess = false
                }
            }
            // The option is saved only when the user picked one and it differs from the saved
            // value, read from the latest uiState. For example, with friendship FRIEND, picking
            // true sends no request. In that case this stays null and its success flag stays true.
            var saveReceiveOptionDeferred: Deferred<Unit>? = null
            val originalReceiveOfficialAccountInfo =
                this@MyInformationViewModel.uiState.value.originalReceiveOfficialAccountInfo
            if (receiveOfficialAccountInfoOption != null &&
                receiveOfficialAccountInfoOption.value != originalReceiveOfficialAccountInfo
            ) {
                saveReceiveOptionDeferred = async {
                    val saveReceiveOfficialAccountInfoOption: Boolean =
                        receiveOfficialAccountInfoOption.value

                    try {
                        // The friendship the server answers is the new original, which a later
                        // change is compared against.
                        officialAccountFriendshipFlow.value = saveReceiveOAInfoSettingToServer(
                            saveReceiveOfficialAccountInfoOption
                        )
                        isReceiveOptionSaveSuccess = true
                        // Dispatching the saved value keeps the pending option equal to the new
                        // original, so isReceiveOfficialAccountInfo and hasEdited agree after the
                        // save. On failure the pending option and the friendship are left
                        // unchanged.
                        this@MyInformationViewModel.dispatch(
                            Event.UpdateReceiveOfficialAccountInfo(
                                saveReceiveOfficialAccountInfoOption
                            )
                        )
                    } catch (e: Exception) {
                        Logger.e(e)
                        isReceiveOptionSaveSuccess = false
                    }
                }
            }
            // Both saves run concurrently. Edit mode is left only if both have succeeded once
            // both have finished.
            saveSellerDeferred.await()
            saveReceiveOptionDeferred?.await()

            // Both flags start true and are written only inside the two async blocks, which have
            // completed by this point.
            if (isSaveSuccess && isReceiveOptionSaveSuccess) {
                isEditModeFlow.emit(false)
            }
        }.invokeOnCompletion {
            this@MyInformationViewModel.isProcessingDataStateFlow.value = false
        }

    }

    private fun loadUserInformation() {
        loadSellerAndOfficialAccountFriendship()
    }

    /**
     * Each code maps to one field: 14 staffName, 15 firstName, 16 lastName, 17 and 18
     * companyBaseName, 19 staffEmail. Unknown codes, or a null editing seller before the load,
     * give null and change nothing. A real change also clears server errors.
     */
    private fun updateEditingSellerField(requestCode: Int, value: String) {
        val seller = when (requestCode) {
            14 -> editingSellerFlow.value?.copy(
                staffName = value
            )
            15 -> editingSellerFlow.value?.copy(
                firstName = value
            )
            16 -> editingSellerFlow.value?.copy(
                lastName = value
            )
            17,
            18 -> editingSellerFlow.value?.copy(
                companyBaseName = value
            )
            19 -> editingSellerFlow.value?.copy(
                staffEmail = value
            )

            else -> null
        }
        if (seller != null) {
            editingSellerFlow.value = seller
            validationErrorFlow.value = null
        }
    }

    /**
     * Unlike field updates, residenceFlow and the error reset are applied even when the editing
     * seller is still null, since copy through ?. then just leaves editingSellerFlow null.
     */
    private fun updateResidence(
        residence: ResidenceCountry
    ) {
        editingSellerFlow.value = editingSellerFlow.value?.copy(
            countryOrRegion = residence.code
        )
        residenceFlow.value = residence
        validationErrorFlow.value = null
    }

    /* Data Load */
    private fun loadSellerAndOfficialAccountFriendship() {
        // The initializing flag stays on until the job ends, and invokeOnCompletion turns it off
        // after success, failure or cancellation.
        viewModelScope.launch {
            isInitializingData.emit(true)
            // Cancellation is rethrown, any other exception becomes a failed result
            val loadSellerAndOfficialAccountFriendshipResult = try {
                Result.success(
                    coroutineScope {
                        val sellerAndResidenceCountryDeferred = async {
                            getSellerAndResidenceCountry()
                        }
                        val officialAccountFriendshipDeferred = async {
                            getOfficialAccountFriendship()
                        }
                        val (seller, residenceCountries) = sellerAndResidenceCountryDeferred.await()
                        val officialAccountFriendship = officialAccountFriendshipDeferred.await()
                        Triple(seller, residenceCountries, officialAccountFriendship)
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The residence is the first country whose first component equals the seller's
            // countryOrRegion, or null when none matches. Only a successful load replaces the
            // origin, editing and friendship values.
            loadSellerAndOfficialAccountFriendshipResult.onSuccess { (seller, residenceCountries, officialAccountFriendship) ->
                val residence = residenceCountries.firstOrNull { (code) ->
                    code == seller.countryOrRegion
                }
                originSellerFlow.emit(seller)
                originResidence = residence
                editingSellerFlow.emit(seller)
                residenceFlow.emit(residence)
                officialAccountFriendshipFlow.emit(officialAccountFriendship)
            }.onFailure { error ->
                Logger.e(error)
                effectChannel.send(Effect.HandleApiError(error))
            }
        }.invokeOnCompletion {
            isInitializingData.value = false
        }
    }

    /**
     * Use case and data operations
     */
    private suspend fun getSellerAndResidenceCountry(): Pair<Seller, List<ResidenceCountry>> =
        withContext(ioDispatcher) {
            // A 404 from the seller call is not treated as a failure here. It yields
            // createEmptySeller's blank seller, which the user can then fill in, while other
            // exceptions propagate to the load's failure branch.
            val seller = try {
                suspendableCaldaNorService.getSignupSeller()
            } catch (e: Exception) {
                if (e is ApiException && e.response?.code() == 404) {
                    createEmptySeller()
                } else {
                    throw e
                }
            }
            // Countries are fetched after the seller call succeeds, in sequence within this
            // coroutine, while the friendship request runs in parallel.
            val residenceCountries = generalDataManager.getResidenceCountries()
            seller to residenceCountries
        }

    private suspend fun saveSellerToServer(seller: Seller): Seller =
        withContext(ioDispatcher) {
            // A finished registration updates with putSeller, and otherwise the seller is created
            // with postSeller. Either way the returned seller replaces local state.
            if (seller.hasFinishedRegistration) {
                suspendableCaldaNorService.putSeller(seller)
            } else {
                suspendableCaldaNorService.postSeller(seller)
            }
        }

    /**
     * Each friendship call maps the response's friendship through OfficialAccountFriendship.from,
     * so the flows hold the enum and not the raw response.
     */
    private suspend fun getOfficialAccountFriendship(): OfficialAccountFriendship =
        withContext(ioDispatcher) {
            val response =
                suspendableCaldaNorService.getOfficialAccountFriendship()
            OfficialAccountFriendship.from(response.friendship)
        }

    private suspend fun createOfficialAccountFriendship(): OfficialAccountFriendship =
        withContext(ioDispatcher) {
            val response =
                suspendableCaldaNorService.createOfficialAccountFriendship()
            OfficialAccountFriendship.from(response.friendship)
        }

    private suspend fun deleteOfficialAccountFriendship(): OfficialAccountFriendship =
        withContext(ioDispatcher) {
            val response =
                suspendableCaldaNorService.deleteOfficialAccountFriendship()
            OfficialAccountFriendship.from(response.friendship)
        }

    /**
     * true creates the friendship and false deletes it. The status that is returned becomes the
     * new friendship flow value.
     */
    private suspend fun saveReceiveOAInfoSettingToServer(isReceiveInfo: Boolean): OfficialAccountFriendship =
        withContext(ioDispatcher) {
            if (isReceiveInfo) {
                createOfficialAccountFriendship()
            } else {
                deleteOfficialAccountFriendship()
            }
        }

    /**
     * Only records the pending choice. Nothing is sent until SaveSeller.
     */
    private fun updateEditingReceiveOfficialAccountInfoTemporary(isReceiveInfo: Boolean) {
        editingReceiveOfficialAccountInfoFlow.value =
            ReceiveOfficialAccountInfoOption(isReceiveInfo)
    }
}
