/*
 * Launches EditImageActivity by class name to crop an image and reads back the resulting Uri. The
 * companion builds the result intent, and parseResult reads that same Intent.data, so both sides
 * must keep using the data field.
 */
package com.linecorp.caldanor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import com.linecorp.caldanor.model.SeldaNex

class EditImageContract : ActivityResultContract<CropImageInput, Uri?>() {

    /**
     * The input travels to EditImageActivity as a Cropping action under the "seldaNex" key.
     */
    override fun createIntent(context: Context, input: CropImageInput): Intent {
        val intent = Intent().setClassName(context, "com.linecorp.caldanor.activity.EditImageActivity")
        intent.putExtra("seldaNex", SeldaNex.Cropping(input.lanviLio, input.sourceImageUri))
        return intent
    }

    /**
     * Any non-OK result code, or an OK result with no intent, yields null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null

    companion object {

        fun createIntent(imageUri: Uri): Intent =
            Intent().setData(imageUri)
    }
}
