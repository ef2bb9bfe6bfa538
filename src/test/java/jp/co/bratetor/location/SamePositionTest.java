package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Positioning pauses while the phone stays in one place and resumes when it moves. */
@RunWith(RobolectricTestRunner.class)
public class SamePositionTest {

    @Test
    public void staysStopsMovesResumesAndZeroTurnsItOff() throws Exception {
        ServiceHost host = new ServiceHost();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = host.app.getSystemService(SensorManager.class);
        // The accelerometer lets the service watch for movement while paused.
        shadowOf(sensors).addSensor(accelerometer);
        Intent start = host.start("app1", "GPS");
        // With threshold 2, two more fixes a metre or two from the first pause positioning on the
        // third check.
        start.putExtra("SamePositionDeterminingCountThreshold", 2);
        host.send(start);
        // Battery at 90 keeps battery saving from changing state during the test.
        host.battery(90);

        host.feedFix("gps", 35.681236, 139.767125, 10f);
        host.fireRegularCheck();
        host.feedFix("gps", 35.681250, 139.767130, 10f);
        host.fireRegularCheck();
        assertNull(host.last("StateChanged"));
        host.feedFix("gps", 35.681240, 139.767120, 10f);
        host.fireRegularCheck();
        // While paused there is no alarm, and movement is watched through the accelerometer
        // instead.
        assertStateChanged(host, 3, 0, 0);
        assertNull(host.alarm("LocationManagerRegularCheckAlarm"));
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // The first three seconds of readings only settle the filter.
        Thread.sleep(3100);
        for (int i = 0; i < 4; i++) {
            // Readings of 12 and -12 on every axis, alternating, count as movement.
            float shake = i % 2 == 0 ? 12f : -12f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {shake, shake, shake}).build());
        }
        host.idle();
        // Movement resumes positioning: the alarm is set again and the listener removed.
        assertStateChanged(host, 1, 0, 1);
        assertTrue(host.alarm("LocationManagerRegularCheckAlarm") != null);
        assertEquals(0, shadowOf(sensors).getListeners().size());

        // A threshold of 0 turns the check off.
        host.send(host.operation("STOP", "app1"));
        host.destroy();
        // Kept to prove below that no further state change is sent.
        Intent lastChange = host.last("StateChanged");
        // The same START with threshold 0, sent to a newly created service.
        start.putExtra("SamePositionDeterminingCountThreshold", 0);
        host.send(start);
        // Four identical fixes, more than the threshold of 2 used above, still do not pause.
        for (int i = 0; i < 4; i++) {
            host.feedFix("gps", 35.681236, 139.767125, 10f);
            host.fireRegularCheck();
        }
        assertEquals(0, host.last("CurrentSettings").getIntExtra("SamePositionDeterminingCountThreshold", -1));
        assertEquals("OK", host.last("Measure").getStringExtra("Result"));
        assertTrue(host.alarm("LocationManagerRegularCheckAlarm") != null);
        assertSame(lastChange, host.last("StateChanged"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }

    /**
     * -1 shows a missing extra.
     */
    private static void assertStateChanged(ServiceHost host, int state, int cause, int result) {
        Intent changed = host.last("StateChanged");
        assertEquals(state, changed.getIntExtra("ChangedState", -1));
        assertEquals(cause, changed.getIntExtra("StateChangeCause", -1));
        assertEquals(result, changed.getIntExtra("StateChangeCauseResult", -1));
    }
}
