package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import jp.co.bratetor.location.db.log.LocationResultHolderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the best fix is delivered at the interval and saved. */
@RunWith(RobolectricTestRunner.class)
public class DeliverFixTest {

    @Test
    public void alarmDeliversGpsFixAndSavesIt() {
        ServiceHost host = new ServiceHost();
        host.send(host.start("app1", "GPS"));
        host.feedFix("gps", 35.681236, 139.767125, 10f);

        assertTrue(host.fireRegularCheck());

        Intent measure = host.last("Measure");
        assertEquals("OK", measure.getStringExtra("Result"));
        assertEquals(35.681236, measure.getDoubleExtra("Latitude", 0), 1e-9);
        assertEquals(139.767125, measure.getDoubleExtra("Longitude", 0), 1e-9);
        assertEquals("gps", measure.getStringExtra("Provider"));
        assertEquals(10f, measure.getFloatExtra("Accuracy", 0), 0);
        assertEquals(1, new LocationResultHolderDao(host.app).count("app1", "LocationResultHolder"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }
}
