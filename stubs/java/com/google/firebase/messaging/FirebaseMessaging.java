// A stand-in for Firebase Cloud Messaging's FirebaseMessaging, written from its callers in this
// project (push/PushNotificationUtil). There is no messaging backend here: the app instance gets
// one random registration token, kept until deleteToken(), and getToken() completes with it.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final SecureRandom random = new SecureRandom();
    private String token;

    FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The registration token of this app instance, made on first request. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = newToken();
        }
        return Tasks.forResult(token);
    }

    /** Drops the token; the next getToken() makes a new one. */
    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
