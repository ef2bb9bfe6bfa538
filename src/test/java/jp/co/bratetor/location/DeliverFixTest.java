package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.co.bratetor.location.db.log.LocationResultHolderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The best fix is delivered at the interval and saved. */
@RunWith(RobolectricTestRunner.class)
public class DeliverFixTest {

    @Test
    public void alarmDeliversGpsFixAndSavesIt() {
        ServiceHost host = new ServiceHost();
        // The phone already holds a GPS fix when positioning starts: it is the first one sent.
        host.feedFix("gps", 35.689487, 139.691706, 10f);
        host.send(host.start("app1", "GPS"));
        assertTrue(host.fireRegularCheck());
        assertEquals(35.689487, host.last("Measure").getDoubleExtra("Latitude", 0), 1e-9);

        // feedFix moves the clock 30 seconds, so this fix is newer than the one already sent.
        host.feedFix("gps", 35.681236, 139.767125, 10f);

        assertTrue(host.fireRegularCheck());

        Intent measure = host.last("Measure");
        assertEquals("OK", measure.getStringExtra("Result"));
        assertEquals(35.681236, measure.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(139.767125, measure.getDoubleExtra("Longitude", 0), 1e-9);
        assertEquals("gps", measure.getStringExtra("Provider"));
        // No tolerance: the float accuracy must arrive unchanged.
        assertEquals(10f, measure.getFloatExtra("Accuracy", 0), 0);
        // Both delivered fixes are saved, so the table holds two rows for app1.
        assertEquals(2, new LocationResultHolderDao(host.app).count("app1", "LocationResultHolder"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }
}
