/*
 * Shows and edits the settings of one sticker package as a Compose screen inside a fragment. The
 * package itself lives in the activity-scoped PackagingViewModel. The screen collects it together
 * with load state, validation errors and one-off effects from the fragment-scoped
 * PackageDetailDataViewModel. Each editable field opens a picker or editor through
 * setTargetAndNavigate under its own request code, and onActivityResult routes the returned Intent
 * by that code to a handler that writes the value back to PackagingViewModel. Every emitted
 * package is revalidated, and the error map becomes per-field messages for the screen;
 * onCreateView needs a package to be present already.
 */
package caldanor.fragment

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import analytics.AnalyticsTracker
import app.extension.navigateTo as showFragment
import app.extension.setTargetAndNavigate
import app.extension.handleError as showErrorDialog
import app.screen.StickerPackageCopyright
import app.screen.StickerPackageDetail
import app.sticker.validation.DefaultTextValidator
import app.sticker.validation.OnServerViolation as MetaViolation
import app.sticker.validation.ViolationType as Violation
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.DisplayableItem
import com.linecorp.caldanor.model.EditTextLogInfo
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import com.linecorp.caldanor.model.viewmodel.CategoryTypeForView
import com.linecorp.caldanor.model.viewmodel.MetaDataType
import com.linecorp.caldanor.model.viewmodel.PackageDetailDataViewModel
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toImmutableMap
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import caldanor.R
import app.buttons.showActionableAlertDialog as ConfirmationDialog
import effect.FlowCollectEffect as CollectEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle as collectAsLifecycleState
import fragment.HiltPackageDetailFragment
import app.screen.StickerPackageDetail.StickerPackageDetailScreen.StickerPackageDetailEvents
import caldanor.compose.ui.PackageDetailScreen

/**
 * Holds no package data of its own: edits go to the shared PackagingViewModel, while
 * PackageDetailDataViewModel supplies ui state, validation errors, cached messages and effects.
 */
@AndroidEntryPoint
internal class PackageDetailFragment : HiltPackageDetailFragment() {

    /**
     * Receives every analytics event logged here, from navigation handlers, the confirmation
     * dialog and visibility changes; it is also handed to the screen as its event logger.
     */
    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    /**
     * Scoped to the activity, so the package edited here is the same instance that other fragments
     * of that activity read and write.
     */
    private val packagingViewModel: PackagingViewModel by activityViewModels()

    /**
     * Scoped to this fragment, so its load state and validation results are dropped with the
     * fragment.
     */
    private val packageDetailViewModel: PackageDetailDataViewModel by viewModels()

    /**
     * Compose state, so setting it in onHiddenChanged recomposes the screen with the new hidden
     * flag.
     */
    private var hiddenState by mutableStateOf(false)

    /**
     * Assigned at the start of onCreateView; showPriceTiers reads it, and reaching that before the
     * view exists would throw on the uninitialized lateinit.
     */
    private lateinit var editPriceTierScreenDescriptionStringResList: List<Int>

    @Inject
    lateinit var copyrightValidatorFactory: DefaultTextValidator.DefaultTextValidatorFactory

    /**
     * Opens a single-choice list of every IsAutoRelease option, preselecting the one whose value
     * equals the current setting. When isAutoRelease is null, each option's value is compared with
     * null. The choice returns under REQUEST_CODE_IS_AUTO_RELEASE_EDIT and reaches
     * handleAutoReleaseResult.
     */
    private fun gotoAutoReleaseSetting(isAutoRelease: IsAutoRelease?) {
        trackingUtil.logEvent(StickerPackageDetailEvents.autoReleaseEvent())

        val options = ArrayList(
            IsAutoRelease.availableOptions.map { option ->
                option.toDisplayableItem(requireContext())
            }
        )

        // indexOfFirst gives -1 on no match; takeIf turns that into null so the elvis falls back
        // to the first option, index 0.
        val selectedIdx = options.indexOfFirst { displayableItem ->
            val autoReleaseOption = displayableItem.data
            autoReleaseOption?.value == isAutoRelease?.value
        }.takeIf { idx -> idx != -1 } ?: 0

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.auto_release_toolbar,
                descriptionTextResId = R.string.auto_release_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_IS_AUTO_RELEASE_EDIT,
        )
    }

    /**
     * Same flow as gotoAutoReleaseSetting for CombinationParticipation, but logs no analytics
     * event; with no matching value the first option is preselected, and the result goes to
     * handleCombinationResult.
     */
    private fun gotoCombinationParticipationSetting(combinationParticipation: CombinationParticipation?) {
        val options = ArrayList(
            CombinationParticipation.availableOptions.map { participation ->
                participation.toDisplayableItem(requireContext())
            }
        )

        val selectedIdx = options.indexOfFirst { displayableItem ->
            val participationOption = displayableItem.data
            participationOption?.value == combinationParticipation?.value
        }.takeIf { idx -> idx != -1 } ?: 0

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.combination_participation_toolbar,
                descriptionTextResId = R.string.combination_participation_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_COMBINATION_PARTICIPATION_EDIT,
        )
    }

    /**
     * A missing area list becomes an empty list and a missing all-area flag becomes false, so
     * updateArea is called even for an Intent carrying neither extra.
     */
    private fun handleAreaResult(data: Intent) {
        val selectedAreas = data.getStringArrayListExtra(
            "resultAreaCodeList"
        ) ?: arrayListOf<String>()
        val includesAllArea = data.getBooleanExtra(
            "resultAllArea", false
        )
        packagingViewModel.updateArea(includesAllArea, selectedAreas)
    }

    /**
     * Nothing happens when no item was selected. The cast is to a non-null type, so an item whose
     * data is null or not an IsAutoRelease throws instead of being skipped.
     */
    private fun handleAutoReleaseResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val autoRelease = it.data as IsAutoRelease
            packagingViewModel.updateAutoReleaseSetting(autoRelease)
        }
    }

    /**
     * The cast allows null, which is how the None entry built in showCategoryPicker, whose data is
     * null, clears the category. One handler serves both category kinds and picks the update by
     * request code; any other code is ignored.
     */
    private fun handleCategoryResult(requestCode: Int, data: Intent) {
        data.selectedChoiceItem?.let {
            val category = it.data as Category?
            when (requestCode) {
                REQUEST_CODE_TASTE_CATEGORY_EDIT -> {
                    packagingViewModel.updateTasteCategory(category)
                }
                REQUEST_CODE_CHARACTER_CATEGORY_EDIT -> {
                    packagingViewModel.updateCharacterCategory(category)
                }
            }
        }
    }

    /**
     * Silent when nothing was selected; throws if the item's data is null or of another type.
     */
    private fun handleCombinationResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val combinationParticipation = it.data as CombinationParticipation
            packagingViewModel.updateCombinationParticipation(combinationParticipation)
        }
    }

    /**
     * Stops without updating only when the text extra is absent; any present string, an empty one
     * included, is stored.
     */
    private fun handleCopyrightResult(data: Intent) {
        val copyright = data.getStringExtra("resultText") ?: return
        packagingViewModel.updateCopyright(copyright)
    }

    /**
     * Silent when nothing was selected; throws if the item's data is null or of another type.
     */
    private fun handleRevenueShareResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val hasRevenueShare = it.data as HasRevenueShare
            packagingViewModel.updateHasRevenueShare(hasRevenueShare)
        }
    }

    /**
     * Silent when nothing was selected; throws if the item's data is null or of another type.
     */
    private fun handleIsAIGeneratedResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val isAIGenerated = it.data as IsAIGenerated
            packagingViewModel.updateIsAIGenerated(isAIGenerated)
        }
    }

    /**
     * Silent when nothing was selected; throws if the item's data is null or of another type.
     */
    private fun handleIsShowcasedResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val isShowCased = it.data as IsShowCasedOption
            packagingViewModel.updateIsShowcased(isShowCased)
        }
    }

    /**
     * Silent when nothing was selected; the stored PriceTier comes from the list built in
     * showPriceTiers.
     */
    private fun handlePriceResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val priceTier = it.data as PriceTier
            packagingViewModel.updatePrice(priceTier)
        }
    }

    /**
     * API 33 added the typed getParcelableArrayListExtra and deprecated the untyped one, hence the
     * version split. Title and description edits both send back a whole StickerMeta list, so one
     * update covers them. A missing list or any other request code leaves the package unchanged.
     */
    private fun handleMetaResult(requestCode: Int, data: Intent) {
        val stickerMetaList: ArrayList<StickerMeta>? = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            data.getParcelableArrayListExtra("resultStickerMetaList")
        } else {
            data.getParcelableArrayListExtra(
                "resultStickerMetaList",
                StickerMeta::class.java,
            )
        }

        if (stickerMetaList != null &&
            (requestCode == REQUEST_CODE_EDIT_TITLE ||
                    requestCode == REQUEST_CODE_EDIT_DESCRIPTION)) {
            packagingViewModel.updateTitleAndDescription(stickerMetaList)
        }
    }

    /**
     * Builds the screen for the package read in onCreateView, then follows the shared package, the
     * ui state and the error map as they change. It wires each screen callback to the navigation
     * helpers here, shows the revenue-share confirmation dialog, and handles one-off effects.
     * Nothing is drawn while the collected package is null.
     */
    private fun createComposeView(initialStickerPackage: StickerPackage): View {
        val fg = this
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle owner, the fragment's view,
            // is destroyed, rather than when the view leaves the window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // Shown for invalid fields that have no specific message of their own
            val defaultErrorMessages = persistentListOf(resources.getString(R.string.validation_error_default))
            setContent {
                // The initial value is the package read in onCreateView, so the first frame
                // already has a package to draw.
                val stickerPackage by packagingViewModel.stickerPackage.collectAsLifecycleState(
                    initialStickerPackage,
                )
                // Loading until the first value is collected while the lifecycle is at least
                // started.
                val uiState by packageDetailViewModel.uiState.collectAsLifecycleState(
                    PackageDetailDataViewModel.UiState.Loading,
                )
                // Maps a field key to its violations; empty until validation has produced results.
                val validationErrorMap by packageDetailViewModel.validationErrorMapState.collectAsLifecycleState(
                    emptyMap(),
                )
                // Rebuilt only when validationErrorMap changes, since derivedStateOf tracks the
                // state read inside it. Only keys in aiGeneratedKeys can get specific messages,
                // and only when every violation under them is a non-meta one. Otherwise the
                // default list is used. Example: {"is_ai_generated": [v1, v2]}, neither a
                // MetaViolation, gives two resource strings. {"areas": [v]} gives the default
                // list. Keys taken from meta violations never have entries of their own in the
                // map, so they also get the default.
                val errorMessages by remember {
                    derivedStateOf {
                        validationErrorMap.errorFieldKeys().associateWith { key ->
                            if (key in aiGeneratedKeys) {
                                val violations = validationErrorMap.getOrDefault(key, emptyList())
                                if (violations.isNotEmpty() && violations.none { it is MetaViolation }) {
                                    violations.map { resources.getString(it.resId) }.toImmutableList()
                                } else {
                                    defaultErrorMessages
                                }
                            } else {
                                defaultErrorMessages
                            }
                        }.toImmutableMap()
                    }
                }
                // Remembered in the composition, so it is lost if the view is recreated. The
                // ShowRevenueShareConfirmation effect sets it, and the dialog's first callback
                // clears it.
                var showRevenueShareConfirmation by remember { mutableStateOf(false) }
                val context = LocalContext.current

                // Copied to a local because a delegated property cannot be smart-cast; the lambdas
                // below all use this non-null value.
                val currentPackage = stickerPackage
                if (currentPackage != null) {
                    val activity = requireActivity()
                    // Arguments are positional, so their order must match PackageDetailScreen's
                    // parameters. Each lambda closes over currentPackage from the recomposition
                    // that built it.
                    PackageDetailScreen(
                        currentPackage,
                        uiState,
                        packagingViewModel.lanviLio.participatingCampaign != null,
                        hiddenState,
                        {
                            // Resets the shared package before popping this fragment off the back
                            // stack.
                            packagingViewModel.resetToDefaultStickerPackage()
                            parentFragmentManager.popBackStack()
                        },
                        activity::finish,
                        {
                            // Reloads using the package as currently edited, not the one the view
                            // started with.
                            packageDetailViewModel.loadPackageDetailData(
                                lanviLio = packagingViewModel.lanviLio,
                                stickerPackage = currentPackage,
                            )
                        },
                        { showTitleEditor(currentPackage.stickerMetaList) },
                        fg::goToEditDescription,
                        fg::goToEditUsePhoto,
                        fg::goToEditIsAIGenerated,
                        { listPriceTiers ->
                            // Animated packages start from a different default tier
                            val defaultPriceTier = if (currentPackage.stickerType == StickerType.ANIMATION) 2 else 10015
                            // The screen supplies the tier list; the type-dependent default lets
                            // showPriceTiers preselect something when the package's own tier is
                            // not among them.
                            showPriceTiers(currentPackage.tier, listPriceTiers, defaultPriceTier)
                        },
                        fg::goToEditIsShowcased,
                        fg::gotoAutoReleaseSetting,
                        fg::goToEditCopyright,
                        fg::goToEditSellableArea,
                        { categoryTypeForView, categoryList ->
                            showCategoryPicker(currentPackage, categoryTypeForView, categoryList)
                        },
                        fg::goToEditSubscriptionParticipation,
                        fg::goToSelectRevenueShareOption,
                        fg::gotoCombinationParticipationSetting,
                        {
                            // Finalize validation gets the current sticker image count and this
                            // composition's context.
                            trackingUtil.logEvent(StickerPackageDetailEvents.nextEvent())
                            packageDetailViewModel.validatePackageOnFinalized(
                                currentPackage,
                                packagingViewModel.stickerImageList.size,
                                context,
                            )
                        },
                        errorMessages,
                        trackingUtil::logEvent,
                    )

                    // The lambda that logs the OK event also opens the preview, but only when
                    // uiState is Main with a non-null tier list; otherwise only the event is
                    // logged.
                    if (showRevenueShareConfirmation) {
                        ConfirmationDialog(
                            { showRevenueShareConfirmation = false },
                            {
                                (uiState as? PackageDetailDataViewModel.UiState.Main)?.uiData?.priceTiers?.let { priceTiers ->
                                    showPriceTierPicker(currentPackage, priceTiers)
                                }
                                trackingUtil.logEvent(StickerPackageDetail.SellInfoPurchaseRequiredDialog.SellInfoPurchaseRequiredEvents.okEvent())
                            },
                            stringResource(R.string.revenue_share_confirm_title),
                            stringResource(R.string.revenue_share_confirm_message),
                            stringResource(R.string.ok),
                            { trackingUtil.logEvent(StickerPackageDetail.SellInfoPurchaseRequiredDialog.SellInfoPurchaseRequiredEvents.cancelEvent()) },
                        )
                    }

                    // Each effect is handled with the uiState and currentPackage of the current
                    // composition; these two are also passed to CollectEffect together with the
                    // flow.
                    CollectEffect(packageDetailViewModel.effect, uiState, currentPackage) { effect ->
                        when (effect) {
                            is PackageDetailDataViewModel.Effect.HandleApiError -> {
                                // Shows the error through the shared error-dialog helper, using
                                // this composition's context.
                                showErrorDialog(effect.error, context)
                            }
                            PackageDetailDataViewModel.Effect.ShowRevenueShareConfirmation -> {
                                // Sets the flag, so the dialog appears on the next recomposition.
                                showRevenueShareConfirmation = true
                            }
                            // Same guard as the dialog's OK path: without a Main state holding
                            // tiers, the effect is dropped silently.
                            PackageDetailDataViewModel.Effect.NavigateToPreview -> {
                                (uiState as? PackageDetailDataViewModel.UiState.Main)?.uiData?.priceTiers?.let { priceTiers ->
                                    showPriceTierPicker(currentPackage, priceTiers)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Silent when nothing was selected; throws if the item's data is null or of another type.
     */
    private fun handleSubscriptionResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val subscriptionParticipationOption = it.data as SubscriptionParticipationOption
            packagingViewModel.updateSubscriptionParticipation(subscriptionParticipationOption)
        }
    }

    /**
     * Silent when nothing was selected; throws if the item's data is null or of another type.
     */
    private fun handleUsePhotoResult(data: Intent) {
        data.selectedChoiceItem?.let {
            val usePhotoOption = it.data as UsePhotoOption
            packagingViewModel.updateUsePhoto(usePhotoOption)
        }
    }

    /**
     * Starts the first load with the initial package, then has the data view model subscribe to
     * app events. After that, every non-null package the shared view model emits is revalidated
     * against the current sticker image count. The flow is bound to the fragment's lifecycle and
     * lifecycleScope, not to the view's.
     */
    private fun viewModelSetup(initialStickerPackage: StickerPackage) {
        packageDetailViewModel.loadPackageDetailData(
            lanviLio = packagingViewModel.lanviLio,
            stickerPackage = initialStickerPackage,
        )
        with(packageDetailViewModel) {
            subscribeToAppEvent(requireContext())
            packagingViewModel.stickerPackage
                .filterNotNull()
                .onEach {
                    // Read for each emission, so validation sees the sticker count at that moment
                    // rather than at setup.
                    val stickersCount = packagingViewModel.stickerImageList.size
                    validatePackageOnUpdate(
                        stickerPackage = it,
                        stickerCount = stickersCount,
                        context = requireContext(),
                    )
                }
                .flowWithLifecycle(lifecycle)
                .launchIn(lifecycleScope)
        }
    }

    /**
     * Builds a list with None first and the given categories after it, and preselects the
     * package's current category by id. Example: with no current category, None's null id equals
     * the null current id, so index 0 is chosen; an id missing from the list also falls back to 0,
     * which is None. The result comes back under the category type's request code.
     * handleCategoryResult acts only on the taste and character codes.
     */
    private fun showCategoryPicker(
        stickerPackage: StickerPackage,
        categoryTypeForView: CategoryTypeForView,
        categoryList: List<Category>,
    ) {
        when (categoryTypeForView) {
            CategoryTypeForView.Taste -> trackingUtil.logEvent(StickerPackageDetailEvents.tasteCategoryEvent())
            CategoryTypeForView.Character -> trackingUtil.logEvent(StickerPackageDetailEvents.characterCategoryEvent())
        }

        val currentCategory = stickerPackage.getCategory(categoryTypeForView.categoryType)

        // Data is null, so choosing it sends null to the category update and clears the category.
        val noneDisplayable = DisplayableItem<Category>(
            displayName = getString(R.string.none),
            data = null,
        )

        val options = arrayListOf(noneDisplayable).also { list ->
            list += categoryList.map { category ->
                DisplayableItem(
                    displayName = category.getDisplayName(),
                    data = category,
                )
            }
        }

        val requestCode = categoryTypeForView.requestCode
        val selectedIdx = options.indexOfFirst { displayableItem ->
            val category = displayableItem.data
            category?.id == currentCategory?.id
        }.takeIf { idx -> idx != -1 } ?: 0

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = categoryTypeForView.editScreenToolbarTitleResId,
                descriptionTextResId = categoryTypeForView.editScreenHeaderResId,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = requestCode,
        )
    }

    private fun goToEditCopyright(initCopyRight: String) {
        trackingUtil.logEvent(StickerPackageDetailEvents.copyrightEvent())

        // One value feeds both the guidance text and setMaxCount, keeping the shown limit and the
        // enforced limit equal.
        val copyRightCount = 50
        val description = requireContext().getString(
            R.string.copyright_limit,
            copyRightCount
        )
        val destination = TextInputFragment.TextInputFragmentFactory()
            .setGuidanceText(description)
            .setInitialText(initCopyRight)
            .setToolbarTitleResId(R.string.copyright)
            .setHintResId(R.string.copyright_hint)
            .setMaxCount(copyRightCount)
            .setMinCount(1)
            .setAllowEmpty(false)
            .setEditTextLogInfo(
                EditTextLogInfo(
                    StickerPackageCopyright.name.value,
                    StickerPackageCopyright.StickerPackageCopyrightPage.name.value,
                )
            )
            .applyTo(SimpleEditTextFragment())

        setTargetAndNavigate(
            destination,
            requestCode = REQUEST_CODE_EDIT_COPYRIGHT,
        )
        destination.setResultListener(copyrightValidatorFactory.create())
    }

    /**
     * Hands the editor a new ArrayList copy of the meta list, so edits there do not touch the
     * package's list; the result returns under REQUEST_CODE_EDIT_DESCRIPTION.
     */
    private fun goToEditDescription(metaList: List<StickerMeta>) {
        trackingUtil.logEvent(StickerPackageDetailEvents.descriptionEvent())
        setTargetAndNavigate(
            StickerMetaEditFragment.newInstance(
                stickerMetaList = ArrayList(metaList),
                metaDataType = MetaDataType.Description,
            ),
            requestCode = REQUEST_CODE_EDIT_DESCRIPTION,
        )
    }

    /**
     * Unlike the other pickers, no fallback is supplied: the position is null when the current
     * value is null or matches no option, and that null is passed on as the initial position.
     */
    private fun goToEditIsAIGenerated(isAIGenerated: IsAIGenerated?) {
        trackingUtil.logEvent(StickerPackageDetailEvents.aiUsageEvent())

        val options = ArrayList(
            IsAIGenerated.availableOptions.map { generated ->
                generated.toDisplayableItem(requireContext())
            }
        )

        val selectedIdx = if (isAIGenerated != null) {
            options.indexOfFirst { displayableItem ->
                val option = displayableItem.data
                option != null && option.value == isAIGenerated.value
            }.takeIf { idx -> idx != -1 }
        } else {
            null
        }

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.ai_generated_toolbar,
                descriptionTextResId = R.string.ai_generated_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_IS_AI_GENERATED_EDIT,
        )
    }

    /**
     * Same matching as the other pickers, but when no option's value matches, the second option,
     * index 1, is preselected instead of the first.
     */
    private fun goToEditIsShowcased(isShowCasedOption: IsShowCasedOption?) {
        trackingUtil.logEvent(StickerPackageDetailEvents.privateEvent())

        val options = ArrayList(
            IsShowCasedOption.availableOptions.map { showCasedOption ->
                showCasedOption.toDisplayableItem(requireContext())
            }
        )

        val selectedIdx = options.indexOfFirst { displayableItem ->
            val option = displayableItem.data
            option?.value == isShowCasedOption?.value
        }.takeIf { idx -> idx != -1 } ?: 1

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.showcased_toolbar,
                descriptionTextResId = R.string.showcased_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_IS_SHOWCASED_EDIT,
        )
    }

    /**
     * Preselection order: the tier equal to currentPriceTierSetting, else the tier equal to
     * defaultPriceTier, else index 0. Example: tiers 1, 2, 3 at indices 0 to 2, a current setting
     * of 5 and a default of 2 give index 1. Cached errors under "pending_tier" are copied into a
     * mutable list, or null when there are none.
     */
    private fun showPriceTiers(
        currentPriceTierSetting: Int,
        availablePriceTiers: List<PriceTier>,
        defaultPriceTier: Int,
    ) {
        trackingUtil.logEvent(StickerPackageDetailEvents.priceEvent())

        val descriptionStringResList = editPriceTierScreenDescriptionStringResList
        val options = ArrayList(
            availablePriceTiers.map { newTier ->
                DisplayableItem(
                    displayName = newTier.price,
                    data = newTier,
                )
            }
        )
        val defaultIdx = options.indexOfFirst { displayableItem ->
            val tier = displayableItem.data
            tier != null && tier.tier == defaultPriceTier
        }.takeIf { idx -> idx != -1 } ?: 0
        // The current setting wins; the default tier is only preselected when it is not listed
        val selectedIdx = options.indexOfFirst { displayableItem ->
            val tier = displayableItem.data
            tier != null && tier.tier == currentPriceTierSetting
        }.takeIf { idx -> idx != -1 } ?: defaultIdx

        setTargetAndNavigate(
            requestCode = REQUEST_CODE_PRICE_EDIT,
            fragment = SingleChoiceFragment.createWithDescriptions(
                toolbarTitleResId = R.string.price_tier_title,
                descriptionTextResIds = descriptionStringResList.toIntArray(),
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = packageDetailViewModel.cachedValidationErrorMessages["pending_tier"]?.toMutableList(),
            ),
        )
    }

    /**
     * Passes the cached errors under "areas", which may be null; the chosen areas return to
     * handleAreaResult.
     */
    private fun goToEditSellableArea() {
        trackingUtil.logEvent(StickerPackageDetailEvents.salesAreaEvent())
        setTargetAndNavigate(
            SellableAreaFragment.newInstance(
                errorList = packageDetailViewModel.cachedValidationErrorMessages["areas"],
            ),
            requestCode = REQUEST_CODE_SELL_PRODUCT_AREA,
        )
    }

    /**
     * Preselects the option whose value equals the current setting, or the first option when none
     * matches; the result returns to handleSubscriptionResult.
     */
    private fun goToEditSubscriptionParticipation(subscriptionParticipationOption: SubscriptionParticipationOption?) {
        trackingUtil.logEvent(StickerPackageDetailEvents.premiumEvent())

        val options = ArrayList(
            SubscriptionParticipationOption.availableOptions.map { option ->
                option.toDisplayableItem(requireContext())
            }
        )

        val selectedIdx = options.indexOfFirst { displayableItem ->
            val option = displayableItem.data
            option?.value == subscriptionParticipationOption?.value
        }.takeIf { idx -> idx != -1 } ?: 0

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.subscription_toolbar,
                descriptionTextResId = R.string.subscription_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_SUBSCRIPTION_PARTICIPATION_EDIT,
        )
    }

    /**
     * Same as goToEditDescription but in title mode, under REQUEST_CODE_EDIT_TITLE.
     */
    private fun showTitleEditor(metaList: List<StickerMeta>) {
        trackingUtil.logEvent(StickerPackageDetailEvents.titleEvent())
        setTargetAndNavigate(
            StickerMetaEditFragment.newInstance(
                stickerMetaList = ArrayList(metaList),
                metaDataType = MetaDataType.Title,
            ),
            requestCode = REQUEST_CODE_EDIT_TITLE,
        )
    }

    /**
     * Preselects the option whose value equals the current setting, or the first option when none
     * matches; the result returns to handleUsePhotoResult.
     */
    private fun goToEditUsePhoto(usePhotoOption: UsePhotoOption?) {
        trackingUtil.logEvent(StickerPackageDetailEvents.mediaUsageEvent())

        val options = ArrayList(
            UsePhotoOption.availableOptions.map { option ->
                option.toDisplayableItem(requireContext())
            }
        )

        val selectedIdx = options.indexOfFirst { displayableItem ->
            val option = displayableItem.data
            option?.value == usePhotoOption?.value
        }.takeIf { idx -> idx != -1 } ?: 0

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.use_photo_toolbar,
                descriptionTextResId = R.string.use_photo_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_USE_PHOTO_EDIT,
        )
    }

    /**
     * Despite its name, it opens PackagePreviewFragment with the tier the package finds in the
     * given list, rather than a picker; it sets no request code and expects no result.
     */
    private fun showPriceTierPicker(stickerPackage: StickerPackage, priceTier: List<PriceTier>) {
        val currentTier = stickerPackage.findPriceTierFromList(priceTier)
        showFragment(
            PackagePreviewFragment.newInstance(currentTier),
        )
    }

    /**
     * The parameter is non-null, so matching compares real values; with no match the first option
     * is preselected.
     */
    private fun goToSelectRevenueShareOption(hasRevenueShare: HasRevenueShare) {
        trackingUtil.logEvent(StickerPackageDetailEvents.revenueShareEvent())

        val options = ArrayList(
            HasRevenueShare.availableOptions.map { share ->
                share.toDisplayableItem(requireContext())
            }
        )

        val selectedIdx = options.indexOfFirst { displayableItem ->
            val option = displayableItem.data
            option != null && option.value == hasRevenueShare.value
        }.takeIf { idx -> idx != -1 } ?: 0

        setTargetAndNavigate(
            SingleChoiceFragment.create(
                toolbarTitleResId = R.string.revenue_share_toolbar,
                descriptionTextResId = R.string.revenue_share_header,
                choiceItems = options,
                initialChoiceItemPosition = selectedIdx,
                errorList = null,
            ),
            requestCode = REQUEST_CODE_HAS_REVENUE_SHARE_EDIT,
        )
    }

    /**
     * Order matters. The description list must be set before any price callback can fire, and
     * viewModelSetup starts loading and validation before the screen first collects.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        editPriceTierScreenDescriptionStringResList =
            packagingViewModel.getEditPriceTierScreenDescriptionResList()

        // Throws if the shared view model holds no package yet, so some earlier step must set one
        // before this fragment is shown.
        val stickerPackage = requireNotNull(packagingViewModel.stickerPackage.value)
        viewModelSetup(stickerPackage)
        return createComposeView(stickerPackage)
    }

    /**
     * Updating hiddenState lets the screen react to hide and show. The view event is logged each
     * time the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        hiddenState = hidden
        if (!hidden) {
            trackingUtil.logEvent(StickerPackageDetail.viewEvent())
        }
    }

    /**
     * Only results with RESULT_OK and a non-null Intent are handled; cancelled results and unknown
     * request codes change nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_CODE_EDIT_TITLE,
                REQUEST_CODE_EDIT_DESCRIPTION -> handleMetaResult(requestCode, data)

                REQUEST_CODE_PRICE_EDIT -> handlePriceResult(data)

                REQUEST_CODE_EDIT_COPYRIGHT -> handleCopyrightResult(data)

                REQUEST_CODE_SELL_PRODUCT_AREA -> handleAreaResult(data)

                REQUEST_CODE_SUBSCRIPTION_PARTICIPATION_EDIT -> handleSubscriptionResult(data)

                REQUEST_CODE_USE_PHOTO_EDIT -> handleUsePhotoResult(data)

                REQUEST_CODE_IS_SHOWCASED_EDIT -> handleIsShowcasedResult(data)

                REQUEST_CODE_TASTE_CATEGORY_EDIT,
                REQUEST_CODE_CHARACTER_CATEGORY_EDIT -> handleCategoryResult(requestCode, data)

                REQUEST_CODE_HAS_REVENUE_SHARE_EDIT -> handleRevenueShareResult(data)

                REQUEST_CODE_IS_AUTO_RELEASE_EDIT -> handleAutoReleaseResult(data)

                REQUEST_CODE_COMBINATION_PARTICIPATION_EDIT -> handleCombinationResult(data)

                REQUEST_CODE_IS_AI_GENERATED_EDIT -> handleIsAIGeneratedResult(data)
            }
        }
    }

    /**
     * Logs the view event on start only while visible, so a hidden fragment that starts is not
     * counted until onHiddenChanged shows it.
     */
    override fun onStart() {
        super.onStart()

        if (!isHidden) {
            trackingUtil.logEvent(StickerPackageDetail.viewEvent())
        }
    }

    // Violations under "meta" are keyed by their own meta field instead
    private fun Map<String, List<Violation>>.errorFieldKeys(): List<String> {
        // The "meta" key itself never appears in the result, and non-meta violations under it, or
        // ones with a null metaField, add nothing. Example: {"areas": [v], "meta": [m1, m2]},
        // where both meta violations carry metaField "title", gives ["areas", "title"].
        val keys = mutableListOf<String>()
        for ((key, violations) in this) {
            if (key == "meta") {
                for (violation in violations) {
                    if (violation is MetaViolation) {
                        violation.error.metaField?.let { keys.add(it) }
                    }
                }
                continue
            }
            keys.add(key)
        }
        // distinct keeps the first occurrence, so the order follows the map's iteration order.
        return keys.distinct()
    }

    /**
     * Null when the extra is missing or, before API 33, when it is not a DisplayableItem; every
     * choice handler then does nothing.
     */
    private val Intent.selectedChoiceItem: DisplayableItem<*>?
        get() = if (Build.VERSION.SDK_INT < 33) {
            @Suppress("DEPRECATION")
            getParcelableExtra<Parcelable>("resultSelectedChoiceItem") as? DisplayableItem<*>
        } else {
            getParcelableExtra(
                "resultSelectedChoiceItem",
                DisplayableItem::class.java,
            )
        }

    companion object {
        /**
         * Takes no arguments; the fragment reads everything it needs from the activity-scoped
         * PackagingViewModel.
         */
        fun newInstance() = PackageDetailFragment()

        /**
         * Keys whose own violation messages may be shown instead of the default message.
         */
        private val aiGeneratedKeys = persistentListOf("is_ai_generated")

        /**
         * Request codes must stay distinct, because onActivityResult routes each result to its
         * handler by code alone.
         */
        private const val REQUEST_CODE_EDIT_TITLE = 4
        private const val REQUEST_CODE_EDIT_DESCRIPTION = 5
        private const val REQUEST_CODE_EDIT_COPYRIGHT = 6
        private const val REQUEST_CODE_PRICE_EDIT = 7
        private const val REQUEST_CODE_SELL_PRODUCT_AREA = 8
        private const val REQUEST_CODE_TASTE_CATEGORY_EDIT = 9
        private const val REQUEST_CODE_CHARACTER_CATEGORY_EDIT = 10
        private const val REQUEST_CODE_USE_PHOTO_EDIT = 21
        private const val REQUEST_CODE_IS_SHOWCASED_EDIT = 23
        private const val REQUEST_CODE_SUBSCRIPTION_PARTICIPATION_EDIT = 29
        private const val REQUEST_CODE_HAS_REVENUE_SHARE_EDIT = 30
        private const val REQUEST_CODE_IS_AUTO_RELEASE_EDIT = 31
        private const val REQUEST_CODE_COMBINATION_PARTICIPATION_EDIT = 33
        private const val REQUEST_CODE_IS_AI_GENERATED_EDIT = 34
    }
}
