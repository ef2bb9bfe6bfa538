package jp.co.bratetor.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.bratetor.location.request.service.BetterLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app unregisters; the last one's STOP stops the service. */
@RunWith(RobolectricTestRunner.class)
public class StopTest {

    @Test
    public void lastStopEndsPositioningAndStopsService() {
        ServiceHost host = new ServiceHost();
        host.send(host.start("app1", "GPS"));
        host.send(host.start("app2", "GPS"));

        host.send(host.operation("STOP", "app1"));
        assertTrue(BetterLocationManager.getInstance().isLocationPositioning());
        assertFalse(host.stoppedItself());

        host.send(host.operation("STOP", "app2"));
        assertFalse(BetterLocationManager.getInstance().isLocationPositioning());
        assertFalse(host.fireRegularCheck());
        assertTrue(host.stoppedItself());
        host.destroy();
    }
}
