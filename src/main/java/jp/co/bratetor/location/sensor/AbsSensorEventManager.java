/*
 * Wraps one Android sensor for subclasses that pick it through sensorType. setSensor looks up the
 * SensorManager and the default sensor of that type. startSensor registers this object only when a
 * callback is set and the sensor exists. stopSensor unregisters it and lets the subclass clear its
 * values through resetSensorInfo. isStarted gates every setter, so the listener, delay and sensor
 * can only change while stopped. A subclass assigns sensorType and then calls setSensor itself.
 */
package jp.co.bratetor.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * このクラスはセンサ使用の為の抽象クラスです。
 * 
 */
public abstract class AbsSensorEventManager implements SensorEventListener {

	/**
	 * Callback given the manager itself, so the receiver can read the current values back from it.
	 */
	public interface OnSensorEventListener {
		public void onSensorValueChanged(AbsSensorEventManager sensorEventManager);
	}

	/**
	 * Positions of the x, y and z axes in every three-element value array used by the sensor
	 * classes.
	 */
	public static final int X_INDEX	= 0;
	public static final int Y_INDEX	= 1;
	public static final int Z_INDEX	= 2;

	protected SensorManager sensorManager = null;
	protected Sensor sensor = null;
	/**
	 * Stays -1 until a subclass assigns a Sensor type constant; setSensor looks the sensor up by
	 * this value.
	 */
	protected int sensorType = -1;
	/**
	 * Passed unchanged to registerListener as the sampling rate.
	 */
	protected int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
	protected OnSensorEventListener onSensorEventListener = null;
	/**
	 * Called by stopSensor after unregistering, so stored readings do not carry over into the next
	 * run.
	 */
	protected abstract void resetSensorInfo();
	protected boolean isStarted = false;

	public AbsSensorEventManager(){
	}

	public AbsSensorEventManager(Context context){
		setSensor(context);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		//ここは継承先で実装
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//ここは継承先で実装
	}

	/**
	 * センサー変化時のイベントを登録します
	 * イベント実行中には登録できません
	 * @param listener
	 */
	public void setOnSensorEventListener(OnSensorEventListener listener){
		//server実行中はlistenerを変更できない。
		if(!isStarted){
			this.onSensorEventListener = listener;
		}
	}

	/**
	 * センサの取得間隔を設定します
	 * 処理中は変更できません。
	 * @param newDelay
	 */
	public void setSensorDelay(int newDelay){
		//Server実行中はdelayを変更できない
		if(!isStarted){
			this.sensorDelay = newDelay;
		}
	}

	/**
	 * センサの取得間隔を取得します。
	 * @return
	 */
	public int getSensorDelay(){
		return sensorDelay;
	}

	/**
	 * センサの処理実行状態を確認します
	 * @return
	 */
	public boolean isStarted(){
		return isStarted;
	}

	/**
	 * センサーがサポートされているか否かを確認します
	 * @return
	 */
	public boolean isSensorSupported(){
		return sensor != null;
	}

	/**
	 * センサーの監視を開始します。
	 * @return
	 */
	public boolean startSensor(){
		if(!isStarted){
			// instanceof is false for null, so nothing is registered without a listener; isStarted
			// takes registerListener's boolean result, so a failed registration leaves it false.
			if(onSensorEventListener instanceof OnSensorEventListener && isSensorSupported()){
				isStarted = sensorManager.registerListener(this, sensor, sensorDelay);
			}
		}
		return isStarted;
	}

	/**
	 * センサーの監視を終了します。
	 */
	public void stopSensor(){
		// Does nothing when not started, so calling it twice is harmless.
		if(isStarted){
			sensorManager.unregisterListener(this, sensor);
			//終了時に変数を初期化
			resetSensorInfo();
			isStarted = false;
		}
	}

	/**
	 * このクラスに利用するセンサーを設定します
	 * @param context
	 */
	protected void setSensor(Context context){
		if(!isStarted){
			// The lookup is skipped while started, so the sensor passed to unregisterListener in
			// stopSensor is the one that was registered.
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(sensorManager != null){
				//まずサービスを取得できなければ、基本的にセンサーも取得できないと判断するべき。
				sensor = sensorManager.getDefaultSensor(sensorType);
			}
		}
	}
}
