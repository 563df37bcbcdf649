// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import com.linecorp.caldanor.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView

/** A list of colours; a tap sets the colour. */
abstract class ColorOptionToolPanel(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    OptionAdapter.ItemClickListener<ColorItem> {
    abstract fun getColor(): Int
    abstract fun setColor(color: Int)
    abstract fun getColorList(): ArrayList<ColorItem>

    override fun getLayoutResource() = R.layout.imgly_panel_tool_color
    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)
        view.findViewById<HorizontalListView>(R.id.horizontalListView)!!.setAdapter(OptionAdapter().apply {
            setData(getColorList()); itemClickListener = this@ColorOptionToolPanel
        })
    }
    override fun onItemClick(entity: ColorItem) = setColor(entity.colorAsset.color)
    override fun createShowAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(0)
    override fun createExitAnimator(view: View): Animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(0)
    override fun onDetached() {}
}
