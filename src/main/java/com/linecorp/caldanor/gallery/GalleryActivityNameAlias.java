/*
 * Public, reassignable static string holding a fully qualified class name.
 */
package com.linecorp.caldanor.gallery;

public final class GalleryActivityNameAlias {
    public static String galleryActivityAlias = "com.linecorp.caldanor.gallery.y";
}
