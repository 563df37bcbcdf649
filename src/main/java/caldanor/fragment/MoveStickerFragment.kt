/*
 * Shows a Compose screen for moving a list of sticker images, passed in the arguments, into an
 * existing LanviLio or a newly created one. The list is read in onCreateView, which also asks the
 * activity-shared StickerListViewModel to load candidate groups for the first image's group and
 * type. The screen's callbacks call moveStickerImage, with the chosen group or null for a new
 * group, and subscribe to the result. On success the fragment opens the target group through the
 * navigator. A StickerLimitException from a move into an existing group shows a dialog, and other
 * errors are only logged.
 */
package caldanor.fragment

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.compose.runtime.collectAsState
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerListViewModel
import app.ui.component.ErrorStateHolder
import app.ui.component.rememberStickerLimitErrorDialogHostState
import sticker.error.StickerLimitException
import app.extension.FragmentAnimation
import javax.inject.Inject
import logging.Logger2
import app.caldanor.routing.RouteNavigator
import fragment.HiltMoveStickerFragment
import caldanor.compose.ui.MoveStickerScreen

/**
 * Lets the user move the given sticker images into an existing sticker group or into a new one.
 */
class MoveStickerFragment : HiltMoveStickerFragment() {

    /**
     * Both builders store the images under the same key, so onCreateView reads them the same way.
     * A single image is wrapped in a one-element list.
     */
    companion object Factory {
        private const val KEY_STICKER_IMAGE_LIST = "stickerImageList"

        fun createWithImage(stickerImage: StickerImage): MoveStickerFragment {
            val fragment = MoveStickerFragment()
            val args = Bundle().apply {
                putParcelableArrayList(KEY_STICKER_IMAGE_LIST, arrayListOf(stickerImage))
            }
            fragment.arguments = args
            return fragment
        }

        fun createWithImages(stickerImageList: ArrayList<StickerImage>): MoveStickerFragment {
            val fragment = MoveStickerFragment()
            val args = Bundle().apply {
                putParcelableArrayList(KEY_STICKER_IMAGE_LIST, stickerImageList)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Used only in navigateToGroup, to build the intent that opens the group the images were moved
     * to.
     */
    @Inject
    lateinit var navigator: RouteNavigator

    /**
     * activityViewModels scopes this instance to the host activity, so other fragments of that
     * activity share it and its loaded groups.
     */
    private val viewModel: StickerListViewModel by activityViewModels()

    /**
     * Assigned at the start of onCreateView; the move callbacks read it and are only reachable
     * from the screen built afterwards.
     */
    private lateinit var stickerImageList: ArrayList<StickerImage>

    /**
     * Handles only moves into a new group; nothing is shown to the user, the error is only logged.
     */
    private fun onMoveError(error: Throwable) {
        Logger2.error(error, "Failed to move sticker to new group")
    }

    private fun onMoveToNewGroupSuccess(newLanviLio: LanviLio) {
        Logger2.debug("Successful to move sticker to new group")
        navigateToGroup(newLanviLio)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Missing arguments or a missing key both give an empty list. API 33 and up use the
        // type-safe getter, and older versions use the deprecated one.
        stickerImageList = arguments?.let { bundle ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                bundle.getParcelableArrayList<StickerImage>(KEY_STICKER_IMAGE_LIST)
            } else {
                bundle.getParcelableArrayList(
                    KEY_STICKER_IMAGE_LIST,
                    StickerImage::class.java,
                )
            }
        } ?: arrayListOf()

        // Init the compose application.
        val view = ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, so a
            // recreated view composes anew.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            setContent {
                // Starts with an empty list, so the screen renders before the view model's first
                // emission of groups.
                val groupsState = viewModel.allStickerGroups.collectAsState(
                    initial = persistentListOf(),
                )
                // The same holder is given to the screen and to the move callback, so an error set
                // in the callback shows up as the screen's dialog.
                val stickerLimitErrorDialogHostState = rememberStickerLimitErrorDialogHostState()

                MoveStickerScreen(
                    stickerGroups = groupsState.unwrapGroupState(),
                    onCreateNewLanviLioClick = ::moveStickerImageToNewLanviLio,
                    onMoveClick = {
                        moveToExistingGroup(
                            it,
                            stickerLimitErrorDialogHostState,
                        )
                    },
                    stickerLimitErrorDialogHostState = stickerLimitErrorDialogHostState,
                )
            }
        }

        // The first image decides the load. Images of type T from group G give
        // loadAllLanviLioWithType(G, T), while an empty list gives (null, STATIC).
        val firstImage = stickerImageList.firstOrNull()
        val type = firstImage?.stickerType ?: StickerType.STATIC
        viewModel.loadAllLanviLioWithType(firstImage?.groupId, type)

        return view
    }

    /**
     * Called inside composition, so reading value there recomposes the screen on each new group
     * list.
     */
    private fun State<PersistentList<LanviLio>>.unwrapGroupState(): PersistentList<LanviLio> = value

    private fun navigateToGroup(targetLanviLio: LanviLio) {
        // The move may end after the user has left this screen; the move itself still completes.
        if (!isAdded) return
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above the target when it already runs in the
        // task, instead of stacking another copy.
        val intent = navigator.lanviLioRouteFactory
            .createReinitIntent(
                targetLanviLio,
                reinitTransitionAnimation = FragmentAnimation.FADE_IN_AND_PREV_FADING_SLIDE_DOWN_OUT,
            )
            .apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

        startActivity(intent)
    }

    private fun moveToExistingGroup(
        toLanviLio: LanviLio,
        stickerLimitErrorDialogHostState: ErrorStateHolder,
    ) {
        // On success the view model emits the updated destination group, which is then opened.
        viewModel
            .moveStickerImage(stickerImageList, toLanviLio)
            .subscribe(
                { onMoveToExistingSuccess(it) },
                { onMoveToExistingError(stickerLimitErrorDialogHostState, it) },
            )
    }

    private fun onMoveToExistingError(
        stickerLimitErrorDialogHostState: ErrorStateHolder,
        error: Throwable,
    ) {
        // Only the sticker limit reaches the user, as a dialog; every other failure is only
        // logged.
        when (error) {
            is StickerLimitException -> stickerLimitErrorDialogHostState.setError(error)

            else -> Logger2.error(error, "Failed to move sticker to existing group")
        }
    }

    private fun onMoveToExistingSuccess(updatedDstGroup: LanviLio) {
        Logger2.debug("Successful to move sticker to existing group")
        navigateToGroup(updatedDstGroup)
    }

    /**
     * A null target asks the view model to create a new group; on success it emits the created
     * group, which is then opened.
     */
    private fun moveStickerImageToNewLanviLio() {
        viewModel
            .moveStickerImage(stickerImageList, null)
            .subscribe(
                { onMoveToNewGroupSuccess(it) },
                { onMoveError(it) },
            )
    }
}
