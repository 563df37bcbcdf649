// Stand-in for the photo-editor SDK host (not served): only the members the tree calls.
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.ContextWrapper
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/** An activity of the SDK: it owns the state handler of its screen. */
abstract class x_2 : AppCompatActivity(), StateHandler.Owner {
    override val stateHandler: StateHandler by lazy { StateHandler(this) }
    fun d(): SettingsHolderInterface = stateHandler
    override fun onCreate(savedInstanceState: Bundle?) {
        AppContext.context = applicationContext
        super.onCreate(savedInstanceState)
    }
}

/** The editor's activity. */
abstract class EditorActivity : x_2() {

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

/** Opens a photo editor for the image that the settings list's load settings name. */
class PhotoEditorBuilder(activity: Activity) {
    private var settingsList: SettingsList? = null
    fun j(settingsList: SettingsList) = apply { this.settingsList = settingsList }
    fun k(activity: Activity, requestCode: Int) {
        val source = settingsList?.settings?.get(LoadSettings::class.java)?.get("source") as Uri?
        activity.startActivityForResult(Intent(Intent.ACTION_EDIT).setDataAndType(source, "image/*"), requestCode)
    }
}
