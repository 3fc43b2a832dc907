/*
 * Calls a listener when a connectivity broadcast reports an active, connected network, between
 * register and unregister on an activity. The receiver skips the first broadcast after each
 * register and logs, rather than throws, on any failure.
 */
package webprint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import logging.LogProvider;

public class ConnectivityWatcher {

    static LogProvider.Logger logger = LogProvider.getInstance().getLogger("WifiAwareActivityDecorator");

    private boolean initialized;

    /**
     * Checks the current connectivity on every broadcast, so the listener can fire repeatedly
     * while connected, not only on transitions.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                // Only broadcasts after the first one since registering are passed on.
                if (isConnected && initialized && listener != null)
                    listener.onConnected();

                // Set even when disconnected, because the sticky connectivity broadcast delivered
                // at registration reports existing state rather than a change.
                initialized = true;
            } catch (Throwable e) {
                logger.error(e.getMessage(), e);
            }
        }
    };
    private ConnectivityListener listener;

    public ConnectivityWatcher(ConnectivityListener  listener) {
        this.listener = listener;
    }

    public void register(Activity activity) {
        try {
            // Reset so that every registration again ignores its first broadcast.
            initialized = false;
            activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            logger.error(e.getMessage(), e);
        }
    }

    public void unregister(Activity activity) {
        try {
            // The IllegalArgumentException raised for a receiver that is not registered is
            // ignored, so repeat calls do nothing.
            activity.unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

}
