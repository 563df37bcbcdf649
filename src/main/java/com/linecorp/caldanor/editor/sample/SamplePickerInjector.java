/*
 * Component contract SamplePickerHiltBase casts to when it injects a SamplePickerActivity.
 */
package com.linecorp.caldanor.editor.sample;

public interface SamplePickerInjector {
    void injectPicker(SamplePickerActivity instance);
}
