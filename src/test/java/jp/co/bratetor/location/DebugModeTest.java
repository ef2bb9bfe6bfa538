package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Debug mode logs, shows state changes and writes its files to external storage when it is mounted. */
@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void debugStartLogsToastsAndWritesFilesOnlyWhenMounted() throws Exception {
        ServiceHost host = new ServiceHost();
        // Files are written only while external storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent start = host.start("app1", "GPS");
        // The Debug extra turns on the log, the toast and the files checked below.
        start.putExtra("Debug", true);
        host.send(start);
        host.feedFix("gps", 35.681236, 139.767125, 10f);
        host.fireRegularCheck();
        // The drop to 45 changes state, which debug mode also shows as a toast.
        host.battery(45);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("測位間延長中"));
        assertTrue(ShadowLog.getLogsForTag("BetterLocationManager").size() > 0);
        File external = Environment.getExternalStorageDirectory();
        assertTrue(new File(external, "Android/data/jp.co.bratetor.location/BETTER_LOCATION_SERVICE_RESULT.db").exists());
        // One log file is expected for this run, found by its SID prefix.
        File[] logs = new File(external, "jp.co.bratetor.location.setting").listFiles(
                (dir, name) -> name.startsWith("BetterLocation_app1_"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The delivered fix appears in the log as ResultProvider followed by its provider.
        assertTrue(log.contains("ResultProvider,gps,"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();

        // Without mounted storage the fix is still delivered, no log is written and the
        // service's thread goes on answering.
        assertTrue(logs[0].delete());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Kept to tell the second run's Measure Intent from the first run's.
        Intent measure = host.last("Measure");
        // The same START, Debug still set, now reaches a newly created service.
        host.send(start);
        host.feedFix("gps", 35.681236, 139.767125, 10f);
        host.fireRegularCheck();

        assertNotSame(measure, host.last("Measure"));
        assertEquals("OK", host.last("Measure").getStringExtra("Result"));
        // The first run's file was deleted above, so zero here means the unmounted run wrote none.
        assertEquals(0, new File(external, "jp.co.bratetor.location.setting").listFiles(
                (dir, name) -> name.startsWith("BetterLocation_app1_")).length);
        // An answer to GET_VERSION is the check that the service still responds.
        host.send(host.operation("GET_VERSION", "app1"));
        assertEquals("3.0.0", host.last("GetVersion").getStringExtra("Version"));

        host.send(host.operation("STOP", "app1"));
        host.destroy();
    }
}
