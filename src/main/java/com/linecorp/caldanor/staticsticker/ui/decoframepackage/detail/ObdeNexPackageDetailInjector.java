package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail;

/**
 * Injects members into a {@link ObdeNexPackageDetailActivity}.
 */
public interface ObdeNexPackageDetailInjector {
    /**
     * Called only from the base activity's injectActivity, which runs it at most once per
     * instance.
     */
    void injectActivity(com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.ObdeNexPackageDetailActivity arg);
}
