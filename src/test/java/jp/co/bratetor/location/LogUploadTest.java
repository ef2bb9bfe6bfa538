package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Map;

import jp.co.bratetor.location.db.log.LocationResultHolder;
import jp.co.bratetor.location.db.log.LocationResultHolderDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.LogHistoryServerStub;

/** Saved fixes reach the log server, signed, and the sent rows are deleted. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private LogHistoryServerStub server;

    /**
     * Runs even when the test fails, so the stub's port is freed.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savedFixesAreUploadedOnceAndDeleted() throws Exception {
        // Port 0 lets the stub pick a free port; it accepts only client app1 signed with s3cret.
        server = new LogHistoryServerStub(0, "app1", "s3cret").start();
        ServiceHost host = new ServiceHost();
        LocationResultHolderDao dao = new LocationResultHolderDao(host.app);
        Intent start = host.startWithLogHistory("app1", server.url(), "s3cret");
        // Signed as OAuth encodes a space, tilde and asterisk.
        start.putExtra("ApplicationParameter", "walk ~*");
        host.send(start);

        // Default PositionInformationHoldingCount 1: the one saved fix is posted at once.
        host.feedFix("gps", 35.681236, 139.767125, 10f);
        host.fireRegularCheck();
        assertTrue(host.waitFor(() -> dao.count("app1", "LocationResultHolder") == 0));
        assertEquals(1, server.rows().size());
        Map<String, String> row = server.rows().get(0);
        assertEquals("35.681236", row.get("lat"));
        assertEquals("139.767125", row.get("lon"));
        // Accuracy 10 is sent as acr 3.
        assertEquals("3", row.get("acr"));
        // mid is the ANDROID_ID that ServiceHost sets.
        assertEquals("35000000001", row.get("mid"));
        assertEquals("walk ~*", row.get("anyInfo"));

        // 1000 rows wait unsent; with the next fix they go out as a full batch and a batch of one.
        for (int i = 0; i < 1000; i++) {
            LocationResultHolder holder = new LocationResultHolder();
            holder.setUid("35000000001");
            holder.setSid("app1");
            holder.setPositioningDate("20261212");
            holder.setPositioningTime("080000");
            // Each row gets its own latitude, from 35.0000 to 35.0999, so the rows differ.
            holder.setLatitude(35.0 + i / 10000.0);
            holder.setLongtitude(139.0);
            holder.setAltitude(0.0);
            dao.save(holder, "LocationResultHolder");
        }
        host.feedFix("gps", 35.681300, 139.767200, 10f);
        host.fireRegularCheck();
        assertTrue(host.waitFor(() -> dao.count("app1", "LocationResultHolder") == 0));
        // Three requests: the first fix, then 1000 rows as one batch and the new fix alone, so a
        // batch holds at most 1000 rows.
        assertEquals(3, server.requests());
        assertEquals(1002, server.rows().size());
        // The last row is the new fix; 35.681300 is sent as 35.6813, without trailing zeros.
        assertEquals("35.6813", server.rows().get(1001).get("lat"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }
}
