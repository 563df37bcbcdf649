package animation

import android.view.View
import ly.img.android.pesdk.utils.ViewAnimatorListener

/** Shows the views while they animate and hides the ones that end transparent. */
class ViewArrayAnimatorListener(vararg views: View?) : ViewAnimatorListener(*views)
