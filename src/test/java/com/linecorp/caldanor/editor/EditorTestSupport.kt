package com.linecorp.caldanor.editor

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import java.io.File

/** The first view of type [T] under this one, depth first. */
internal inline fun <reified T : View> View.find(): T? = find(T::class.java)

internal fun <T : View> View.find(type: Class<T>): T? {
    if (type.isInstance(this)) return type.cast(this)
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
    return null
}

/** Writes the screen to target/screenshots/[name].png, for a look at it. */
internal fun ComposeTestRule.screenshot(name: String) {
    val dir = File(System.getProperty("screenshots.dir", "target/screenshots")).apply { mkdirs() }
    File(dir, "$name.png").outputStream().use {
        onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}
