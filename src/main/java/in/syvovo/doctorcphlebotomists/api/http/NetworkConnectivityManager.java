/*
 * Answers whether a network is connected by asking the system connectivity service on each call,
 * using the context kept from construction.
 */
package in.syvovo.doctorcphlebotomists.api.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network right now.
 */
public class NetworkConnectivityManager {

    private Context context;

    public NetworkConnectivityManager(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // When the system reports no active network, the null check returns false before
        // isConnected is called.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
