/*
 * Keeps one process-wide record of the battery level and passes each level change on to
 * BetterLocationManager. startMonitoring registers a receiver for system battery-changed
 * broadcasts on the application context. Each broadcast's level is stored and forwarded, either
 * directly or as a task posted to the Handler given at start. stopMonitoring unregisters that
 * receiver, and mIsMonitoring makes repeated start or stop calls return true without doing
 * anything. A second, alarm-driven receiver sends a synthetic level that sweeps between 100 and 0
 * in steps of 5 straight to BetterLocationManager, without touching the stored level.
 */
package jp.co.bratetor.location.Battery;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;

import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.utility.Debug;

public class BatteryLevelMonitoringManager {
  private static final String TAG = "BatteryLevelMonitoringManager";
  /**
   * Created eagerly and reached only through getInstance, because the constructor is private, so
   * every caller shares one level and one receiver.
   */
  private static final BatteryLevelMonitoringManager mBatteryLevelMonitoringManager = new BatteryLevelMonitoringManager();

  /**
   * Stays -1 until the first battery broadcast is handled or setCurrentBatteryLevel is called;
   * after that it holds the raw EXTRA_LEVEL value.
   */
  private int mCurrentBatteryLevel = -1;

  private BatteryLevelMonitoringManager() {
  }

  public static BatteryLevelMonitoringManager getInstance(){
    return mBatteryLevelMonitoringManager;
  }

  public int getCurrentBatteryLevel(){
    return mCurrentBatteryLevel;
  }
  
  /**
   * Overwrites the stored level without telling BetterLocationManager; only batteryLevelUpdate
   * sends that notification.
   */
  public void setCurrentBatteryLevel(int level){
    mCurrentBatteryLevel = level;
  }
  
  /**
   * Built by setupBattryReceiver, and set back to null by stopMonitoring once it has been
   * unregistered.
   */
  private BroadcastReceiver mBatteryReceiver;
  private static final boolean DEBUG = false;

  // 検知実行中
  private boolean mIsMonitoring = false;

  /**
   * Handler that delivers level updates; when it is null the receiver handles them inline inside
   * onReceive.
   */
  Handler mHandler;

  /**
   * Returns true when monitoring is running after the call, including when it already was; in that
   * case the handler from the earlier call stays in place.
   */
  public boolean startMonitoring(Handler handler){
    // すでに監視中ならtrueを返す
    if (mIsMonitoring) return true;

    boolean didStartMonitoring = false;
    Context context = LocationRequestService.getAppContext();
    // Without a context nothing is registered and false is returned, so a later call can retry.
    if (context == null){
      Debug.Log(TAG, "[startMonitoring] context is null.");
      return didStartMonitoring;
    }
    IntentFilter batteryFilter = new IntentFilter();
    batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED); 
    
    // Stored before the receiver is built so that its onReceive picks up this handler.
    mHandler = handler;
    
    setupBattryReceiver();
    
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering usually delivers the current
    // level right away.
    context.registerReceiver(mBatteryReceiver, batteryFilter);
    didStartMonitoring = true;
    
    mIsMonitoring = didStartMonitoring;
    Debug.Log(TAG, "[startMonitoring] Battery monitoring start.");

    return didStartMonitoring;
  }

  /**
   * Returns true when monitoring is off after the call. It returns false only when monitoring was
   * on and no application context exists; the receiver then stays registered and mIsMonitoring
   * stays true, so a later call can retry.
   */
  public boolean stopMonitoring(){
    // すでに停止中ならtrueを返す
    if (!mIsMonitoring) return true;

    boolean didStop = false;
    Context context = LocationRequestService.getAppContext();
    if (context == null){
      Debug.Log(TAG, "[stopMonitoring] context is null.");
    }
    else {
      if (mBatteryReceiver != null){
        context.unregisterReceiver(mBatteryReceiver);
        mBatteryReceiver = null;
      }
      didStop = true;
      mIsMonitoring = false;
      Debug.Log(TAG, "[startMonitoring] Battery monitoring stop.");
    }

    return didStop;
  }
  
  /**
   * Builds a new receiver for battery broadcasts. If an earlier receiver is still held,
   * stopMonitoring runs first so that receiver is unregistered before the field is replaced.
   */
  private void setupBattryReceiver(){
    if (mBatteryReceiver != null){
      stopMonitoring();
    }
    
    mBatteryReceiver = new BroadcastReceiver(){
      @Override
      public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which is then stored and forwarded like a real level.
        final int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        // チェックはバッテリー消費を考慮し、Handlerを使う
        if (mHandler == null){
          batteryLevelUpdate(batteryLevel);
        }
        else {
          mHandler.post(new Runnable(){
            public void run(){
              batteryLevelUpdate(batteryLevel);
            }
          });
        }
      }
    };    
  }
  
  /**
   * The level is stored before the notification, so any read of getCurrentBatteryLevel during that
   * call already returns the new value.
   */
  private void batteryLevelUpdate(int batteryLevel){
    Debug.Log(TAG, "[batteryLevelUpdate] receive " + batteryLevel);
   
    // 設定
    mCurrentBatteryLevel = batteryLevel;

    // ロケーションマネージャーを取得
    BetterLocationManager blManager = BetterLocationManager.getInstance();
    // サービスに通知
    blManager.batteryLevelChanged(batteryLevel);
  }
  // デバッグ用(バッテリーを徐々に減らしていく)
  private BroadcastReceiver mDebugBatteryAlarmReceiver;

  /**
   * Registers a receiver for the "DebugBatteryCheck" action and sets a repeating wake-up alarm
   * that fires it every interval ms, with the first firing one interval from now. A receiver from
   * an earlier run is torn down first. Returns quietly when no PendingIntent could be built.
   */
  private void startDebugBatteryChange() {
    PendingIntent sender = getDebugBatteryCheckPendingIntent();
    if (sender == null){
      return;
    }
    // コンテキストを取得
    Context context = LocationRequestService.getAppContext();
    if (context == null) {
      Debug.Log(TAG, "[startRegularCheckAlarmManager] Could not get Context.");
    } else {
      if (mDebugBatteryAlarmReceiver != null){
        stopDebugBatteryChange();
      }

      int interval = 1000;
      mDebugBatteryAlarmReceiver = new BroadcastReceiver() {
        // Per-receiver state. Starting at 100 with step -5, the levels sent are 100, 95, ..., 5,
        // 0; the step then flips to +5 and the levels climb 5, 10, ... back to 100, where the step
        // flips again.
        int battery = 100;
        int offset = -5;

        @Override
        public void onReceive(Context context, Intent intent) {
          if (intent.getAction().equals("DebugBatteryCheck")) {
            // Relies on mHandler having been set by startMonitoring.
            mHandler.post(new Runnable() {
              public void run() {
                BetterLocationManager blManager = BetterLocationManager.getInstance();
                Debug.Info(TAG, "battery level changed [" + battery + "]");
                blManager.batteryLevelChanged(battery);
                battery += offset;
                
                if ( battery == 100 || battery == 0 ) offset = offset * -1;
              }
            });
          }
        }
      };
      IntentFilter regularCheckIntentFilter = new IntentFilter();
      regularCheckIntentFilter.addAction("DebugBatteryCheck");
      context.registerReceiver(mDebugBatteryAlarmReceiver, regularCheckIntentFilter);

      AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
          .elapsedRealtime()
          + interval, interval, sender);
    }
  }

  /**
   * Cancels the alarm and unregisters the debug receiver. Without an application context nothing
   * is cancelled and the receiver is kept.
   */
  private void stopDebugBatteryChange() {
    if (mDebugBatteryAlarmReceiver != null) {
      Context context = LocationRequestService.getAppContext();
      if (context != null) {
        PendingIntent sender = getDebugBatteryCheckPendingIntent();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);

        // 処理後処理
        context.unregisterReceiver(mDebugBatteryAlarmReceiver);
        mDebugBatteryAlarmReceiver = null;
      } else {
        Debug.Log(TAG, "[endLocationPositioning] Could not get Context.");
      }
    }
  }
  /**
   * Uses request code 0 and no flags, so the start and stop paths get matching PendingIntents and
   * cancel finds the alarm set by start. Returns null when no application context exists.
   */
  private PendingIntent getDebugBatteryCheckPendingIntent() {
    PendingIntent sender = null;
    Context context = LocationRequestService.getAppContext();
    if (context != null) {
      Intent intent = new Intent();
      intent.setAction("DebugBatteryCheck");
      sender = PendingIntent.getBroadcast(context, 0, intent, 0);
    } else {
      Debug.Log(TAG, "Could not get Context");
    }
    return sender;
  }
}
