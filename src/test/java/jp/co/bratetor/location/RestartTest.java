package jp.co.bratetor.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratetor.location.request.service.LocationRequestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The service comes back after a reboot or after being killed. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @Test
    public void bootAndKillRestartTheRegisteredApps() {
        ServiceHost host = new ServiceHost();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo client = new PackageInfo();
        client.packageName = ServiceHost.CLIENT.getPackageName();
        // app1 and app2 use the installed client package; app3 names one that is not installed.
        shadowOf(host.app.getPackageManager()).installPackage(client);

        host.send(host.start("app1", "GPS"));
        Intent noRestart = host.start("app2", "GPS");
        // OFF keeps app2 out of restarts.
        noRestart.putExtra("PermissionLocationRestart", "OFF");
        host.send(noRestart);
        Intent uninstalled = host.start("app3", "GPS");
        uninstalled.putExtra("PackageName", "com.example.uninstalled");
        host.send(uninstalled);

        // After boot only app1 is restarted: app2 opted out and app3's package is not installed.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.idle();
        assertEquals("[app1]", restartedSids(host).toString());

        // Killed while the three apps are registered, back, app2 stops, killed again before the
        // alarm fires: the alarm starts the two that are left.
        host.destroy();
        host.send(host.operation("STOP", "app2"));
        host.destroy();
        host.fireAlarm("Alarm");
        List<Intent> restarts = restarts(host);
        // The list keeps the boot restart: the first app1 is from boot, and the alarm adds app1
        // and app3.
        assertEquals("[app1, app1, app3]", restartedSids(host).toString());

        int answered = host.clientIntents().size();
        // Feeding the alarm's app1 restart back to the service gets exactly one client answer.
        host.send(restarts.get(1));
        assertEquals(answered + 1, host.clientIntents().size());
        assertEquals(1, host.last("CurrentSettings").getIntExtra("CurrentState", -1));

        // app2 is stopped again though already removed, so every SID is cleared.
        for (String sid : new String[] {"app1", "app2", "app3"}) {
            host.send(host.operation("STOP", sid));
        }
        host.destroy();
    }

    /**
     * Only STARTs the app itself started count: ServiceHost.send goes straight to the controller
     * and is never recorded as a started service.
     */
    private static List<Intent> restarts(ServiceHost host) {
        List<Intent> restarts = new ArrayList<Intent>();
        for (Intent intent : host.startedIntents()) {
            if (LocationRequestService.class.getName().equals(intent.getComponent().getClassName())
                    && "START".equals(intent.getStringExtra("Operation"))) {
                restarts.add(intent);
            }
        }
        return restarts;
    }

    private static List<String> restartedSids(ServiceHost host) {
        List<String> sids = new ArrayList<String>();
        for (Intent intent : restarts(host)) {
            sids.add(intent.getStringExtra("SID"));
        }
        return sids;
    }
}
