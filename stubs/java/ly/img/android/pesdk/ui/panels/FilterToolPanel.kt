// Stand-in for the photo-editor SDK host (not served): the SDK's filter tool, which the app's panel extends.
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.ColorMatrix
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem
import ly.img.android.pesdk.ui.panels.item.FilterItem

/** The filters as a list of options; choosing one sets the colour matrix of the image's filter. */
open class FilterToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.ItemClickListener<AbstractIdItem?> {

    private val filterSettings = stateHandler.getSettings(FilterSettings::class.java)

    override fun getLayoutResource() = adjustment.LayoutResIds.adjustmentPanel

    override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(FilterSettings::class.java)

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        view.findViewById<RecyclerView>(common.ListViewResIds.optionList)?.adapter = OptionAdapter().apply {
            setData(filters)
            setOnItemClickListener(this@FilterToolPanel)
        }
    }

    override fun onItemClick(item: AbstractIdItem?) {
        if (item is FilterItem) filterSettings.colorMatrix = item.colorMatrix
    }

    override fun createShowAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
    override fun createExitAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)
    override fun onDetached() {}

    /**
     * This stub offers only these three fixed filters, built from colour matrices here, while the
     * SDK's filter tool lists the filters set in its filter configuration.
     */
    companion object {
        /** No filter, black and white, and sepia. */
        val filters = listOf(
            FilterItem("imgly_filter_none", "None", null),
            FilterItem("imgly_filter_bw", "B&W", ColorMatrix().apply { setSaturation(0f) }.array),
            FilterItem("imgly_filter_sepia", "Sepia", ColorMatrix().apply {
                setSaturation(0f); postConcat(ColorMatrix().apply { setScale(1.07f, 0.74f, 0.43f, 1f) })
            }.array),
        )
    }
}
