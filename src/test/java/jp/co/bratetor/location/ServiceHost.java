package jp.co.bratetor.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.bratetor.location.request.service.LocationRequestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the phone's part around the service under Robolectric: starts it as a client app would,
 * runs its threads, fires its alarms, feeds fixes and reads what it sends back to the client.
 */
public class ServiceHost {
    /**
     * The client app the service answers; only Intents to this package count as client Intents.
     */
    public static final ComponentName CLIENT =
            new ComponentName("com.example.client", "com.example.client.LocationResultService");

    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<LocationRequestService> controller;
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * Start ids passed to onStartCommand, counting up from 1.
     */
    private int startId;

    public ServiceHost() {
        // A phone has an ANDROID_ID, which the service takes as the UID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "35000000001");
    }

    /** Creates the service, as the first startService would. */
    public ServiceHost create() {
        // buildService only makes the instance; create() runs onCreate.
        controller = Robolectric.buildService(LocationRequestService.class).create();
        return this;
    }

    /** An Intent as a client app builds it for the given operation. */
    public Intent operation(String operation, String sid) {
        Intent intent = new Intent(app, LocationRequestService.class);
        intent.putExtra("Operation", operation);
        intent.putExtra("SID", sid);
        intent.putExtra("PackageName", CLIENT.getPackageName());
        intent.putExtra("ClassName", CLIENT.getClassName());
        return intent;
    }

    /**
     * Every START here asks for a 30000 ms interval; providers go in as a String array.
     */
    public Intent start(String sid, String... providers) {
        Intent intent = operation("START", sid);
        intent.putExtra("Provider", providers);
        intent.putExtra("Interval", 30000);
        return intent;
    }

    /** START with the GPS provider whose saved fixes are uploaded to the given log server. */
    public Intent startWithLogHistory(String sid, String logServerURL, String secret) {
        Intent intent = start(sid, "GPS");
        intent.putExtra("LocationHistory", "ON");
        intent.putExtra("LogServerURL", logServerURL);
        intent.putExtra("Secret", secret);
        return intent;
    }

    /** Delivers the Intent to onStartCommand, creating the service first if it isn't running. */
    public void send(Intent intent) {
        if (controller == null) {
            create();
        }
        // Flags 0 and the next start id; idle afterwards so the service's posted work is done
        // before the caller checks.
        controller.withIntent(intent).startCommand(0, ++startId);
        idle();
    }

    /** Runs the main looper and the service's own thread until both are idle. */
    public void idle() {
        // Repeated five times because idling one looper can post work to another; work still
        // chained after five rounds stays pending.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** The scheduled alarm whose Intent has the given action, or null. */
    public ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // The first match is returned; the action is read from the Intent saved in the
        // PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the scheduled alarm with the given action, as the phone's clock would. */
    public boolean fireAlarm(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
        if (alarm != null) {
            // Sends the alarm's PendingIntent; idle then lets the service handle it.
            alarms().fireAlarm(alarm);
            idle();
        }
        return alarm != null;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    public boolean fireRegularCheck() {
        return fireAlarm("LocationManagerRegularCheckAlarm");
    }

    /** A fix from the phone's GPS or network location provider, 30 seconds after the last one. */
    public void feedFix(String provider, double latitude, double longitude, float accuracy) {
        // Each fix is 30 seconds later than the one before, so a repeated position still counts as
        // a new fix.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setAltitude(12.5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix also becomes the provider's last known location, which is how a fix fed before
        // START is found.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    /** Every Intent started as a service so far, in order. */
    public List<Intent> startedIntents() {
        // getNextStartedService removes what it returns, so Intents are kept in started to be read
        // again.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
        }
        return started;
    }

    /** Every Intent the service has sent to the client app so far, in order. */
    public List<Intent> clientIntents() {
        // Intents without a component are skipped; the rest count only if sent to CLIENT's
        // package.
        List<Intent> sent = new ArrayList<Intent>();
        for (Intent intent : startedIntents()) {
            if (intent.getComponent() != null
                    && CLIENT.getPackageName().equals(intent.getComponent().getPackageName())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** The phone's battery level, as the sticky ACTION_BATTERY_CHANGED broadcast tells it. */
    public void battery(int level) {
        // Sticky, so a receiver registered later still gets the latest level.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        idle();
    }

    /** The last Intent sent to the client whose Information extra is the given kind. */
    public Intent last(String information) {
        // Keeps the last match, or null when none; Information tells the kinds apart.
        Intent found = null;
        for (Intent intent : clientIntents()) {
            if (information.equals(intent.getStringExtra("Information"))) {
                found = intent;
            }
        }
        return found;
    }

    /** Whether the service asked to stop itself since the last call. */
    public boolean stoppedItself() {
        Intent intent;
        boolean stopped = false;
        // Drains the stopped-service queue, so a second call returns false unless the service
        // stopped again.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped |= intent.getComponent() != null
                    && LocationRequestService.class.getName().equals(intent.getComponent().getClassName());
        }
        return stopped;
    }

    /** Waits up to ten seconds for work on another thread, such as a log upload, to show. */
    public boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 tries 100 ms apart, about ten seconds, idling between tries so posted results are
        // delivered.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        // Checked once more so a condition met on the last try still returns true.
        return condition.getAsBoolean();
    }

    /** Destroys the service, as the phone does after stopService or when it kills it. */
    public void destroy() {
        // controller is cleared so the next send creates a new service, as after a kill.
        controller.destroy();
        controller = null;
        idle();
    }
}
