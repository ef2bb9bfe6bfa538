/*
 * Processes accelerometer events. Each reading is stored raw and folded into an exponential
 * low-pass filter with factor 0.1, and high-pass values are worked out on demand as raw minus
 * low-pass. For the first three seconds after startSensor, readings only feed the filter and are
 * not forwarded, which gives the filter time to settle. After that, every reading reaches the
 * registered listener through accelerometerProcess.
 */
package jp.co.bratetor.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.Date;

/**
 *	このクラスは、加速度センサの処理を行う
 * 
 */
public class AccelerometerEventManager extends AbsSensorEventManager {

	/**
	 * Warm-up window in milliseconds, measured from startDate.
	 */
	private final long IGNORE_TIME = 3 * 1000;
	private final float DEFAULT_FILTERING_FACTOR = 0.1f;

	private Date startDate = null;
	private float[] accelerometerValues = {0.0f , 0.0f, 0.0f};
	private float[] lowPassValues = {0.0f, 0.0f, 0.0f};
	private float filteringFactor = DEFAULT_FILTERING_FACTOR;

	public AccelerometerEventManager(){
		sensorType = Sensor.TYPE_ACCELEROMETER;
	}

	public AccelerometerEventManager(Context context){
		sensorType = Sensor.TYPE_ACCELEROMETER;
		setSensor(context);
	}

	@Override
	protected void resetSensorInfo() {
		//値を初期化
		accelerometerValues[X_INDEX] = accelerometerValues[Y_INDEX] = accelerometerValues[Z_INDEX] = 0.0f;
		lowPassValues[X_INDEX] = lowPassValues[Y_INDEX] = lowPassValues[Z_INDEX] = 0.0f;
	}

	/**
	 * Zeroes the filter and stamps the start time before registering, so each run begins with a
	 * fresh filter and a fresh warm-up window.
	 */
	public boolean startSensor(){
		resetSensorInfo();
		startDate = new Date();
		return super.startSensor();
	}

	public void onSensorChanged(SensorEvent event) {
		// Drops events from any other sensor type.
		if(event.sensor.getType() != sensorType){
			return;
		}
		accelerometerValues[X_INDEX] = event.values[0];
		accelerometerValues[Y_INDEX] = event.values[1];
		accelerometerValues[Z_INDEX] = event.values[2];

		// With factor 0.1, a previous low-pass of 0 and a reading of 9.8, the new low-pass is
		// 0.98, and the high-pass is 9.8 - 0.98 = 8.82.
		lowPassValues[X_INDEX] = accelerometerValues[X_INDEX] * filteringFactor + lowPassValues[X_INDEX] * (1.0f - filteringFactor) ;
		lowPassValues[Y_INDEX] = accelerometerValues[Y_INDEX] * filteringFactor + lowPassValues[Y_INDEX] * (1.0f - filteringFactor) ;
		lowPassValues[Z_INDEX] = accelerometerValues[Z_INDEX] * filteringFactor + lowPassValues[Z_INDEX] * (1.0f - filteringFactor) ;

		Date now = new Date();
		long passTime = now.getTime() - startDate.getTime();
		// Readings inside the warm-up window have already updated both arrays above; they are just
		// not reported.
		if(passTime <= IGNORE_TIME){
			return;
		}
		this.accelerometerProcess(event);
	}

	public void getAccelerometerValues(float[] replyArray){
		// Null or fewer than three slots leaves the caller's array untouched; the same guard is
		// used by all three getters.
		if(replyArray == null || replyArray.length < 3){
			return;
		}
		replyArray[X_INDEX] = accelerometerValues[X_INDEX];
		replyArray[Y_INDEX] = accelerometerValues[Y_INDEX];
		replyArray[Z_INDEX] = accelerometerValues[Z_INDEX];
	}

	public void getLowPassValues(float[] replyArray){
		if(replyArray == null || replyArray.length < 3){
			return;
		}
		replyArray[X_INDEX] = lowPassValues[X_INDEX];
		replyArray[Y_INDEX] = lowPassValues[Y_INDEX];
		replyArray[Z_INDEX] = lowPassValues[Z_INDEX];
	}

	public void getHighPassValues(float[] replyArray){
		if(replyArray == null || replyArray.length < 3){
			return;
		}
		// Computed at read time from the latest reading and the latest filter state, so it is
		// never stored.
		replyArray[X_INDEX] = accelerometerValues[X_INDEX] - lowPassValues[X_INDEX] ;
		replyArray[Y_INDEX] = accelerometerValues[Y_INDEX] - lowPassValues[Y_INDEX] ;
		replyArray[Z_INDEX] = accelerometerValues[Z_INDEX] - lowPassValues[Z_INDEX] ;
	}

	protected void accelerometerProcess(SensorEvent event){
		// The base class registers only after a listener is set and refuses to replace it while
		// started, so a listener is present whenever events arrive.
		onSensorEventListener.onSensorValueChanged(this);
	}
}
