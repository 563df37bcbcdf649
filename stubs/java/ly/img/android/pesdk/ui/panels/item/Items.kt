// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.panels.item

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.ColorAsset
import ly.img.android.pesdk.linker.ConfigMap
import ly.img.android.pesdk.ui.adapter.DataSourceInterface
import ly.img.android.pesdk.ui.adapter.OptionAdapter
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList
import ly.img.android.pesdk.ui.viewholder.DefaultViewHolder

/** An entry of an option list: a name (text or string resource) and an icon. */
abstract class AbstractItem : DataSourceInterface, Parcelable {
    private var nameText: String? = null
    private var nameRes = 0
    var imageSource: ImageSource? = null
    /** Set when the item's view must be bound again. */
    var needsUpdate = false
    var isVisible = true

    constructor()
    constructor(descriptor: String?, source: ImageSource?) { nameText = descriptor; imageSource = source }
    constructor(descriptor: Int, source: ImageSource?) { nameRes = descriptor; imageSource = source }
    constructor(descriptor: Int) { nameRes = descriptor }
    protected constructor(parcel: Parcel) {
        nameText = parcel.readString(); nameRes = parcel.readInt()
        imageSource = parcel.readParcelable(ImageSource::class.java.classLoader)
    }

    /** The shown name. */
    open val name: String
        get() = nameText ?: if (nameRes != 0) runCatching { AppContext.getResources().getString(nameRes) }.getOrDefault("") else ""
    fun C(needsUpdate: Boolean) { this.needsUpdate = needsUpdate }

    open fun getViewHolderClass(): Class<*> = DefaultViewHolder::class.java
    open fun getLayoutResource(): Int = 0
    open fun getItemType(): Int = 0
    open fun isSelectable(): Boolean = true
    open fun isEnabledByDefault(): Boolean = true
    open fun isColorizable(): Boolean = false
    open fun isSelected(): Boolean = false
    open fun setSelected(selected: Boolean) {}
    open fun createThumbnail(maxWidth: Int): Bitmap? = getBitmap(maxWidth)
    open fun getBitmap(size: Int): Bitmap? = imageSource?.getBitmap(size, size, true, null as IntArray?)

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(nameText); dest.writeInt(nameRes); dest.writeParcelable(imageSource, flags)
    }
}

/** An item known by its id, that stands for an asset of the same id. */
abstract class AbstractIdItem : AbstractItem {
    @JvmField val id: String
    @JvmField protected var selected = false

    constructor(identifier: String, descriptor: String?, source: ImageSource?) : super(descriptor, source) { id = identifier }
    constructor(identifier: String, descriptor: Int, source: ImageSource?) : super(descriptor, source) { id = identifier }
    constructor(identifier: String, descriptor: String?) : super(descriptor, null) { id = identifier }
    protected constructor(parcel: Parcel) : super(parcel) { id = parcel.readString()!! }

    val identifier: String get() = id
    fun getId(): String = id
    fun n(): String = id
    open fun <T : AbstractAsset> getConfigAsset(assetConfig: ConfigMap<T>): T? = assetConfig.i(id)
    fun <T : AbstractAsset> findAsset(assets: ConfigMap<T>): T? = assets.i(id)
    override fun writeToParcel(dest: Parcel, flags: Int) { super.writeToParcel(dest, flags); dest.writeString(id) }
}

open class SpaceItem : OptionItem {
    constructor(optionId: Int) : super(optionId)
    protected constructor(parcel: Parcel) : super(parcel)
    open val computedSize: Int get() = 0
}

open class ToggleOption : OptionItem {
    var isChecked = false
    private var enabledFlag = true
    fun isEnabled() = enabledFlag
    constructor(optionId: Int, name: Int, icon: Int) : super(optionId, name, ImageSource.create(icon))
    constructor(optionId: Int, icon: Int, isEnabled: Boolean) : super(optionId, 0, ImageSource.create(icon)) { enabledFlag = isEnabled }
    protected constructor(parcel: Parcel) : super(parcel)
    fun setEnabled(enabled: Boolean) { enabledFlag = enabled }
    fun setToggled(toggled: Boolean) { isChecked = toggled }
}

class AdjustOption(optionId: Int, name: Int, icon: ImageSource?) : OptionItem(optionId, name, icon)

open class TextStickerOption(optionId: Int) : OptionItem(optionId)
class TextStickerQuickOption(optionId: Int) : OptionItem(optionId)
class TextStickerColorOption(optionId: Int, private var colorValue: Int) : TextStickerOption(optionId) {
    fun getColor() = colorValue
    fun setColor(color: Int) { colorValue = color }
}
class TextStickerAlignOption(optionId: Int, private var alignValue: Paint.Align?) : TextStickerOption(optionId) {
    fun getAlign() = alignValue
    fun setAlign(align: Paint.Align?) { alignValue = align }
}

open class ColorItem : AbstractItem {
    var colorAsset: ColorAsset = ColorAsset(0)
    constructor(name: Int, colorAsset: ColorAsset) : super(name) { this.colorAsset = colorAsset }
    constructor(name: Int) : super(name)
}
class ColorPipetteItem(name: Int) : ColorItem(name)

/** A filter: a colour matrix applied to the image. */
class FilterItem(identifier: String, name: String, val colorMatrix: FloatArray?) : AbstractIdItem(identifier, name)

/** A folder of items. */
class FolderItem(identifier: String, name: String, val itemList: DataSourceIdItemList<AbstractIdItem>) : AbstractIdItem(identifier, name)
