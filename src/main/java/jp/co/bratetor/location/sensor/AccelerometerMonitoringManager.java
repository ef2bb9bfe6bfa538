/*
 * Singleton that turns accelerometer motion into a signal that the device has left its position.
 * startMonitoring stops any earlier run, builds a listener that sums the absolute high-pass values
 * of the three axes, and resets a ring buffer sized by the sensed-count threshold before starting
 * the sensor. Each sum counts as movement when it is at or above the sensitivity. A running total
 * of movement entries in the buffer is kept. Once the total reaches the movement count, a Runnable
 * is posted on the caller's Handler that calls BetterLocationManager.didLeaveTheSamePosition.
 */
package jp.co.bratetor.location.sensor;

import android.content.Context;
import android.os.Handler;

import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

/**
 * このクラスは加速度センサの監視を行う
 * 
 */
public class AccelerometerMonitoringManager {

	private static final String TAG = "AccelerometerMonitoringManager";

	/**
	 * このクラスのインスタンス
	 */
	private static final AccelerometerMonitoringManager mAccelerometerMonitorManager = new AccelerometerMonitoringManager();

	/**
	 * [システム変数] 判断成立時の処理を実行するハンドラ
	 */
	private Handler mHandler;
	/**
	 * [システム変数] 加速度センサ処理クラス
	 */
	private AccelerometerEventManager mAccelerometerEventManager = null;
	/**
	 * [システム変数] 加速度センサリスナ
	 */
	private AbsSensorEventManager.OnSensorEventListener mSensorEventListener;

	/**
	 * [判断変数] 加速度センサ実行中の判断回数
	 */
	private int mAccelerometerSensedCount;
	/**
	 * [判断変数] 加速度センサが有効範囲内にあった回数
	 */
	private int mAccelerometerVaildSensedCount;
	/**
	 * [判断変数] 直近の判断ごとの有効範囲内判定結果
	 */
	private boolean[] mAccelerometerVaildRecord = null;

	// コンストラクタ
	private AccelerometerMonitoringManager(){
		// The instance is built during class initialization, so the Context must already exist
		// when getInstance is first used; otherwise mAccelerometerEventManager stays null.
		Context context = LocationRequestService.getAppContext();
		if(context == null){
			Debug.Log(TAG, "[Initialize] Could not get Context.");
		}else{
			mAccelerometerEventManager = new AccelerometerEventManager(context);
		}
	}

	/**
	 * このクラスのインスタンスを取得します。
	 */
	public static AccelerometerMonitoringManager getInstance(){
		return mAccelerometerMonitorManager;
	}

    /**
     * 加速度センサーを使用した移動監視を開始します。
     * 
     * @param handler 判断成立時の処理を実行するハンドラ
     */
	public void startMonitoring(Handler handler){
		Debug.Log(TAG, "[startMonitoring] start accelerometer monitoring");

		// Stopping first is needed because the event manager ignores a new listener while it is
		// started.
		stopMonitoring();
		setupSensorEventListener();
		// The buffer must exist before the sensor starts, since accelerometerValueChanged indexes
		// into it on the first event.
		initializationOfDecisionVariable();
		// The handler is stored before startSensor, so it is set by the time a threshold can be
		// reached.
		mHandler = handler;
		mAccelerometerEventManager.setOnSensorEventListener(mSensorEventListener);
		mAccelerometerEventManager.startSensor();
	}


    /**
     * 加速度センサーの取得を終了します。
     */
	public void stopMonitoring(){
		// Only a running sensor is stopped, but the buffer and listener below are cleared in every
		// case.
		if(mAccelerometerEventManager.isStarted()){
			Debug.Log(TAG, "[stopMonitoring] stop accelerometer monitoring");
			mAccelerometerEventManager.stopSensor();
		}

		// 判断変数の初期化
		mAccelerometerVaildRecord = null;
		mSensorEventListener = null;
	}

    /**
     * 加速度センサーのイベントリスナを設定します。
     */
	public void setupSensorEventListener() {
		// A new listener is built on each start and cleared again in stopMonitoring.
		mSensorEventListener = new AbsSensorEventManager.OnSensorEventListener() {
			public void onSensorValueChanged(AbsSensorEventManager sensorManager) {
				AccelerometerEventManager accelManager = (AccelerometerEventManager) sensorManager;
				float[] value = {0.0f,0.0f,0.0f};
				accelManager.getHighPassValues(value);
				float result = 0.0f;
				if(value != null){
					// For high-pass values of 0.5, -1.2 and 0.3, the result is 0.5 + 1.2 + 0.3 =
					// 2.0.
					result = Math.abs(value[AccelerometerEventManager.X_INDEX]) + Math.abs(value[AccelerometerEventManager.Y_INDEX]) + Math.abs(value[AccelerometerEventManager.Z_INDEX]);
				}
				accelerometerValueChanged(result);
			}
		};
	}

    /**
     * 加速度センサーの値保持と移動ありと判断します。
     * 
     * @param accelerometerValue
     */
	public void accelerometerValueChanged(float accelerometerValue) {

		LocationServiceExecuteParameterManager executeParameterManager = LocationServiceExecuteParameterManager.getInstance();
		int sensitivity = executeParameterManager.getAccelerometerSensitivity();
		int sensedThreshold = executeParameterManager.getAccelerometerSensedCountThreshold();

		// The integer sensitivity is compared as a float; with sensitivity 2, a sum of 2.0 counts
		// as movement.
		boolean isPresent = (accelerometerValue >= sensitivity);

		// With a threshold of 5, counts 0 to 4 use slots 0 to 4 and count 5 wraps back to slot 0,
		// so the buffer holds the last five judgements. The threshold is read again here and must
		// equal the one that sized the buffer; a threshold of 0 makes % throw ArithmeticException.
		int vaildRecordIndex = mAccelerometerSensedCount % sensedThreshold;

		// The total changes only when a slot flips, so it always equals the number of true slots.
		// A false slot overwritten by true adds 1, and a true slot overwritten by false subtracts
		// 1.
		if(mAccelerometerVaildRecord[vaildRecordIndex] != isPresent){
			if(isPresent){
				mAccelerometerVaildSensedCount ++;
			}else{
				mAccelerometerVaildSensedCount --;
			}
			mAccelerometerVaildRecord[vaildRecordIndex] = isPresent;
		}
		int movementCountForAccelerometerSensed = executeParameterManager.getMovenentCountForAccelerometerSensed();

		// On success the count is not advanced, so the next value is written to the same slot.
		if(mAccelerometerVaildSensedCount >= movementCountForAccelerometerSensed){
			Debug.Info(TAG, "[accelerometerValueChanged] over the threshold.");
			accelerometerBecomeVaild();
		}else{
			mAccelerometerSensedCount ++;
		}
	}

	private void initializationOfDecisionVariable() {
		Debug.Log(TAG, "[initializationOfDecisionVariable] Initialize values.");
		LocationServiceExecuteParameterManager executeParameterManager = LocationServiceExecuteParameterManager.getInstance();
		int sensedThreshold = executeParameterManager.getAccelerometerSensedCountThreshold();
		mAccelerometerSensedCount = 0;
		mAccelerometerVaildSensedCount = 0;
		// A fresh array starts with every slot false, matching the zeroed total.
		mAccelerometerVaildRecord = new boolean[sensedThreshold];
		for(int i = 0; i < mAccelerometerVaildRecord.length; i ++){
			mAccelerometerVaildRecord[i] = false;
		}
	}
	
	/**
	 * 判断成立時の処理
	 */
	private void accelerometerBecomeVaild(){

		// Posting makes the BetterLocationManager call run on the Handler's thread rather than
		// inside the sensor callback.
		mHandler.post( new Runnable() {
			@Override
			public void run() {

				BetterLocationManager betterLocationManager = BetterLocationManager.getInstance();
				betterLocationManager.didLeaveTheSamePosition();

			}
		});

	}

}
