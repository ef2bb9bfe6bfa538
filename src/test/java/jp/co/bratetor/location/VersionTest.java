package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service tells its version. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void getVersionAnswersVersion() {
        ServiceHost host = new ServiceHost();
        host.send(host.operation("GET_VERSION", "app1"));

        assertEquals("3.0.0", host.last("GetVersion").getStringExtra("Version"));
        // Nothing is registered, so the service it started stops again.
        assertTrue(host.stoppedItself());
        host.destroy();
    }
}
