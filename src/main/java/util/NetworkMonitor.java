/*
 * Wraps ConnectivityManager for two purposes: a one-off check of whether the active network is
 * connected, and a default-network callback that forwards onAvailable and onLost to the current
 * listener. The callback is registered on the first non-null listener and stays registered until
 * stop(). Until then, setListener only swaps the listener field that the callback reads on each
 * event.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected, and reports changes of the default network
 * to one listener.
 */
public class NetworkMonitor {

    public interface Listener {
        void onNetworkLost();

        void onNetworkAvailable();
    }

    private final ConnectivityManager connectivityManager;
    /**
     * This field is volatile because the system callback may read it on another thread while
     * setListener writes it.
     */
    private volatile Listener listener;
    private ConnectivityManager.NetworkCallback callback;

    public NetworkMonitor(Context context) {
        this.connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkAvailable() {
        // A missing connectivity service counts as no network.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /** A null listener stops the reports; a new one replaces the old. */
    public synchronized void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null && callback == null && connectivityManager != null) {
            callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // The listener is read once into a local, so a setListener(null) between the
                    // check and the call cannot lead to a null call.
                    Listener current = NetworkMonitor.this.listener;
                    if (current != null) {
                        current.onNetworkAvailable();
                    }
                }

                @Override
                public void onLost(Network network) {
                    Listener current = NetworkMonitor.this.listener;
                    if (current != null) {
                        current.onNetworkLost();
                    }
                }
            };
            try {
                connectivityManager.registerDefaultNetworkCallback(callback);
            } catch (RuntimeException e) {
                callback = null;
            }
        }
    }

    public synchronized void stop() {
        if (callback != null) {
            try {
                // Failures while unregistering are ignored, and the callback is cleared either
                // way, so stop() can be called again.
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (RuntimeException ignored) {
            }
            callback = null;
        }
    }
}
