package com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail;

/**
 * The class name is a plain string, so renaming that class will not update it.
 */
public final class ObdeNexPackageDetailTarget {
    // Class name of the injection target.
    public static String targetClassName = "com.linecorp.caldanor.staticsticker.ui.decoframepackage.detail.m0";
}
