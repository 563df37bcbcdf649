/*
 * Answers the use case's MIME-type query through ContentResolver.getType, which yields null when
 * the provider reports no type.
 */
package app.gallery.pixel

import android.content.ContentResolver
import android.net.Uri

internal class ContentUriResolver(
    private val contentResolver: ContentResolver,
) : CheckForSemiTransparentPixelUseCase.UriResolver {
    override fun getMimeType(uri: Uri): String? {
        return contentResolver.getType(uri)
    }
}
