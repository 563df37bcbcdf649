// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.content.ContextWrapper
import androidx.appcompat.app.AppCompatActivity
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** The editor's activity: it owns the state handler of the editor. */
abstract class EditorActivity : AppCompatActivity(), StateHandler.Owner {
    override val stateHandler: StateHandler by lazy { StateHandler(this) }

    companion object {
        /** The editor activity a context belongs to. */
        @JvmStatic
        fun getInstance(context: Context): EditorActivity {
            var c = context
            while (c !is EditorActivity) c = (c as ContextWrapper).baseContext
            return c
        }
    }
}
