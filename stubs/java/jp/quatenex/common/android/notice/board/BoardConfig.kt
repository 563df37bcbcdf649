// A stand-in for the notice SDK's BoardConfig, written from its callers in this project.
package jp.quatenex.common.android.notice.board

import android.app.Activity
import androidx.fragment.app.Fragment

/** Which screens show the notice board: the app's board activity and the fragment it hosts. */
object BoardConfig {
    @JvmStatic
    var boardActivity: Class<out Activity>? = null

    @JvmStatic
    var boardFragment: Class<out Fragment> = NoticeBoardFragment::class.java
}
