/*
 * Checks how the REST adapter behaves with and without a network. With no active network, a call
 * fails with a RetrofitError caused by NoConnectivityException, and no request reaches the lab.
 * With a network, the same call returns the lab's answer.
 */
package in.syvovo.doctorcphlebotomists.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.api.http.NoConnectivityException;
import in.syvovo.doctorcphlebotomists.api.http.SyvoVoApi;

import org.junit.Test;

import retrofit.RetrofitError;

public class ConnectivityAwareUrlClientTest extends AppTestBase {

    @Test
    public void withoutANetworkACallFailsWithNoConnectivityAndReachesNoServer() {
        // A null active network info is how the shadow reports no connectivity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        try {
            SyvoVoApi.getRestAdapter(app).create(SyvoVoApi.AuthService.class).getVampireTypeSync();
            fail();
        } catch (RetrofitError error) {
            assertTrue(error.getCause() instanceof NoConnectivityException);
        }
        // The lab recorded no request at all.
        assertEquals(0, lab.requests().size());
    }

    @Test
    public void withANetworkTheCallReachesTheServer() {
        assertEquals("PHLEBOTOMIST", SyvoVoApi.getRestAdapter(app).create(SyvoVoApi.AuthService.class)
                .getVampireTypeSync().getVampireType());
    }
}
