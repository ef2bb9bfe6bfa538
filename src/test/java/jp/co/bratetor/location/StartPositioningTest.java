package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A client app registers and positioning starts. */
@RunWith(RobolectricTestRunner.class)
public class StartPositioningTest {

    @Test
    public void startAnswersCurrentSettingsAndRejectsBadRequests() {
        ServiceHost host = new ServiceHost().create();
        // The phone refuses a foreground notification that has no icon.
        assertNotEquals(0, shadowOf(host.controller.get()).getLastForegroundNotification().icon);

        host.send(host.start("", "GPS"));
        assertEquals(0, host.clientIntents().size());

        host.send(host.start("app1", "BLUETOOTH"));
        Intent ng = host.last("Measure");
        assertEquals("NG", ng.getStringExtra("Result"));
        assertEquals("Provider Illegal Value.", ng.getStringExtra("Cause"));
        assertNull(host.last("CurrentSettings"));

        // The phone's network location is switched off.
        host.send(host.start("app1", "NETWORK"));
        assertEquals("LocationManager Not Found.", host.last("Measure").getStringExtra("Cause"));

        Intent start = host.start("app1", "GPS");
        start.putExtra("SamePositionDeterminingDistance", 80);
        host.send(start);
        Intent settings = host.last("CurrentSettings");
        assertEquals(ServiceHost.CLIENT, settings.getComponent());
        assertEquals(80, settings.getIntExtra("SamePositionDeterminingDistance", -1));
        assertEquals(5, settings.getIntExtra("SamePositionDeterminingCountThreshold", -1));
        assertEquals(50, settings.getIntExtra("PositioningIntervalExtentionBatteryThreshold", -1));
        assertEquals(20, settings.getIntExtra("PositioningStopBatteryThreshold", -1));
        assertEquals(1, settings.getIntExtra("CurrentState", -1));

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }
}
