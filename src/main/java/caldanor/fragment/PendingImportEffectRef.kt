/*
 * Function object that reports a UI effect back to the view model as a processed pending import
 * image effect. Callers can use it as a plain (UiEffect) -> Unit.
 */
package caldanor.fragment

import com.linecorp.caldanor.model.viewmodel.StickerListViewModel

internal class PendingImportEffectRef(
    private val viewModel: StickerListViewModel,
) : (StickerListViewModel.UiEffect) -> Unit {
    fun onUiEffect(uiEffect: StickerListViewModel.UiEffect) {
        viewModel.onPendingImportImageUiEffectProcessed(uiEffect)
    }

    override fun invoke(uiEffect: StickerListViewModel.UiEffect) {
        onUiEffect(uiEffect)
    }
}
