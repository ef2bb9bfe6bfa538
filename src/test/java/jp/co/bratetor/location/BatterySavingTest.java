package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Low battery doubles the interval, then stops positioning; a rising level resumes it. */
@RunWith(RobolectricTestRunner.class)
public class BatterySavingTest {
    private static final String REGULAR_CHECK = "LocationManagerRegularCheckAlarm";

    @Test
    public void batteryLevelsMoveBetweenTheStates() {
        ServiceHost host = new ServiceHost();
        host.send(host.start("app1", "GPS"));
        // At 90 percent no change is reported and the alarm keeps the 30000 ms interval from
        // START.
        host.battery(90);
        assertEquals(30000, host.alarm(REGULAR_CHECK).interval);
        assertNull(host.last("StateChanged"));

        // Dropping to 45 extends positioning: the interval doubles from 30000 to 60000 ms.
        host.battery(45);
        assertStateChanged(host, 2, 0);
        assertEquals(60000, host.alarm(REGULAR_CHECK).interval);

        // At 20 positioning stops, and the regular check alarm is cancelled rather than
        // lengthened.
        host.battery(20);
        assertStateChanged(host, 3, 2);
        assertNull(host.alarm(REGULAR_CHECK));

        // Rising to 40 goes back to the extended state, not straight to normal.
        host.battery(40);
        assertStateChanged(host, 2, 3);
        assertEquals(60000, host.alarm(REGULAR_CHECK).interval);

        host.battery(51);
        assertStateChanged(host, 1, 1);
        assertEquals(30000, host.alarm(REGULAR_CHECK).interval);

        // A fall from normal straight to stop, and a jump straight back, each take a single
        // change.
        host.battery(10);
        assertStateChanged(host, 3, 2);
        host.battery(80);
        assertStateChanged(host, 1, 1);

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }

    /**
     * Checks the latest StateChanged Intent; every change here has cause 1, and -1 marks a missing
     * extra.
     */
    private static void assertStateChanged(ServiceHost host, int state, int result) {
        Intent changed = host.last("StateChanged");
        assertEquals(state, changed.getIntExtra("ChangedState", -1));
        assertEquals(1, changed.getIntExtra("StateChangeCause", -1));
        assertEquals(result, changed.getIntExtra("StateChangeCauseResult", -1));
    }
}
