/*
 * Asks the carrier's network positioning service for the device location at fixed intervals, and
 * stores the first point it returns as this provider's location. On a supported carrier,
 * startLocationPositioning registers a receiver for a private alarm action and sets a repeating
 * wake-up alarm. Each alarm posts one service request to the Handler. The reply is checked, errors
 * are passed to ApplicationNotificationManager, and the first feature's geometry becomes mLocation
 * through setLocation. endLocationPositioning cancels the alarm and unregisters the receiver,
 * guarded by mDidStart.
 */
package jp.co.bratetor.location.LocationPositioning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;

import jp.co.bratetor.location.http.request.docomo.DDFInfo;
import jp.co.bratetor.location.http.request.docomo.DoCoMoServiceClient;
import jp.co.bratetor.location.http.request.docomo.FeatureInfo;
import jp.co.bratetor.location.http.request.docomo.GeometryInfo;
import jp.co.bratetor.location.http.request.docomo.ResultInfo;
import jp.co.bratetor.location.notification.ApplicationNotificationManager;
import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.utility.CarrierManager;
import jp.co.bratetor.location.utility.Debug;

public class DocomoLocationPositioning extends LocationPositioning {
  private static final String TAG = "DocomoLocationPositioning";

  /**
   * Private broadcast action shared by the alarm PendingIntent and the receiver's filter; both
   * must use the same string for an alarm to reach docomoLocationOperation.
   */
  private static final String DOCOMO_LOCATION_CHECK_ALARM = "DocomoLocationAlarm";
  /**
   * Non-null while a request is queued or running; it works as the busy flag that makes
   * docomoLocationOperation skip overlapping alarms.
   */
  DoCoMoServiceClient mDocomoServiceClient;
  /**
   * True only after a successful start; it lets endLocationPositioning skip the cancel and
   * unregister calls when nothing was registered.
   */
  private boolean mDidStart;

  public DocomoLocationPositioning(Provider provider, Handler handler, LocationManager locationManager) {
    super(provider, handler, locationManager);
  }

  @Override
  public Boolean startLocationPositioning(long minimumTime, float minimumDistance) {
    Boolean didStart = false;

    PendingIntent sender = getDocomoAlarmManagerPendingIntet();
    if (sender != null) {
      Context context = LocationRequestService.getAppContext();
      if (context == null) {
        // Do nothing
      } else {
        CarrierManager carrierManager = CarrierManager.getInstance();
        if (!carrierManager.getCarrierKind().equals(CarrierManager.CARRIER_DOCOMO)){
          Debug.Info(TAG, "[startLocationPositioning] Does't support DOCOMO Location. ["
              + carrierManager.getCarrierKind() + "]");
        }
        else {
          mMinIntervalBetweenLocationUpdates = minimumTime > 0 ? minimumTime : 1000L;
          mMinDistanceBetweenLocationUpdates = minimumDistance;

          IntentFilter docomoLocationFilter = new IntentFilter();
          docomoLocationFilter.addAction(DOCOMO_LOCATION_CHECK_ALARM);
          context.registerReceiver(mDocomoAlarmReceiver, docomoLocationFilter);

          AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
          // The first alarm fires one second from now and then repeats every
          // mMinIntervalBetweenLocationUpdates ms; ELAPSED_REALTIME_WAKEUP wakes the device for
          // each one.
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
              + 1000L, mMinIntervalBetweenLocationUpdates, sender);
          didStart = true;
        }
      }
    }
    
    // Also set back to false after a failed start, so a later end call does nothing.
    mDidStart = didStart;
    
    return didStart;
  }

  @Override
  public Boolean endLocationPositioning() {
    if (!mDidStart) {
      return true;
    }
    
    Context context = LocationRequestService.getAppContext();
    if (context != null) {
      PendingIntent sender = getDocomoAlarmManagerPendingIntet();
      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.cancel(sender);
      context.unregisterReceiver(mDocomoAlarmReceiver);
      mDidStart = false;
    } else {
      Debug.Log(TAG, "[endLocationPositioning] Could not get Context.");
    }
    return true;
  }

  /**
   * Created once with the instance; the same receiver object is registered on each start and
   * unregistered on end.
   */
  private BroadcastReceiver mDocomoAlarmReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(DOCOMO_LOCATION_CHECK_ALARM)) {
        docomoLocationOperation();
      }
    }
  };

  private PendingIntent getDocomoAlarmManagerPendingIntet() {
    PendingIntent sender = null;
    Context context = LocationRequestService.getAppContext();
    if (context != null) {
      Intent intent = new Intent();
      intent.setAction(DOCOMO_LOCATION_CHECK_ALARM);
      // Request code 0 and no flags give every call a PendingIntent for the same broadcast, which
      // lets am.cancel in endLocationPositioning find the alarm set by start.
      sender = PendingIntent.getBroadcast(context, 0, intent, 0);
    } else {
      Debug.Log(TAG, "Could not get Context");
    }
    return sender;
  }

  /**
   * The client is assigned before the task is posted, so alarms that arrive before the task clears
   * it are dropped instead of queuing a second request.
   */
  private void docomoLocationOperation() {
    // True 直前の要求がまだ終わっていない
    if (mDocomoServiceClient == null) {
      mDocomoServiceClient = new DoCoMoServiceClient();
      mHandler.post(new Runnable() {
        public void run() {
          communicateDocomoServer();
          // Cleared only after communicateDocomoServer returns, which opens the gate for the next
          // alarm.
          mDocomoServiceClient = null;
        }
      });
    }
  }

  private void communicateDocomoServer() {
    // The reply is read from the same client right after post, so the field must still hold the
    // client that this task created.
    mDocomoServiceClient.post();
    if (mDocomoServiceClient == null) {
      return;
    }
    final DDFInfo ddfInfo = mDocomoServiceClient.getDdfInfo();
    // The result check and the location update run as a separate Handler task, not inline.
    mHandler.post(new Runnable() {
      public void run() {
        checkDDFInfo(ddfInfo);
      }
    });
  }

  /**
   * A null result from the conversion is still passed to setLocation, so a reply with no usable
   * feature clears the stored location.
   */
  private void checkDDFInfo(DDFInfo ddfInfo) {
    // チェック エラーの場合そこで終了
    if (!isServerAccessEnabled(ddfInfo)) {
      return;
    }

    Location location = convertDDFInfoToLocation(ddfInfo);
    Debug.Info(TAG, "[convertDDFInfoToLocation] getDocomoLocation" + "[" + location + "]");
    setLocation(location);
  }

  /**
   * Returns true only for the result codes RESULT_OK_2000 and RESULT_OK_2001. A null reply is
   * reported as a timeout; any other code is reported as a location error with the code and the
   * server's message.
   */
  private boolean isServerAccessEnabled(DDFInfo ddfInfo) {
    // エラーの場合は処理終了
    boolean isEnabled = false;
    if (ddfInfo == null) {
      ApplicationNotificationManager anManager = ApplicationNotificationManager.getInstance();
      Debug.Error(TAG, "[isServerAccessEnabled] DDFInfo is null.");
      anManager.sendDocomoTimeoutError();
    } else {
      String resultCode = ddfInfo.getmResultInfo().getmResultCode();

      if (resultCode.equals(ResultInfo.RESULT_OK_2000)
          || resultCode.equals(ResultInfo.RESULT_OK_2001)) {
        isEnabled = true;
      } else {
        String errorMessage = ddfInfo.getmResultInfo().getmError().getmMessage();
        ApplicationNotificationManager anManager = ApplicationNotificationManager.getInstance();
        anManager.sendDocomoLocationError(resultCode, errorMessage);

        Debug.Error(TAG, "[isServerAccessEnabled] result code is [" + resultCode + "] Message is [" + errorMessage
            + "]");
      }
    }
    return isEnabled;
  }

  /**
   * Uses only the first feature. Returns null when the list is null or empty, or when that feature
   * has no geometry; otherwise it returns what the geometry's getLocation gives for the "DOCOMO"
   * argument.
   */
  private Location convertDDFInfoToLocation(DDFInfo ddfInfo) {
    // 0番目をデフォルトで使ってあとは無視する
    ArrayList<FeatureInfo> featureInfoList = ddfInfo.getmFeatureInfo();
    if (featureInfoList == null || featureInfoList.size() == 0) {
      return null;
    }
    GeometryInfo geometryInfo = featureInfoList.get(0).getmGeometry();
    if (geometryInfo == null) {
      return null;
    }

    return geometryInfo.getLocation("DOCOMO");
  }
}
