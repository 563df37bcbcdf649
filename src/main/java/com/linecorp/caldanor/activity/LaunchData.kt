package com.linecorp.caldanor.activity

import com.linecorp.caldanor.model.LanviLio

/**
 * lanviLio defaults to null and is passed unchanged to CameraRecorderActivity.
 */
data class LaunchData(val lanviLio: LanviLio? = null)
