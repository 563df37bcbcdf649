package com.navercorp.nelo2.android;

import android.content.Context;

/**
 * The settings of one sender instance: where its logs go and what they are tagged with.
 */
class NeloHandle {
    final String instanceName;
    final Context androidContext;
    /** Base URL of the log collector; events are posted to its "_store" path. */
    final String reportServer;
    final String projectName;
    final String projectVersion;

    NeloHandle(String instanceName, Context androidContext, String reportServer, String projectName,
               String projectVersion) {
        this.instanceName = instanceName;
        this.androidContext = androidContext;
        this.reportServer = reportServer;
        this.projectName = projectName;
        this.projectVersion = projectVersion;
    }
}
