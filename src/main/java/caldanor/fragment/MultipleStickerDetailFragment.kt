/*
 * Hosts a Compose screen for picking several stickers of the current group and then moving, saving
 * or sharing them. onCreateView first points the injected store at the current group's id, then
 * builds a ComposeView that turns the activity view model's Rx stream of event/image pairs into a
 * Flow of image lists. The screen's callbacks route back into private fragment methods. Those
 * methods report results through one SnackbarHostState that the screen also renders. Work runs in
 * lifecycleScope or in the composition's own scope.
 */
package caldanor.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.extension.FragmentAnimation
import app.extension.handleError
import app.extension.navigateTo
import app.imageutil.hasEnoughExternalStorage
import app.imageutil.saveStickerImagesToGallery
import logging.Logger2
import app.resources.R
import app.sticker.tempfile.StickerMakerStore
import app.caldanor.routing.RouteNavigator
import caldanor.compose.ui.SelectMultipleStickerScreen
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import com.linecorp.caldanor.model.viewmodel.StickerManipulationViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import fragment.HiltMultipleStickerDetailFragment
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

@AndroidEntryPoint
class MultipleStickerDetailFragment : HiltMultipleStickerDetailFragment() {

    @Inject
    internal lateinit var stickerService: RouteNavigator
    @Inject
    internal lateinit var fileManager: StickerMakerStore

    /**
     * Scoped to the activity, so this screen reads the same sticker list and current group as
     * other fragments of that activity.
     */
    private val stickerListViewModel: StickerListViewModel by activityViewModels()

    /**
     * Scoped to this fragment, so its UI state and effects live only as long as the fragment does.
     */
    private val stickerManipulationViewModel: StickerManipulationViewModel by viewModels()
    /**
     * Created with the fragment rather than the view, so it is the single host shared by the
     * Compose screen and every fragment callback that shows a message.
     */
    private val snackbarHelper = SnackbarHostState()

    private fun navigateToMoveStickerFragment(stickerImages: List<StickerImage>) {
        navigateTo(
            MoveStickerFragment.createWithImages(ArrayList(stickerImages)),
            FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN,
        )
    }

    /**
     * Returns the launched Job, but the screen's callback ignores it.
     */
    private fun saveStickerImageToGallery(images: List<StickerImage>) =
        lifecycleScope.launch {
            val context = requireContext()
            // The storage check runs before any copying. On low storage, only the snackbar is
            // shown.
            if (!hasEnoughExternalStorage(context)) {
                snackbarHelper.showSnackbar(getString(R.string.not_enough_storage))
                return@launch
            }
            val urls = images.map(StickerImage::imageUrl)
            try {
                saveStickerImagesToGallery(requireContext(), urls)
                snackbarHelper.showSnackbar(getString(R.string.save_to_gallery_success))
            } catch (e: CancellationException) {
                return@launch
            } catch (error: Exception) {
                Logger2.error(error, "Failed to export multiple sticker images to gallery.")
                snackbarHelper.showSnackbar(getString(R.string.save_to_gallery_failed))
            }
        }

    private fun shareStickerImage(stickerImages: List<StickerImage>) {
        // An empty selection returns without opening a chooser.
        if (stickerImages.isEmpty()) return
        val uris = stickerImages.map(::getStickerImageUri)
        // Every image is attached as a PNG stream. With more than one stream, ShareCompat sends a
        // multiple-item share intent.
        var builder = ShareCompat.IntentBuilder(requireContext()).setType("image/png")
        for (uri in uris) {
            builder = builder.addStream(uri)
        }
        builder.startChooser()
    }

    private fun showDeniedMessageForSavingStickerImageToGallery() {
        lifecycleScope.launch {
            snackbarHelper.showSnackbar(getString(R.string.save_to_gallery_permission_denied))
        }
    }

    /**
     * imageUrl is treated as a local file path. getUriForFile throws if that file lies outside the
     * paths configured for this authority.
     */
    private fun getStickerImageUri(stickerImage: StickerImage): Uri =
        FileProvider.getUriForFile(
            requireContext(),
            PROVIDER_AUTHORITY,
            File(stickerImage.imageUrl),
        )

    private fun showSnackbarMessage(scope: CoroutineScope, message: String) {
        scope.launch {
            snackbarHelper.showSnackbar(message)
        }
    }

    /**
     * The extension handleError receives a callback that shows its message as a snackbar launched
     * in the given scope.
     */
    private fun handleError(scope: CoroutineScope, throwable: Throwable) {
        val context = requireContext()
        handleError(throwable, context, toastMessage = { message ->
            showSnackbarMessage(scope, message)
        })
    }

    companion object {
        private const val PROVIDER_AUTHORITY = "com.linecorp.caldanor.fileprovider"

        fun newInstance(): MultipleStickerDetailFragment = MultipleStickerDetailFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // This runs before the view is built, so the store already holds the current group when
        // the screen starts using it.
        fileManager.setGroupId(stickerListViewModel.currentLanviLio.id)
        return createComposeView()
    }

    private fun createComposeView(): View {
        val context = requireContext()
        return ComposeView(context).apply {
            // Each emission is an (event, images) pair, and the mapper reduces it to just the
            // image list.
            val rx = stickerListViewModel.stickerListObservable
                .map(StickerListMapper::mapEvents)
            val stickerImagesFlow = rx.asFlow()
            // Disposal follows the view tree's lifecycle, so the composition is torn down with the
            // fragment's view rather than when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Error snackbars launched in this scope are cancelled when the composition
                // leaves.
                val scope = rememberCoroutineScope()
                SelectMultipleStickerScreen(
                    currentLanviLio = stickerListViewModel.currentLanviLio,
                    stickersFlow = stickerImagesFlow,
                    uiStateFlow = stickerManipulationViewModel.uiState,
                    uiEffectFlow = stickerManipulationViewModel.effect,
                    snackbarHostState = snackbarHelper,
                    dispatchEvent = { stickerManipulationViewModel.dispatch(it) },
                    onMoveClick = ::navigateToMoveStickerFragment,
                    saveSticker = { saveStickerImageToGallery(it) },
                    onExternalStoragePermissionDenied = ::showDeniedMessageForSavingStickerImageToGallery,
                    shareSticker = ::shareStickerImage,
                    onBackPressed = { requireActivity().onBackPressedDispatcher.onBackPressed() },
                    toastError = { handleError(scope, it) },
                )
            }
        }
    }

    private object StickerListMapper {
        /**
         * The event half is ignored. For example, (anyEvent, [a, b]) becomes the immutable list
         * [a, b], so every emission replaces the screen's stickers with the latest full list.
         */
        fun mapEvents(eventAndImages: Pair<StickerListViewModel.Event, List<StickerImage>>): ImmutableList<StickerImage> {
            return eventAndImages.second.toImmutableList()
        }
    }
}
