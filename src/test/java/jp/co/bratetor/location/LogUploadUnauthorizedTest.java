package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.bratetor.location.db.log.LocationResultHolderDao;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.LogHistoryServerStub;

/** A log server that refuses the signature stops that app and tells it so. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadUnauthorizedTest {
    private LogHistoryServerStub server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wrongSecretStopsTheAppAndKeepsItsRows() throws Exception {
        server = new LogHistoryServerStub(0, "app1", "s3cret").start();
        ServiceHost host = new ServiceHost();
        // This secret differs from the stub's, so the signature is refused.
        host.send(host.startWithLogHistory("app1", server.url(), "wrong"));
        host.feedFix("gps", 35.681236, 139.767125, 10f);
        host.fireRegularCheck();

        // The refusal comes back on the upload thread, so the test waits for the Error Intent.
        assertTrue(host.waitFor(() -> host.last("Error") != null));
        assertEquals(1, host.last("Error").getIntExtra("ErrorStatus", -1));
        // One request only: nothing more is sent after the refusal during the test.
        assertEquals(1, server.requests());
        assertEquals(0, server.rows().size());
        // The unsent fix stays in the table after the refusal.
        assertEquals(1, new LocationResultHolderDao(host.app).count("app1", "LocationResultHolder"));
        assertEquals(0, LocationServiceExecuteParameterManager.getInstance().getLocationServiceExecuteParameterListSize());
        assertTrue(host.stoppedItself());
        // With the app removed, no regular check alarm is left to fire.
        assertFalse(host.fireRegularCheck());
        host.destroy();
    }
}
