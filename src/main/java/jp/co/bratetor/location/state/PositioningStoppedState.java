/*
 * Handles events while location positioning is halted, as one shared state object that
 * BetterLocationManager swaps in and out. A battery rise above the stop threshold, or release of
 * the same-position lock, moves the manager to interval-extension or normal positioning by
 * comparing the battery level with two thresholds. Each transition sets the new state on the
 * manager, then starts it, then broadcasts the change with its cause.
 */
package jp.co.bratetor.location.state;

import jp.co.bratetor.location.Battery.BatteryLevelMonitoringManager;
import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

public class PositioningStoppedState extends LocationManagerState {
	private final static String TAG = "PositioningStoppedState";

	/**
	 * Private, so the instance built at the bottom of the class is the only one.
	 */
	private PositioningStoppedState(){
		mStateNumber = LOCATION_MANAGER_STATTE_POSITIONING_STOPPED;
	}
	public static LocationManagerState getInstance(){
		return mPositioningStoppedState;
	}
	@Override
	public void startLocationPositioning(BetterLocationManager betterLocationmanager) {
		// A start request here only logs; within this class, this state is left through stop,
		// battery or same-position release events.
		Debug.Error(TAG,  "[startLocationPositioning]");
	}

	@Override
	public void stopLocationPositioning(BetterLocationManager betterLocationmanager) {
		Debug.Info(TAG,  "[stopLocationPositioning] Change state InitialState.");
		LocationManagerState nextState  = InitialState.getInstance();
		betterLocationmanager.setLocationManagerState(nextState);
	}
	@Override
	public void batteryLevelChanged(BetterLocationManager betterLocationManager, int currentLevel) {
		// The same-position lock takes priority: a charged battery cannot resume positioning until
		// samePositionDeterminationReleased clears the flag.
		if(betterLocationManager.isSameLocation()){
			Debug.Log(TAG,  "[batteryLevelChanged] Same location is not unlocked.");
			//Same location is not unlocked when the battery is charge .
			return ;
		}

		LocationServiceExecuteParameterManager epManager = LocationServiceExecuteParameterManager.getInstance();
		// Example with a stop threshold of 20 and an extension threshold of 50: level 20 stays
		// stopped, 35 goes to interval extension, 60 goes to normal positioning.
		if(currentLevel > epManager.getPositioningStopBatteryThreshold()){
			if(currentLevel <= epManager.getPositioningIntervalExtentionBatteryThreshold()){
				Debug.Info(TAG,  "[samePositionDeterminationReleased] Change state IntervalExtentionState.");
				LocationManagerState nextState  = IntervalExtentionState.getInstance();
				// The manager holds the new state before that state's start runs, and the intent
				// is sent only after start returns.
				betterLocationManager.setLocationManagerState(nextState);
				nextState.startLocationPositioning(betterLocationManager);

				sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_BATTERY_LEVEL, STOP_BATTERY_LEVEL_ABOVE);
			}else{
				Debug.Info(TAG,  "[samePositionDeterminationReleased] Change state LocationPositioningState.");
				LocationManagerState nextState  = LocationPositioningState.getInstance();
				betterLocationManager.setLocationManagerState(nextState);
				nextState.startLocationPositioning(betterLocationManager);

				sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_BATTERY_LEVEL, INTERVAL_EXTENTION_BATTERY_LEVEL_ABOVE);
			}
		}
	}

	@Override
	public void samePositionDetermination(BetterLocationManager betterLocationmanager) {
		Debug.Info(TAG,  "[batteryCapacityRecovery]");
		// Stays in this state, with accelerometer monitoring running while the flag blocks
		// battery-driven restarts.
		betterLocationmanager.setIsSameLocation(true);
		betterLocationmanager.startAccelerometerMonitoringManager();
	}
	@Override
	public void samePositionDeterminationReleased(BetterLocationManager betterLocationManager) {
		Debug.Info(TAG,  "[samePositionDeterminationReleased] Unlock the same location.");
		betterLocationManager.setIsSameLocation(false);
		betterLocationManager.stopAccelerometerMonitoringManager();

		LocationServiceExecuteParameterManager parameterManager = LocationServiceExecuteParameterManager.getInstance();
		parameterManager.resetAllSameLoctionCount();

		BatteryLevelMonitoringManager blManager = BatteryLevelMonitoringManager.getInstance();
		int currentLevel = blManager.getCurrentBatteryLevel();
		// Checked from the top threshold down; at or below the stop threshold nothing restarts,
		// but the flag is already cleared, so a later battery rise can restart positioning.
		if(currentLevel > parameterManager.getPositioningIntervalExtentionBatteryThreshold()){
			Debug.Info(TAG,  "[samePositionDeterminationReleased] Change state LocationPositioningState.");

			//Change to LocationPositiong state.
			LocationManagerState nextState  = LocationPositioningState.getInstance();
			betterLocationManager.setLocationManagerState(nextState);
			//Kick a delay time setting from parameter.
			try {
				// Blocks the calling thread for the restart interval; if interrupted, the trace is
				// printed and positioning still starts.
				Thread.sleep(parameterManager.getRestartPositioningInterval());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//Start a location positioning again.
			nextState.startLocationPositioning(betterLocationManager);

			sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_SAME_POSITION, SAME_POSITION_OUT);
		}else if(currentLevel > parameterManager.getPositioningStopBatteryThreshold()){
			Debug.Info(TAG,  "[samePositionDeterminationReleased] Change state IntervalExtentionState.");

			//Change to IntervalExtention state.
			LocationManagerState nextState  = IntervalExtentionState.getInstance();
			betterLocationManager.setLocationManagerState(nextState);
			//Delay time setting.
			try {
				Thread.sleep(parameterManager.getRestartPositioningInterval());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//Start a location positioning again.
			nextState.startLocationPositioning(betterLocationManager);

			sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_SAME_POSITION, SAME_POSITION_OUT);
		}

	}


	/**
	 * Created during class initialization; getInstance always returns this object.
	 */
	private static final PositioningStoppedState mPositioningStoppedState = new PositioningStoppedState();
}
