/*
 * Wraps an OkHttpClient so that each newCall first asks NetworkConnectivityManager whether the
 * device is connected. When it is not, a NoConnectivityException is thrown instead of creating a
 * call. Otherwise the request goes unchanged to the wrapped client.
 */
package in.syvovo.doctorcphlebotomists.api.http;

import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class ConnectivityAwareUrlClient extends OkHttpClient {
    private final String TAG = ConnectivityAwareUrlClient.class.getSimpleName();

    private OkHttpClient wrappedClient;
    private NetworkConnectivityManager ncm;
    ConnectivityAwareUrlClient(OkHttpClient wrappedClient, NetworkConnectivityManager ncm) {
        this.wrappedClient = wrappedClient;
        this.ncm = ncm;
    }

    @Override
    public Call newCall(Request request) throws NoConnectivityException {
        if (!ncm.isConnected()) {
            Log.d(TAG, "No connectivity " + request.toString());
            throw new NoConnectivityException("No Internet Connection!!!!!!!!!!");
        }

        // Only the wrapped client's configuration applies, not this instance's own settings.
        return wrappedClient.newCall(request);
    }
}
