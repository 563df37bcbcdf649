/*
 * Extends the editor's font option panel so that its font list follows the flow in FontViewModel.
 * loadFontListData collects the config lists on the main thread and pairs each list with the one
 * before it. For each pair, updateFontListUis refreshes both adapters and picks a font to select
 * automatically through onItemClick. That selection waits for the show animation, which
 * createShowAnimator tracks with a flag. onAttached must run first to take the view model from the
 * host activity, and onBeforeDetach cancels the collecting scope.
 */
package com.linecorp.caldanor.ui.imgly

import events.ToolEvents
import app.extension.FragmentAnimation.OVERLAY_FADING_SLIDE_UP_IN
import res.R
import overlay.OverlayFragment
import controller.PanelController
import com.linecorp.caldanor.activity.CustomPhotoEditorActivity
import com.linecorp.caldanor.model.FontConfig
import com.linecorp.caldanor.model.viewmodel.FontViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.TextFontOptionToolPanel
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import toast.Toaster
import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

class CustomTextFontOptionToolPanel(stateHandler: StateHandler) : TextFontOptionToolPanel(stateHandler) {

    /**
     * Owns the collect started in loadFontListData; onBeforeDetach cancels it.
     */
    private val mainThreadScope = CoroutineScope(Dispatchers.Main)

    /**
     * Stays false while the show animator runs; updateFontListUis reads it to choose the selection
     * delay.
     */
    private var isPanelShowAnimationFinished = false

    /**
     * Set in onAttached from the host activity; every font list path reads it.
     */
    private lateinit var fontViewModel: FontViewModel

    override fun loadFontListData() {
        mainThreadScope.launch {
            // Each distinct non-null list is paired with the previous one, and scan first emits
            // its seed of two empty lists. For emissions A then B the pairs are (empty, empty),
            // (empty, A) and (A, B).
            fontViewModel.fontConfigListFlow
                .filterNotNull()
                .distinctUntilChanged() // the data is the same
                .scan(Pair(listOf<FontConfig>(), listOf<FontConfig>())) { accumulator, value ->
                    Pair(accumulator.second, value)
                }
                .distinctUntilChanged() // prev data and current data are the same
                .collect { (prevFontConfigList, currentFontConfigList) ->
                    updateFontListUis(prevFontConfigList, currentFontConfigList)
                }
        }
    }

    /**
     * True only when an applied item exists and some current config has a font item whose n()
     * equals the applied item's n().
     */
    private fun doesAppliedFontItemStillExist(
        appliedFontItem: FontItem?,
        currentFontConfigList: List<FontConfig>
    ): Boolean =
        appliedFontItem != null && currentFontConfigList.any {
            it.pesdkFontConfigContainer.fontItem.n() == appliedFontItem.n()
        }

    private fun findDesiredFontItem(
        showingFontItemList: DataSourceIdItemList<FontItem>,
        prevFontConfigList: List<FontConfig>,
        currentFontConfigList: List<FontConfig>
    ): FontItem? {
        // Finds the text layer's applied font in the shown list; a null at any step gives no
        // applied item.
        val appliedFontId = textLayerSettings?.E1()?.d()?.e()
        val appliedFontItem = appliedFontId?.let { showingFontItemList.getById(it) }

        val isNewFontAdded = isNewFontAdded(prevFontConfigList, currentFontConfigList)
        val appliedFontItemStillExists = doesAppliedFontItemStillExist(appliedFontItem, currentFontConfigList)

        // Adding a font or losing the applied one switches the selection to the first current
        // config. For example, going from 3 configs to 4 picks item 0 even if the applied font
        // remains. Otherwise the applied font stays selected.
        val desiredFontId = if (isNewFontAdded || !appliedFontItemStillExists) {
            currentFontConfigList.firstOrNull()?.pesdkFontConfigContainer?.fontItem?.n()
        } else {
            if (appliedFontItemStillExists) {
                appliedFontItem?.n()
            } else {
                null
            }
        }

        // Maps the chosen value back to a shown item; with no match the result is null and nothing
        // gets selected.
        return showingFontItemList.firstOrNull { it.n() == desiredFontId }
    }

    /**
     * An empty previous list never counts as an addition, so the first load does not jump to item
     * 0. Going from 2 to 3 gives true; equal sizes or a removal give false.
     */
    private fun isNewFontAdded(prevFontConfigList: List<FontConfig>, currentFontConfigList: List<FontConfig>) =
        prevFontConfigList.isNotEmpty() && prevFontConfigList.size < currentFontConfigList.size

    private fun setPlusButtonOnClickAction(context: CustomPhotoEditorActivity) {
        // The ?. skips wiring when the layout has no plusButton view.
        toolView.findViewById<View>(R.id.plusButton)?.setOnClickListener {
            PanelController.dispatch(
                this,
                ToolEvents.FontToolbar.Action.Kind.addFont()
            )

            expandView.c()

            // Puts an OverlayFragment in fragmentContainer and adds the transaction to the back
            // stack, so Back pops the overlay.
            context.supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    OVERLAY_FADING_SLIDE_UP_IN.enter,
                    OVERLAY_FADING_SLIDE_UP_IN.exit,
                    OVERLAY_FADING_SLIDE_UP_IN.popEnter,
                    OVERLAY_FADING_SLIDE_UP_IN.popExit
                )
                .replace(
                    R.id.fragmentContainer,
                    OverlayFragment()
                )
                .addToBackStack(null)
                .commit()
        }
    }

    private fun updateFontListUis(
        prevFontConfigList: List<FontConfig>,
        currentFontConfigList: List<FontConfig>
    ) {
        val pesdkFontItemList = fontViewModel.pesdkFontUtil.getPesdkFontItemList()
        // Both adapters get fresh lists before the search, so findDesiredFontItem matches against
        // the items now shown.
        listAdapter.d0(pesdkFontItemList)
        bigListAdapter.d0(fontViewModel.pesdkFontUtil.getPesdkFontPreviewItemList())

        val desiredFontItem = findDesiredFontItem(pesdkFontItemList, prevFontConfigList, currentFontConfigList)
        // The selection is posted on the main looper. The delay is 300 ms while the show animation
        // runs and 0 ms after it, which still defers the click to a later message.
        desiredFontItem?.let { fontItem ->
            // panelのshow animationが終わるまで、フォントの自動選択を遅らせる
            val delay = if (isPanelShowAnimationFinished) {
                0L
            } else {
                300L
            }
            Handler(Looper.getMainLooper()).postDelayed({
                onItemClick(fontItem)
            }, delay)
        }
    }

    override fun createShowAnimator(panelView: View): Animator {
        // Reset before each show so that an earlier finished show cannot skip the delay.
        isPanelShowAnimationFinished = false
        val animator = super.createShowAnimator(panelView)

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                isPanelShowAnimationFinished = true
            }

            // A cancelled show also ends the wait; otherwise later selections would keep the 300
            // ms delay.
            override fun onAnimationCancel(animation: Animator) {
                isPanelShowAnimationFinished = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        return animator
    }

    override fun getLayoutResource(): Int {
        return R.layout.custom_text_font_option_tool_panel
    }

    override fun onAttached(context: Context, panelView: View) {
        // Other hosts return here, before super.onAttached and before fontViewModel is assigned.
        if (context !is CustomPhotoEditorActivity) {
            return
        }

        fontViewModel = context.fontViewModel

        super.onAttached(context, panelView)

        expandView.d(true)

        setPlusButtonOnClickAction(context)

        Toaster(
            parentView = parentView,
            duration = Toaster.Duration.LONG,
            toastResId = R.color.font_toast,
            textId = R.string.font_toast_text
        ).show()

        // Called last, after the adapters, the expand view and the plus button are set up.
        fontViewModel.reloadCreatorsStudioFontList()
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // Stops the list collection; delayed selections already posted to the Handler are outside
        // this scope.
        mainThreadScope.cancel()
        return super.onBeforeDetach(panelView, revertChanges)
    }

    override fun onItemClick(entity: FontItem?) {
        super.onItemClick(entity)
        // Automatic selections from updateFontListUis also pass through here, so they dispatch
        // selectFont too unless the download fonts screen is showing.
        if (fontViewModel.isShowingDownloadFontsScreen) {
            return
        }
        PanelController.dispatch(this, ToolEvents.FontToolbar.Action.Kind.selectFont())
    }
}
