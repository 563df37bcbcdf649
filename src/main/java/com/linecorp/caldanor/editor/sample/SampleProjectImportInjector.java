/*
 * Component contract SampleProjectImportHiltBase casts to before injecting a
 * SampleProjectImportActivity.
 */
package com.linecorp.caldanor.editor.sample;

public interface SampleProjectImportInjector {
    void injectImport(SampleProjectImportActivity instance);
}
