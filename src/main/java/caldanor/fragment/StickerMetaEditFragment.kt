/*
 * Lets the user edit a list of sticker metadata entries, either titles or descriptions depending
 * on an argument, in a Compose screen, and hands the edited list back to the fragment that opened
 * it. newInstance packs the list and type into arguments. onCreateView reads them, asks the view
 * model to load state and renders EditMetaDataScreen from the view model's uiState. Tapping an
 * item opens a text-input fragment whose request code is the item's index, and adding a language
 * opens LanguageFragment with code 24. Both results return through onActivityResult, which
 * forwards them to the view model; on back, a non-empty list is passed to the target fragment.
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
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import app.extension.setTargetAndNavigate as navigateForResult
import app.extension.handleError as showErrorDialog
import app.imageutil.WithLanguageName
import app.sticker.validation.StickerMetaValidator.StickerMetaValidatorFactory
import app.screen.StickerPackageDescription
import app.screen.StickerPackageDescriptionDetail
import app.screen.StickerPackageTitle
import app.screen.StickerPackageTitleDetail
import analytics.AnalyticsTracker
import analytics2.AnalyticsEvent
import com.linecorp.caldanor.model.EditTextLogInfo
import com.linecorp.caldanor.model.Language
import com.linecorp.caldanor.model.LanguageType
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.viewmodel.EditStickerMetaDataViewModel
import com.linecorp.caldanor.model.viewmodel.MetaDataType
import dagger.hilt.android.AndroidEntryPoint
import effect.FlowCollectEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle as collectAsLifecycleState
import caldanor.compose.ui.EditMetaDataScreen
import logging.Logger2
import javax.inject.Inject

@AndroidEntryPoint
class StickerMetaEditFragment : BaseFragment() {

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var stickerMetaServerValidatorFactory: StickerMetaValidatorFactory

    /**
     * Null when the argument is absent; the screen then draws no editor, though error effects are
     * still collected.
     */
    private val metaDataType: MetaDataType? by ArgumentDelegate(BUNDLE_KEY_META_DATA_TYPE)

    private val viewModel: EditStickerMetaDataViewModel by viewModels()

    /**
     * Filled from arguments in onCreateView and reused for the reload callback and as the initial
     * UI state.
     */
    private var stickerMetaList: List<StickerMeta> = listOf()

    /**
     * Only Title and Description have view events; a null type logs nothing.
     */
    private fun trackScreenView() {
        val event = when (metaDataType) {
            MetaDataType.Title -> StickerPackageTitle.viewEvent()
            MetaDataType.Description -> StickerPackageDescription.viewEvent()
            else -> null
        }
        event?.let {
            trackingUtil.logEvent(it)
        }
    }

    /**
     * Calls the target's onActivityResult directly with the request code the target registered;
     * without a target only an info log is written, and popping the back stack is left to the
     * caller.
     */
    private fun setResultAndClose(stickerMetaList: ArrayList<StickerMeta>) {
        val targetFragment = targetFragment
        if (targetFragment != null) {
            val data = Intent().apply {
                putParcelableArrayListExtra("resultStickerMetaList", stickerMetaList)
            }
            targetFragment.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                data
            )
        } else {
            Logger2.i("If you want to get data, you should set targetFragment.")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Missing arguments or a missing key both yield an empty list; below API 33 the untyped
        // getter is used because the typed overload does not exist there.
        stickerMetaList = arguments?.let {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                it.getParcelableArrayList<StickerMeta>(BUNDLE_KEY_STICKER_META_LIST)
            } else {
                it.getParcelableArrayList(BUNDLE_KEY_STICKER_META_LIST, StickerMeta::class.java)
            }
        } ?: emptyList()
        // Runs on every view creation and always starts from the argument list.
        viewModel.loadEditMetaDataUiState(stickerMetaList)
        return ComposeView(requireContext()).apply {
            // Disposes the composition with the view's lifecycle, so it follows the fragment's
            // view rather than the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // This placeholder state is shown until the view model's flow emits its first
                // value.
                val uiState by viewModel.uiState.collectAsLifecycleState(
                    EditStickerMetaDataViewModel.UiState(true, stickerMetaList = stickerMetaList)
                )
                // A local copy lets the delegated property be smart-cast to non-null inside the
                // lambdas below.
                val metaDataType = metaDataType
                if (metaDataType != null) {
                    EditMetaDataScreen(
                        metaDataType = metaDataType,
                        uiState = uiState,
                        stickerMetaServerValidatorFactory = stickerMetaServerValidatorFactory,
                        onMetaItemClick = { metaData, text, index ->
                            val event: AnalyticsEvent.Click = when (metaDataType) {
                                MetaDataType.Title -> {
                                    StickerPackageTitle.StickerPackageTitlePage.StickerPackageTitleButtons.selectAction()
                                }
                                MetaDataType.Description -> {
                                    StickerPackageDescription.StickerPackageDescriptionPage.StickerPackageDescriptionEvents.selectEvent()
                                }
                            }
                            trackingUtil.logEvent(event)
                            showEditDialog(
                                metaType = metaDataType,
                                metaData = metaData,
                                initialText = text,
                                index = index,
                            )
                        },
                        onConfirmDeleteMetaItem = { viewModel.remove(it) },
                        onAddNewLanguageClick = { languages ->
                            navigateForResult(LanguageFragment.newInstance(ArrayList(languages)), 24)
                        },
                        onBackClick = {
                            if (it.isNotEmpty()) {
                                // An empty list sends no result at all, but the screen is popped
                                // in either case.
                                setResultAndClose(ArrayList(it))
                            }
                            parentFragmentManager.popBackStack()
                        },
                        onReloadClick = { viewModel.loadEditMetaDataUiState(stickerMetaList) },
                    )
                }
                // The only handled effect is an API error, which is shown as a dialog.
                FlowCollectEffect(viewModel.effect) { effect ->
                    when (effect) {
                        is EditStickerMetaDataViewModel.Effect.HandleApiError -> {
                            showErrorDialog(effect.error, requireContext())
                        }
                    }
                }
            }
        }
    }

    private fun showEditDialog(
        metaType: MetaDataType,
        metaData: WithLanguageName<StickerMeta>,
        initialText: String,
        index: Int,
    ) {
        // Empty text is allowed for every language except English, so only the English entry must
        // be filled in.
        val editFragment = TextInputFragment.TextInputFragmentFactory()
            .setGuidanceText(metaType.editGuidanceTextProvider.invoke(metaData.value, requireContext()))
            .setInitialText(initialText)
            .setToolbarTitleResId(metaType.editTitleResId)
            .setHintResId(metaType.editHintResId)
            .setMaxCount(metaType.maxCharacterCount)
            .setMinCount(metaType.minCharacterCount)
            .setAllowEmpty(metaData.value.language != LanguageType.ENGLISH.code)
            .setEditTextLogInfo(createLogInfo(metaType))
            .applyTo(SimpleEditTextFragment())

        // The item index doubles as the request code, which is how onActivityResult knows which
        // entry to update.
        navigateForResult(editFragment, index)
        // The validator is built for this single entry, with package-level validation turned off.
        editFragment.setResultListener(stickerMetaServerValidatorFactory.create(
            target = metaType.validatorTargetBuilder.invoke(metaData.value),
            shouldValidateAsPackage = false
        ))
    }

    /**
     * Results that are not RESULT_OK, or that carry no data, are ignored before any request code
     * is examined.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        data ?: return

        // Code 24 is the language picker opened from onAddNewLanguageClick; every other code is
        // treated as an item index.
        if (requestCode == 24) {
            val language = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                data.getParcelableExtra<Parcelable>("resultLanguage") as? Language
            } else {
                data.getParcelableExtra("resultLanguage", Language::class.java)
            }
            // A missing or wrongly typed language adds nothing.
            language?.let { viewModel.addMetaFor(it) }
            return
        }

        // A result without text is dropped before the metadata type is resolved.
        val text = data.getStringExtra("resultText") ?: return
        // The request code this fragment was opened with tells which kind of metadata was edited.
        val type = when (targetRequestCode) {
            4 -> MetaDataType.Title
            5 -> MetaDataType.Description
            else -> null
        } ?: return

        // For example, editing the third item opens the editor with code 2, so its text arrives
        // here as update(2, type, text).
        viewModel.update(requestCode, type, text)
    }

    /**
     * Covers show and hide transactions, which do not trigger onStart.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            trackScreenView()
        }
    }

    override fun onStart() {
        super.onStart()
        // A fragment that starts while hidden logs nothing until it is shown, so each showing is
        // logged once.
        if (!isHidden) {
            trackScreenView()
        }
    }

    companion object {
        /**
         * Public so other code can read the type under the same key.
         */
        const val BUNDLE_KEY_META_DATA_TYPE = "bundleKeyMetaDataType"
        private const val BUNDLE_KEY_STICKER_META_LIST = "stickerMetaList"

        /**
         * The type is stored as Serializable and the list as Parcelable, matching the reads in
         * ArgumentDelegate and onCreateView.
         */
        fun newInstance(stickerMetaList: ArrayList<StickerMeta>, metaDataType: MetaDataType) = StickerMetaEditFragment()
            .apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(BUNDLE_KEY_STICKER_META_LIST, stickerMetaList)
                    putSerializable(BUNDLE_KEY_META_DATA_TYPE, metaDataType)
                }
            }

        private fun createLogInfo(metaDataType: MetaDataType): EditTextLogInfo {
            val pageInfoId: String
            val layerInfoId: String
            // The when has no else and covers every MetaDataType case, so both ids are always
            // assigned before use.
            when (metaDataType) {
                MetaDataType.Title -> {
                    pageInfoId = StickerPackageTitleDetail.name.value
                    layerInfoId = StickerPackageTitleDetail.StickerPackageTitleDetailPage.name.value
                }
                MetaDataType.Description -> {
                    pageInfoId = StickerPackageDescriptionDetail.name.value
                    layerInfoId = StickerPackageDescriptionDetail.StickerPackageDescriptionDetailPage.name.value
                }
            }
            // These page and layer ids let the text-input screen log its events under the detail
            // page that matches the edited type.
            return EditTextLogInfo(pageInfoId, layerInfoId)
        }
    }
}
