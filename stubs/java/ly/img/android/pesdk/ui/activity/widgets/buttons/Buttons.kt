// Stand-in for the photo-editor SDK's camera buttons (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ToggleButton

/** Takes a picture. */
class ShutterButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs)

/** Opens the gallery; shows the last picture inside it. */
class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/** Opens and closes a panel. */
class ExpandToggleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ToggleButton(context, attrs)
