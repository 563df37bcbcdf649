/*
 * Holds an image's width, height and pixel ints. The generated equals and hashCode compare the
 * IntArray by reference, not by its contents.
 */
package com.linecorp.caldanor.apng

@Suppress("ArrayInDataClass")
data class ImageRawData(
    val width: Int,
    val height: Int,
    val data: IntArray
)
