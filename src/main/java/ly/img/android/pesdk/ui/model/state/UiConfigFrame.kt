/*
 * Holds the frame tool's UI configuration as settings that can be written to and rebuilt from a
 * Parcel. Each list is a property delegated to ImglySettings.PropertyDelegate, whose first
 * argument supplies the default contents. The frame list starts empty and is filled through
 * setFrameList. The option and quick option lists start with fixed items. CREATOR rebuilds an
 * instance by passing the Parcel to the same constructor that takes a nullable Parcel for fresh
 * instances.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.frame.R
import ly.img.android.pesdk.ui.panels.item.FrameItem
import ly.img.android.pesdk.ui.panels.item.FrameOption
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.ToggleOption
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.utils.DataSourceArrayList

open class UiConfigFrame(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Kept private so callers read it through frameList and change it through setFrameList, never
     * by assigning a new list.
     */
    private var frameListValue by ImglySettings.PropertyDelegate(
        DataSourceIdItemList<FrameItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    val frameList: DataSourceIdItemList<FrameItem>
        get() = frameListValue

    /**
     * The default holds three frame options in the order none, bottom, top, and that insertion
     * order is the list order.
     */
    val optionList by ImglySettings.PropertyDelegate(
        DataSourceArrayList<OptionItem>().apply {
            add(FrameOption(5, R.string.pesdk_frame_option_none,
                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_frame_none)))
            add(FrameOption(3, R.string.pesdk_frame_option_bottom,
                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_frame_bottom)))
            add(FrameOption(4, R.string.pesdk_frame_option_top,
                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_frame_top)))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Calls setAll on the list already held by the delegate instead of assigning a new one, so any
     * holder of the frameList reference sees the new items.
     */
    fun setFrameList(frameList: List<FrameItem>) {
        this.frameList.setAll(frameList)
    }

    /**
     * The single toggle sits between two SpaceFillItem entries, one on each side of it.
     */
    val quickOptionsList by ImglySettings.PropertyDelegate(
        DataSourceArrayList<OptionItem>().apply {
            add(SpaceFillItem(1))
            add(ToggleOption(0, R.string.pesdk_frame_option_to_front,
                ImageSource.create(ly.img.android.pesdk.ui.R.drawable.imgly_icon_to_front)))
            add(SpaceFillItem(1))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null, null, null, null, null
    )

    /**
     * Widens the protected Object.clone to public and delegates to the ImglySettings
     * implementation.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where the Android Parcelable
        // mechanism looks for it.
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigFrame> = object : Parcelable.Creator<UiConfigFrame> {
            override fun createFromParcel(source: Parcel): UiConfigFrame {
                return UiConfigFrame(source)
            }

            override fun newArray(size: Int): Array<UiConfigFrame?> {
                return arrayOfNulls(size)
            }
        }
    }

}
