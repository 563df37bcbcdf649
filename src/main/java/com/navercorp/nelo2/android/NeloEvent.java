package com.navercorp.nelo2.android;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log record waiting in the LogQueue. An event with a throwable also carries the device
 * report of DeviceInfo, which ends with the throwable's stack trace.
 */
class NeloEvent {
    private final String instanceName;
    private final String projectName;
    private final String projectVersion;
    private final String logLevel;
    private final String errorCode;
    private final String body;
    private final String exception;
    private final String deviceInfo;
    private final long logTime;

    NeloEvent(NeloHandle handle, String logLevel, String errorCode, String body, Throwable throwable) {
        this.instanceName = handle.instanceName;
        this.projectName = handle.projectName;
        this.projectVersion = handle.projectVersion;
        this.logLevel = logLevel;
        this.errorCode = errorCode;
        this.body = body;
        this.exception = throwable == null ? null : throwable.toString();
        this.deviceInfo = throwable == null ? null : new String(DeviceInfo.getDeviceInformationString(handle, throwable));
        this.logTime = System.currentTimeMillis();
    }

    public String getInstanceName() {
        return instanceName;
    }

    /**
     * The record as the collector takes it; fields without a value are left out.
     */
    String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("projectName", projectName);
        json.put("projectVersion", projectVersion);
        json.put("logLevel", logLevel);
        json.putOpt("errorCode", errorCode);
        json.put("body", body);
        json.putOpt("exception", exception);
        json.putOpt("deviceInfo", deviceInfo);
        json.put("host", Build.MODEL);
        json.put("logTime", logTime);
        return json.toString();
    }
}
