/*
 * Subclasses the SDK's LineEnvConfig without adding or overriding any members.
 */
package app.line

import com.linecorp.linesdk.api.LineEnvConfig

class LineEnvironmentConfig : LineEnvConfig()
