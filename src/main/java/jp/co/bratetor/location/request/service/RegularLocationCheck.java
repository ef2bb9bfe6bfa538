/*
 * Drives the periodic location check with a repeating AlarmManager broadcast.
 * startRegularCheckAlarmManager registers a runtime receiver and schedules a wake-up alarm. Each
 * delivery whose action and random token match is posted to the caller's handler, which calls
 * BetterLocationManager.checkLocationForAppliation with the stored interval.
 * stopRegularCheckAlarmManger cancels the alarm and unregisters the receiver. Both paths build the
 * PendingIntent the same way, so the cancel matches what was scheduled.
 */
package jp.co.bratetor.location.request.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import java.security.SecureRandom;

import jp.co.bratetor.location.utility.Debug;

/**
 * 一定間隔でコールバックするアラームマネージャーを管理するクラス<br>
 */
public class RegularLocationCheck {

	private static final String TAG = "RegularLocationCheck";

	/** アラームマネージャーのインテント */
	private static final String REGULAR_CHECK_ALARM = "LocationManagerRegularCheckAlarm";

	/** アラームのインテントに付与する識別値のキー */
	private static final String REGULAR_CHECK_ALARM_TOKEN = "LocationManagerRegularCheckAlarmToken";

	/** 自身が発行したアラームであることを識別する値 */
	private final String mAlarmToken = Long.toHexString(new SecureRandom().nextLong());

	/** アラームマネージャーを登録したメインスレッドのハンドラー */
	private Handler mHandler;
	
	/** アラームがコールされるインターバル */
	private long mInterval;
	
	/** BetterLocationManagerを呼び出すアラームを受け取るレシーバ */
	private BroadcastReceiver mRegularCheckAlarmReceiver;
	
	
	/**
	 * 一定間隔で実行されるアラームを開始する処理
	 * @param handler アラームを登録したメインスレッドのハンドラー
	 * @param interval アラームの一定間隔ミリ秒ースモール同期インターバル1秒
	 */
	public void startRegularCheckAlarmManager(Handler handler, long interval){
		
		//アラームを実行するintentの取得
		PendingIntent sender = getRegularCheckPendingIntent();
		
		// A null sender means no context was available; nothing is scheduled and no error reaches
		// the caller.
		if (sender != null){
			
			//アプリケーションのコンテキストを取得する
			Context context = LocationRequestService.getAppContext();
			
			if(context == null){
				Debug.Log(TAG, "[startRegularCheckAlarmManager] Could not get Context.");
			} else {
				//アラームが動作している場合は、一旦抹消
				if (mRegularCheckAlarmReceiver != null){
					// Stopping first keeps a second receiver from being registered; otherwise each
					// alarm would post two checks.
					stopRegularCheckAlarmManger();
				}
				
				//ハンドラーをセット
				mHandler = handler;
				
				//間隔1秒未満は不許可
				if (interval >= LocationServiceExecuteParameterManager.MIN_INTERVAL_BETWEEN_LOCATION_UPDATES){
					// Example: 500 is raised to 1000, while 30000 is kept.
					mInterval = interval;
				}else{
					mInterval = LocationServiceExecuteParameterManager.MIN_INTERVAL_BETWEEN_LOCATION_UPDATES;
				}

				//アラームを動かしたいIntentを待ち受けるレシーバを設定する
				mRegularCheckAlarmReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						
						String action = intent.getAction();
						// Besides the action, the extra must equal this instance's random token,
						// so broadcasts from other senders that use the same action are ignored.
						if (REGULAR_CHECK_ALARM.equals(action)
								&& mAlarmToken.equals(intent.getStringExtra(REGULAR_CHECK_ALARM_TOKEN))){
							Debug.Log(TAG, "[onReceive] alarm called");
							// Posting moves the check from the receiver callback onto the thread
							// of the handler passed to start.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									//ロケーションマネージャーのインスタンスを取得する
									BetterLocationManager blManager = BetterLocationManager.getInstance();
									//測位を行う
									blManager.checkLocationForAppliation(mInterval);
								}
							});
						}						
					}
				};

				//レシーバを登録する
				IntentFilter regularCheckIntentFilter = new IntentFilter();
				regularCheckIntentFilter.addAction(REGULAR_CHECK_ALARM);
				context.registerReceiver(mRegularCheckAlarmReceiver, regularCheckIntentFilter);
				
				//アラームマネージャーの登録
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The first alarm fires 1000 ms from now and then every mInterval ms;
				// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
				// device.
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, mInterval, sender);
			}
		}
	}
	
	
	/**
	 * アラームマネージャーを停止する処理
	 */
	public void stopRegularCheckAlarmManger(){
		
		if (mRegularCheckAlarmReceiver != null) {
			// アプリケーションのコンテキストを取得する
			Context context = LocationRequestService.getAppContext();

			if (context != null) {
				//アラームの解除
				PendingIntent sender = getRegularCheckPendingIntent();
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// The cancel matches because the intent is rebuilt with the same action, package
				// and request code 0; PendingIntent matching ignores extras.
				am.cancel(sender);
				
				//レシーバの解除
				context.unregisterReceiver(mRegularCheckAlarmReceiver);
				// When no context is available the receiver is kept, so a later stop call can
				// still unregister it.
				mRegularCheckAlarmReceiver = null;
				
			} else {
				Debug.Log(TAG, "[endLocationPositioning] Could not get Context.");
			}
		}
	}
	
	
	/**
	 * 一定間隔でアラームを起動するインテントの取得処理<br>
	 * @return アラームを起動するpending Intent
	 */
	private PendingIntent getRegularCheckPendingIntent(){

		PendingIntent sender = null;

		// アプリケーションのコンテキストを取得する
		Context context = LocationRequestService.getAppContext();

		if (context != null) {

			Intent intent = new Intent();
			intent.setAction(REGULAR_CHECK_ALARM);
			intent.setPackage(context.getPackageName());
			intent.putExtra(REGULAR_CHECK_ALARM_TOKEN, mAlarmToken);

			// 登録は自分自身のインテントを登録
			sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Debug.Log(TAG, "Could not get Context");
		}

		return sender;
	}
	
}
