// Stand-in for the photo-editor SDK's editor result (not served): only the members the tree calls.
package result

import android.content.Intent
import android.net.Uri
import ly.img.android.EditorProduct
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/** What an SDK screen hands back: the result image as the intent's data, the source image, the status and product. */
object EditorSDKResult {
    const val STATUS = "EditorSDKResult.status"
    const val PRODUCT = "EditorSDKResult.product"
    const val SOURCE_URI = "EditorSDKResult.sourceUri"

    enum class Status { EXPORT_DONE }

    class Builder(private val status: Status) {
        private var product: EditorProduct? = null
        private var sourceUri: Uri? = null
        private var resultUri: Uri? = null
        /** The settings the result was made with; kept with the builder, not put in the intent. */
        var settingsList: SettingsList? = null
            private set
        fun setProduct(product: EditorProduct) = apply { this.product = product }
        fun setSettingsList(settingsList: SettingsList) = apply { this.settingsList = settingsList }
        fun setSourceUri(uri: Uri?) = apply { sourceUri = uri }
        fun setResultUri(uri: Uri?) = apply { resultUri = uri }
        fun toIntent(): Intent = Intent().setData(resultUri).putExtra(STATUS, status.name)
            .putExtra(PRODUCT, product?.name).putExtra(SOURCE_URI, sourceUri)
    }
}
