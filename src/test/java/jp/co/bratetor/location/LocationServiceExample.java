package jp.co.bratetor.location;

import android.content.Intent;
import android.os.Bundle;

import java.util.TreeSet;

import jp.co.bratetor.location.db.log.LocationResultHolderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the service the way a client app and the phone would, and prints every Intent the service
 * sends back to the client. Start it with: mvn -q test -Dtest=LocationServiceExample
 * With -Dlog.server.url=URL -Dlog.secret=SECRET it also uploads the fixes to that log server
 * (for example stubs/stub/LogHistoryServerStub.java started with client id "example").
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceExample {

    @Test
    public void run() throws Exception {
        ServiceHost host = new ServiceHost();
        String logServer = System.getProperty("log.server.url");
        // Without log.server.url a plain GPS START is sent and nothing is uploaded.
        host.send(logServer == null ? host.start("example", "GPS")
                : host.startWithLogHistory("example", logServer, System.getProperty("log.secret", "")));
        host.feedFix("gps", 35.681236, 139.767125, 8f);
        host.fireRegularCheck();
        if (logServer != null) {
            LocationResultHolderDao dao = new LocationResultHolderDao(host.app);
            // The upload runs on another thread and deletes rows once sent, so an empty table
            // means it finished; waitFor gives up after about ten seconds.
            host.waitFor(() -> dao.count("example", "LocationResultHolder") == 0);
            System.out.println("rows left to upload: " + dao.count("example", "LocationResultHolder"));
        }
        host.send(host.operation("GET_VERSION", "example"));
        host.send(host.operation("STOP", "example"));
        host.destroy();

        // Read after destroy, so the list holds everything sent up to then.
        for (Intent intent : host.clientIntents()) {
            Bundle extras = intent.getExtras();
            StringBuilder line = new StringBuilder(intent.getComponent().flattenToShortString());
            // Keys are sorted so each line prints in the same order every run.
            for (String key : new TreeSet<String>(extras.keySet())) {
                Object value = extras.get(key);
                line.append(' ').append(key).append('=')
                        .append(value instanceof String[] ? String.join(",", (String[]) value) : value);
            }
            System.out.println(line);
        }
    }
}
