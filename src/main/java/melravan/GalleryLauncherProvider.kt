/*
 * Returns a new GalleryLauncherImpl on every call, exposed only as GalleryLauncher.
 */
package melravan

fun createGalleryLauncher(): GalleryLauncher {
    return GalleryLauncherImpl()
}
