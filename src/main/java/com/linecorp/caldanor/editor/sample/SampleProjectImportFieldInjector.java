/*
 * Assigns an EditorNavigator or a TempFileManager to the matching field of a
 * SampleProjectImportActivity; each static method sets one field.
 */
package com.linecorp.caldanor.editor.sample;

import app.sticker.tempfile.TempFileManager;

import editornav.EditorNavigator;

public final class SampleProjectImportFieldInjector {
    public static void injectImportDependency(SampleProjectImportActivity instance, EditorNavigator editorNavigator) {
        instance.editorNavigator = editorNavigator;
    }

    /**
     * Stores the given TempFileManager in tempFileManager.
     */
    public static void injectImportHelper(SampleProjectImportActivity instance, TempFileManager tempFileManager) {
        instance.tempFileManager = tempFileManager;
    }
}
