package app.sticker.validation

import android.content.Context
import com.linecorp.caldanor.network.response.Error
import qp.R.string as StringIds

/**
 * A violation the server reported for one field; its text is the server's message.
 */
data class OnServerViolation(val error: Error) : ViolationType {
    override val resId: Int
        get() = StringIds.generalViolation

    override fun getText(context: Context): String = error.message
}
