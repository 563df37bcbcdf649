/*
 * Pairs a LanviLio with the source image Uri that EditImageContract sends for cropping.
 */
package com.linecorp.caldanor.activity

import android.net.Uri
import com.linecorp.caldanor.model.LanviLio

data class CropImageInput(
    val lanviLio: LanviLio,
    val sourceImageUri: Uri
)
