/*
 * Picks a BitmapSource for each SeldaNex state. Editing decodes the sticker file at its imageUrl.
 * Creating and Cropping resample the content Uri. UnitTest gets a blank bitmap.
 */
package image.loader

import android.content.Context
import com.linecorp.caldanor.model.SeldaNex

fun SeldaNex.createBitmapSource(context: Context): BitmapSource = when (this) {
    is SeldaNex.Editing -> FileBitmapSource(
        stickerImage.imageUrl,
        DecodingFileImageLoader()
    )
    is SeldaNex.Creating -> UriBitmapSource(context, imageUri, ContentResampleLoader())
    is SeldaNex.Cropping -> UriBitmapSource(context, imageUri, ContentResampleLoader())
    is SeldaNex.UnitTest -> BlankBitmapSource()
}
