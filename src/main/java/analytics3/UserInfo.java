package analytics3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Who sends the events: a client id and a device id made once per installation, the machine id
 * the app sets for the signed-in user, and the service's tracking id. Ids are kept in
 * SharedPreferences.
 */
class UserInfo {
    private static final String PREFS = "uts.preference.user";

    String clientId;
    String deviceId;
    private String machineId;
    private String userId;
    private String trackingId;
    private boolean clientIdNew;
    private SharedPreferences prefs;

    void init(Context context, String trackingId) {
        this.trackingId = trackingId;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = prefs.getString("clientId", null);
        clientIdNew = clientId == null;
        if (clientIdNew) {
            clientId = UUID.randomUUID().toString();
        }
        deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        machineId = prefs.getString("machineId", null);
        userId = prefs.getString("userId", null);
        save();
    }

    /** True when init had to make a new client id, i.e. nothing was stored before. */
    boolean isClientIdNew() {
        return clientIdNew;
    }

    String getTrackingId() {
        return trackingId;
    }

    String getUserId() {
        return userId;
    }

    String getMachineId() {
        return machineId;
    }

    void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    void save() {
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .putString("clientId", clientId)
                .putString("deviceId", deviceId)
                .putString("machineId", machineId)
                .putString("userId", userId)
                .apply();
    }
}
