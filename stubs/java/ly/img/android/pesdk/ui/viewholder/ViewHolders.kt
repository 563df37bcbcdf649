// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import ly.img.android.pesdk.ui.adapter.OptionAdapter

open class DefaultViewHolder(view: View) : OptionAdapter.ViewHolder<Any, Any>(view)
class FontViewHolder(view: View) : DefaultViewHolder(view)
class FontPreviewViewHolder(view: View) : DefaultViewHolder(view)
class SpaceFillViewHolder(view: View) : DefaultViewHolder(view)
