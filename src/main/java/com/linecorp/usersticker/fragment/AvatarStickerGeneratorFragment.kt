/*
 * Shows the user's avatars and, once one is tapped, asks the activity-wide view model to generate
 * stickers for it, handing the finished images to the host activity. The view model owns two
 * streams: the avatar list state, which the fragment renders, and one-off effects (loading,
 * failure, success), which it reacts to. Both are collected only while the view is started. The
 * last tapped avatar is kept so the error view's reload button can retry generation for it. The
 * host must be a BaseStickerGeneratorActivity, since the success effect is cast to it.
 */
package com.linecorp.usersticker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.linecorp.caldanor.model.Avatar
import com.linecorp.caldanor.model.AvatarStickerGeneratorUiEffect
import com.linecorp.usersticker.activity.BaseStickerGeneratorActivity
import com.linecorp.usersticker.model.AvatarListUiState
import com.linecorp.usersticker.viewmodel.AvatarStickerGeneratorViewModel
import kotlinx.coroutines.launch

/**
 * The avatar sticker generator: the user's avatars; the one chosen is made into the avatar server's
 * sticker set, saved into the screen's folder and handed back to the caller.
 */
class AvatarStickerGeneratorFragment : Fragment() {

    /**
     * Scoped to the activity, so list state and effects outlive this fragment's view and are
     * shared with the activity.
     */
    private val viewModel by activityViewModels<AvatarStickerGeneratorViewModel>()

    /**
     * Assigned in onCreateView; the methods that use it run only from collectors started in
     * onViewCreated, after that.
     */
    private lateinit var views: AvatarScreenViews

    /**
     * Kept for the retry button after a failed generation; while null (no tap yet) the retry does
     * nothing.
     */
    private var chosenAvatar: Avatar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The content slot is an empty View, so the area below the avatar row stays blank on this
        // screen.
        views = AvatarScreenViews(requireContext(), View(requireContext()))
        return views.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the first view triggers a load: a recreated view finds LOADING, SUCCESS or ERROR
        // already in the shared view model and renders that instead, and an ERROR is retried only
        // from the reload button.
        if (viewModel.avatarListUiState.value == AvatarListUiState.INITIAL) viewModel.loadAvatarList()
        viewLifecycleOwner.lifecycleScope.launch {
            // Both collectors are cancelled when the view stops and restarted when it starts
            // again; the StateFlow then replays its current value at once.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The two collectors run side by side and both set the progress visibility, so
                // whichever emits last decides it.
                launch { viewModel.avatarListUiState.collect(::showAvatarList) }
                launch { viewModel.uiEffects.collect(::handleEffect) }
            }
        }
    }

    private fun showAvatarList(state: AvatarListUiState) {
        views.progress.visibility = if (state == AvatarListUiState.LOADING) View.VISIBLE else View.GONE
        // Every non-error state hides the error view; the reload set here retries the list load,
        // not generation.
        views.showError(state is AvatarListUiState.ERROR) { viewModel.loadAvatarList() }
        if (state is AvatarListUiState.SUCCESS) {
            // Each SUCCESS rebuilds the row, and a tap on an avatar goes to generate.
            views.showAvatars(state.avatarList, ::generate)
        }
    }

    private fun generate(avatar: Avatar) {
        chosenAvatar = avatar
        // Hiding also resets the reload action to a no-op until a new error sets one.
        views.showError(false)
        viewModel.generateAvatarStickers(avatar)
    }

    private fun handleEffect(effect: AvatarStickerGeneratorUiEffect) {
        // Any effect other than SHOW_LOADING_VIEW hides the progress, so failure and success both
        // end the spinner.
        views.progress.visibility = if (effect == AvatarStickerGeneratorUiEffect.SHOW_LOADING_VIEW) View.VISIBLE else View.GONE
        when (effect) {
            AvatarStickerGeneratorUiEffect.SHOW_LOADING_VIEW -> Unit
            is AvatarStickerGeneratorUiEffect.SHOW_GENERATION_FAILED_VIEW -> {
                views.errorView.descriptionTextView.setText(effect.errorMessageStringResId)
                // Retry calls generate again with the same avatar, which hides this error and
                // restarts generation.
                views.showError(true) { chosenAvatar?.let(::generate) }
            }
            is AvatarStickerGeneratorUiEffect.DO_GENERATION_SUCCEED_ACTION ->
                (requireActivity() as BaseStickerGeneratorActivity).finishWithGeneratedStickers(effect.createdStickerImageList)
        }
    }

    companion object {
        /**
         * Takes no arguments; the folder and all state come from the shared view model.
         */
        fun newInstance() = AvatarStickerGeneratorFragment()
    }
}
