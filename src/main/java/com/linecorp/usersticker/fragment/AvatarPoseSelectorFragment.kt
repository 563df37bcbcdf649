/*
 * Builds its view tree in code: a four-column RecyclerView of poses wrapped by AvatarScreenViews,
 * which also supplies the progress indicator, the error view and the avatar list. The view model
 * is shared with the activity and exposes three flows: avatar list state, pose list state and
 * one-off effects. These are collected only while the view is started. Choosing an avatar saves
 * its id and loads its poses. Tapping a pose asks the view model to generate a sticker, and a
 * success effect opens the editor with the created image and finishes the activity.
 */
package com.linecorp.usersticker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import caldanor.fragment.BaseFragment
import com.linecorp.caldanor.editor.model.project.ProjectBaseType
import com.linecorp.caldanor.model.AvatarPose
import com.linecorp.caldanor.model.AvatarPoseListUiEffect
import com.linecorp.caldanor.model.AvatarPoseListUiState
import com.linecorp.usersticker.adapter.viewholder.AvatarPoseListViewHolder
import com.linecorp.usersticker.model.AvatarListUiState
import com.linecorp.usersticker.viewmodel.AvatarPoseSelectorViewModel
import editornav.EditorNavigator
import kotlinx.coroutines.launch
import com.linecorp.usersticker.R.id as AvatarPoseIds

/**
 * The pose screen: the user's avatars, then the poses of the one chosen. A pose tapped is made into
 * a sticker image, which opens in the editor for the screen's folder.
 */
class AvatarPoseSelectorFragment : BaseFragment() {

    /**
     * Set from outside the fragment; it must be set before a success effect arrives, or reading it
     * throws.
     */
    lateinit var editorNavigator: EditorNavigator

    /**
     * Scoped to the activity, so the chosen avatar id and the loaded lists outlive this fragment's
     * view.
     */
    private val viewModel by activityViewModels<AvatarPoseSelectorViewModel>()

    private val poseAdapter = PoseAdapter()

    private lateinit var views: AvatarScreenViews

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val poseList = RecyclerView(requireContext())
        // The fixed id lets the list save and restore its scroll position with the view state.
        poseList.id = AvatarPoseIds.avatarPoseList
        poseList.layoutManager = GridLayoutManager(requireContext(), POSE_COLUMNS)
        poseList.adapter = poseAdapter
        views = AvatarScreenViews(requireContext(), poseList)
        return views.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Loads avatars only while nothing has been requested yet, so coming back to the screen
        // doesn't fetch again.
        if (viewModel.avatarListUiState.value == AvatarListUiState.INITIAL) viewModel.loadAvatarList()
        // A restored screen shows the poses of the avatar chosen before.
        if (viewModel.avatarId != null && viewModel.uiState.replayCache.firstOrNull() == AvatarPoseListUiState.INITIAL) {
            viewModel.loadAvatarPoseListUiState()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Starts the three collectors on each STARTED and cancels them on stop, so no view is
            // touched while the screen is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.avatarListUiState.collect(::showAvatarList) }
                launch { viewModel.uiState.collect(::showPoseList) }
                launch { viewModel.uiEffect.collect(::handleEffect) }
            }
        }
    }

    private fun showAvatarList(state: AvatarListUiState) {
        // Three collectors write this same visibility, so whichever ran last decides whether
        // progress shows.
        views.progress.visibility = if (state == AvatarListUiState.LOADING) View.VISIBLE else View.GONE
        views.showError(state is AvatarListUiState.ERROR) { viewModel.loadAvatarList() }
        if (state is AvatarListUiState.SUCCESS) {
            views.showAvatars(state.avatarList) { avatar ->
                viewModel.saveAvatarId(avatar.avatarId)
                viewModel.loadAvatarPoseListUiState()
            }
        }
    }

    private fun showPoseList(state: AvatarPoseListUiState) {
        views.progress.visibility = if (state == AvatarPoseListUiState.LOADING) View.VISIBLE else View.GONE
        views.showError(state is AvatarPoseListUiState.ERROR) { viewModel.loadAvatarPoseListUiState() }
        // Any state but SUCCESS empties the grid; poses show in ascending sortOrder.
        poseAdapter.submit(if (state is AvatarPoseListUiState.SUCCESS) state.avatarPoseList.sortedBy { it.sortOrder } else emptyList())
    }

    private fun handleEffect(effect: AvatarPoseListUiEffect) {
        // Every effect except SHOW_LOADING_VIEW hides the progress. On a failed generation, the
        // error view's retry action only hides the error again.
        views.progress.visibility = if (effect == AvatarPoseListUiEffect.SHOW_LOADING_VIEW) View.VISIBLE else View.GONE
        when (effect) {
            AvatarPoseListUiEffect.SHOW_LOADING_VIEW -> Unit
            is AvatarPoseListUiEffect.SHOW_GENERATION_FAILED_VIEW -> views.showError(true) { views.showError(false) }
            is AvatarPoseListUiEffect.DO_GENERATION_SUCCEED_ACTION -> {
                // Opens the generated image as a single-image project for effect.targetLanviLio.
                // The activity then finishes, so going back doesn't return to this screen.
                editorNavigator.openProject(
                    requireActivity(),
                    ProjectBaseType.Image.SingleImage(effect.createdStickerImageUri, null),
                    effect.targetLanviLio,
                    null,
                )
                requireActivity().finish()
            }
        }
    }

    /** The poses, each as its preview; a tap on one makes it a sticker. */
    private inner class PoseAdapter : RecyclerView.Adapter<AvatarPoseListViewHolder>() {
        private var poses: List<AvatarPose> = emptyList()

        fun submit(list: List<AvatarPose>) {
            // Replaces the list wholesale and rebinds every visible row on each state.
            poses = list
            notifyDataSetChanged()
        }

        override fun getItemCount() = poses.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarPoseListViewHolder {
            val item = FrameLayout(parent.context)
            // Rows are a quarter of the list width, so each cell is square: a 1080 px list gives
            // 270 px rows. Before the list is measured its width is 0, and rows wrap their content
            // instead.
            val size = parent.measuredWidth.takeIf { it > 0 }?.div(POSE_COLUMNS) ?: ViewGroup.LayoutParams.WRAP_CONTENT
            item.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            item.addView(ImageView(parent.context).apply {
                id = AvatarPoseIds.poseImage
                scaleType = ImageView.ScaleType.FIT_CENTER
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return AvatarPoseListViewHolder(item)
        }

        override fun onBindViewHolder(holder: AvatarPoseListViewHolder, position: Int) {
            val pose = poses[position]
            holder.bind(pose)
            // The listener captures the pose bound here; a recycled holder gets a new listener on
            // each bind.
            holder.itemView.setOnClickListener { viewModel.generateAvatarSticker(pose) }
        }
    }

    companion object {
        private const val POSE_COLUMNS = 4

        fun newInstance() = AvatarPoseSelectorFragment()
    }
}
