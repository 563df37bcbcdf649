/*
 * Supplies a semi-transparent pixel check use case, built for a given Context, and a gallery
 * launcher.
 */
package di

import android.content.Context
import melravan.GalleryLauncher
import melravan.createGalleryLauncher
import app.gallery.pixel.CheckForSemiTransparentPixelUseCase
import app.gallery.pixel.CheckForSemiTransparentPixelUseCaseFactory

class ProviderModule {

    /**
     * Nothing is cached here; each call delegates again.
     */
    fun provideCheckForSemiTransparentPixelUseCase(context: Context): CheckForSemiTransparentPixelUseCase =
        CheckForSemiTransparentPixelUseCaseFactory.create(context)
    fun provideGalleryLauncher(): GalleryLauncher = createGalleryLauncher()

}
