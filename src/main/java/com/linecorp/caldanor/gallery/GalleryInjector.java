package com.linecorp.caldanor.gallery;

/**
 * GalleryHiltBase casts the result of generatedComponent() to this interface before injecting.
 */
public interface GalleryInjector {
    void injectGallery(GalleryActivity instance);
}
