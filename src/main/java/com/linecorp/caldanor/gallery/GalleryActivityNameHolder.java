/*
 * Reassignable static string, initially equal to GalleryActivityNameAlias.galleryActivityAlias.
 */
package com.linecorp.caldanor.gallery;

public final class GalleryActivityNameHolder {
    public static String galleryActivityName = "com.linecorp.caldanor.gallery.y";
}
