package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail;

/**
 * Holds the same string as ObdeNexPackageDetailTarget; change both together.
 */
public final class ObdeNexPackageDetailTargetAlias {
    // Class name of the injection target.
    public static String targetClassName = "com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.m0";
}
