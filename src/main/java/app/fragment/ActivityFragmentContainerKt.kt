/*
 * Sets the activity's whole content to a new FragmentContainerView that carries the
 * stickers_main_container id, so fragments can be placed into it by that id.
 */
package app.fragment

import android.app.Activity
import androidx.fragment.app.FragmentContainerView
import qp.R.id as IdResourceIds

fun Activity.setFragmentContainer() {
    val fragmentContainer = FragmentContainerView(this)
    fragmentContainer.id = IdResourceIds.stickers_main_container
    setContentView(fragmentContainer)
}
