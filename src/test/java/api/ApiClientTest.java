/*
 * Checks the API client against a stub server started on a data file: the start endpoints return
 * the file's style and terms, and a refused call reaches its subscriber as an HttpException
 * carrying the server's status. The base URL is handed over through a system property, and the
 * client is reset after the property is set and again after it is restored, so later tests do not
 * reuse a client built for this server.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybenex.base.BaseModel;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.network.NetworkClient;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void startEndpointsReturnTheServersDataAndRefusalsComeAsHttpException() throws Exception {
        StubServer server = StubServer.start("stubs/server/data.json", 0);
        // The property is saved so the finally block can put back whatever was there before; null
        // means it was unset, so it is cleared rather than set.
        String savedUrl = System.getProperty(NetworkClient.BASE_URL_PROPERTY);
        try {
            System.setProperty(NetworkClient.BASE_URL_PROPERTY, server.baseUrl());
            // Reset makes the next getInstance build its client after the property changes, so the
            // calls below go to this server.
            ApiClient.reset();
            assertEquals("#1E3A5F", ApiClient.getInstance().getAppStyle().blockingFirst().getData().getToolbarColor());

            BaseModel<AppTermsOfService> terms = ApiClient.getInstance().getTermsOfService().blockingFirst();
            assertTrue(terms.isSuccess());
            assertEquals(3, terms.getData().getId());

            // Accepting terms that are no longer current: the error type the screens' handlers test for.
            TestObserver<BaseModel<AppTermsOfService>> refused = ApiClient.getInstance().getTermsOfServiceById(99).test();
            // Waits up to ten seconds for the error or completion to arrive, so the assertions
            // below read a finished call.
            refused.awaitTerminalEvent(10, TimeUnit.SECONDS);
            refused.assertError(HttpException.class);
            // The status is read from the first error: 409 is the stub's refusal of terms id 99.
            assertEquals(409, ((HttpException) refused.errors().get(0)).code());
        } finally {
            server.stop();
            if (savedUrl == null) {
                System.clearProperty(NetworkClient.BASE_URL_PROPERTY);
            } else {
                System.setProperty(NetworkClient.BASE_URL_PROPERTY, savedUrl);
            }
            ApiClient.reset();
        }
    }
}
