package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.location.Location;

import jp.co.bratetor.location.paramvisitor.LocationCheckVisitor;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that positioning rests on: how a fix is chosen, and how START's values are corrected. */
@RunWith(RobolectricTestRunner.class)
public class FixRulesTest {
    /**
     * One minute in milliseconds; the fix times below are built from it.
     */
    private static final long MINUTE = 60000L;
    private final LocationCheckVisitor visitor = new LocationCheckVisitor();

    /**
     * All fixes share longitude 139.7, so distances come from latitude alone: 0.001 degree is
     * about 111 m.
     */
    private static Location fix(String provider, double latitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(139.7);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    @Test
    public void gpsIsTakenWhenAccurateOrFarFromTheNetworkFix() {
        // GPS at accuracy 20 beats the network's 30; GPS at 80 loses when only about 111 m away,
        // but wins when about 1.1 km away.
        Location network = fix("network", 35.0, 30f, MINUTE);
        Location accurateGps = fix("gps", 35.001, 20f, MINUTE);
        Location roughGps = fix("gps", 35.001, 80f, MINUTE);
        Location farGps = fix("gps", 35.01, 80f, MINUTE);

        assertSame(accurateGps, visitor.checkGpsNetwork(accurateGps, network));
        assertSame(network, visitor.checkGpsNetwork(roughGps, network));
        assertSame(farGps, visitor.checkGpsNetwork(farGps, network));
    }

    @Test
    public void jumpsTooFarOrTooFastAreRejected() {
        // walk moves about 1.1 km in 10 minutes, about 1.9 m/s; tooFast moves the same in 1
        // minute, about 18.5 m/s; tooFar moves about 6.7 km in 60 minutes, the same speed as walk,
        // so it fails on distance alone.
        Location before = fix("network", 35.0, 30f, 0L);
        Location walk = fix("network", 35.01, 30f, 10 * MINUTE);
        Location tooFast = fix("network", 35.01, 30f, MINUTE);
        Location tooFar = fix("network", 35.06, 30f, 60 * MINUTE);

        // With no earlier fix there is nothing to compare, so the fix is kept.
        assertSame(walk, visitor.checkErrorLocation(walk, null));
        assertSame(walk, visitor.checkErrorLocation(walk, before));
        assertNull(visitor.checkErrorLocation(tooFast, before));
        assertNull(visitor.checkErrorLocation(tooFar, before));
        // The same jump makes the combined GPS and network check give no fix either.
        assertNull(visitor.checkGpsAccuracyWithErrorCheck(fix("gps", 35.0, 80f, MINUTE), tooFast, before));
    }

    @Test
    public void onlyFixesNewerThanTheLastNotificationCount() {
        Location location = fix("gps", 35.0, 10f, MINUTE);

        assertSame(location, visitor.useLocation(location, null));
        // A fix is used only if its time is later than the last notified time; an equal time
        // counts as already sent.
        assertNull(visitor.useLocation(location, MINUTE));
        assertSame(location, visitor.useLocation(location, MINUTE - 1));
    }

    @Test
    public void startValuesOutOfRangeAreCorrected() {
        LocationServiceExecuteParameter parameter = new LocationServiceExecuteParameter();
        // Intervals under 1000 ms are raised to 1000.
        parameter.setInterval(500);
        parameter.setSamePositionDeterminingCountThreshold(0);
        // Distance 0 is replaced with 50, while a count threshold of 0 stays 0.
        parameter.setSamePositionDeterminingDistance(0);
        // Equal thresholds of 30 are both reset: extension to 50 and stop to 20.
        parameter.setPositioningIntervalExtentionBatteryThreshold(30);
        parameter.setPositioningStopBatteryThreshold(30);
        parameter.validateParameter();
        assertEquals(1000, parameter.getInterval());
        assertEquals(0, parameter.getSamePositionDeterminingCountThreshold());
        assertEquals(50, parameter.getSamePositionDeterminingDistance());
        assertEquals(50, parameter.getPositioningIntervalExtentionBatteryThreshold());
        assertEquals(20, parameter.getPositioningStopBatteryThreshold());

        // A negative count falls back to 5, unlike 0; an extension threshold of 70 is kept, and a
        // stop level over 100 goes back to 20.
        parameter.setSamePositionDeterminingCountThreshold(-1);
        parameter.setPositioningIntervalExtentionBatteryThreshold(70);
        parameter.setPositioningStopBatteryThreshold(101);
        parameter.validateParameter();
        assertEquals(5, parameter.getSamePositionDeterminingCountThreshold());
        assertEquals(70, parameter.getPositioningIntervalExtentionBatteryThreshold());
        assertEquals(20, parameter.getPositioningStopBatteryThreshold());
    }
}
