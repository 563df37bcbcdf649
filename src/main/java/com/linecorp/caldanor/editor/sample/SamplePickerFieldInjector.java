/*
 * Assigns the supplied EditorNavigator to the given SamplePickerActivity's editorNavigator field
 * from outside the activity.
 */
package com.linecorp.caldanor.editor.sample;

import editornav.EditorNavigator;

public final class SamplePickerFieldInjector {
    public static void injectPickerDependency(SamplePickerActivity instance, EditorNavigator editorNavigator) {
        instance.editorNavigator = editorNavigator;
    }
}
