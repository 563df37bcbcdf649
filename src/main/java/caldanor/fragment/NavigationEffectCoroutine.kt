/*
 * Turns each view model navigation effect into a screen change on the fragment. Three effects
 * start an activity from an intent built by the fragment's navigator, and one finishes the host
 * activity. The other two hand the effect's own data to the gallery navigator or to the
 * main-sticker selection.
 */
package caldanor.fragment

import com.linecorp.caldanor.model.viewmodel.StickerListViewModel

internal class NavigationEffectCoroutine(
    private val fragment: StickerListFragment,
) {
        suspend fun invoke(pendingEffect: StickerListViewModel.NavigationEffect) {
            when (pendingEffect) {
                StickerListViewModel.NavigationEffect.NavigateToEditAuthorName -> {
                    fragment.startActivity(fragment.navigator.editAuthorNameIntentFactory.createEditAuthorNameIntent())
                }
                StickerListViewModel.NavigationEffect.NavigateToEditInformation -> {
                    // The information screen opens already in edit mode.
                    fragment.startActivity(fragment.navigator.myInformationIntentFactory.createMyInformationIntent(shouldAutomaticallyEnterEditMode = true))
                }
                StickerListViewModel.NavigationEffect.NavigateToReLogin -> {
                    // The login intent is built with web login turned off.
                    fragment.startActivity(fragment.navigator.loginIntentFactory.createLoginIntent(isWebLogin = false))
                }
                // requireActivity throws if the fragment is not attached to an activity, and
                // requireContext below does the same.
                StickerListViewModel.NavigationEffect.CloseScreen ->
                    fragment.requireActivity().finish()
                is StickerListViewModel.NavigationEffect.NavigateToCustomGallery ->
                    fragment.galleryNavigator.launchLanviLio(
                        fragment.requireContext(),
                        pendingEffect.lanviLio,
                    )
                is StickerListViewModel.NavigationEffect.NavigateToSelectMainSticker ->
                    fragment.openSelectMainSticker(
                        pendingEffect.lanviLio,
                        pendingEffect.stickers,
                    )
            }
        }
}
