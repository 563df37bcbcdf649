package uiresources

import com.linecorp.caldanor.R

/** Icons of the text tool's quick options. */
object Icons {
    val opacity = R.drawable.imgly_icon_option
    val undo = R.drawable.imgly_icon_undo
    val redo = R.drawable.imgly_icon_redo
}
