// A stand-in for the sign-in SDK's LineEnvConfig, written from its one subclass in this project
// (app/line/LineEnvironmentConfig.kt), which adds nothing to it.
package com.linecorp.linesdk.api;

/** The sign-in SDK's environment settings; the stand-in, which calls no server, has none. */
public class LineEnvConfig {
}
