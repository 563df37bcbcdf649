/*
 * Stores nullable Longs in intents by wrapping them in a Parcelable LongWrapper, and reads them
 * back with the type-safe lookup on API 33 and later.
 */
package app.extension

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.linecorp.caldanor.extension.LongWrapper

fun Intent.getLongExtra(key: String): Long? =
    when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ->
            getParcelableExtra<Parcelable>(key) as? LongWrapper
        else ->
            getParcelableExtra(key, LongWrapper::class.java)
    }?.value

fun Intent.putLongExtra(key: String, value: Long?) {
    putExtra(key, LongWrapper(value))
}
