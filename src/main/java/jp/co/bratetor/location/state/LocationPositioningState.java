/*
 * Normal positioning state. Starting positioning passes 1L. Stop returns the manager to
 * InitialState. A battery change at or below the stop threshold moves to PositioningStoppedState.
 * A level at or below the extension threshold instead moves to IntervalExtentionState and restarts
 * positioning at its interval. A same-position judgement stops positioning and starts
 * accelerometer monitoring, and a release is only logged.
 */
package jp.co.bratetor.location.state;

import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

public class LocationPositioningState extends LocationManagerState {

	private static final String TAG = "LocationPositioningState";
	private static final LocationPositioningState mLocationPositioningState = new LocationPositioningState();
	
	private LocationPositioningState() {
		mStateNumber = LOCATION_MANAGER_STATTE_LOCATION_POSITIONING;
	}

	public static LocationManagerState getInstance(){
		return mLocationPositioningState;
	}

	@Override
	public void startLocationPositioning(
			BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[startLocationPositioning]");
		// Can be called again while in this state, which restarts positioning with the same
		// argument.
		betterLocationManager.startLocationPositioningWithDefaultlParameter(1L);
	}

	@Override
	public void stopLocationPositioning(
			BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[stopLocationPositioning] Change state InitialState.");
		LocationManagerState nextState = InitialState.getInstance();
		// The state is switched before positioning is stopped, and no intent is sent.
		betterLocationManager.setLocationManagerState(nextState);
		betterLocationManager.stopLocationPositioning();
	}

	@Override
	public void batteryLevelChanged(
			BetterLocationManager betterLocationManager, int nowBatteryLevel) {
		Debug.Log(TAG, "[batteryLevelChanged]");
		//バッテリーの変化を受け取った場合、
		LocationServiceExecuteParameterManager parameterManager = LocationServiceExecuteParameterManager.getInstance();

		// The stop threshold is checked first, so a level under both thresholds goes straight to
		// stopped. With thresholds 5 and 20, level 4 stops, level 15 extends the interval, and
		// level 50 changes nothing.
		if(nowBatteryLevel <= parameterManager.getPositioningStopBatteryThreshold()){
			//測位停止に移行
			Debug.Info(TAG, "[batteryLevelChanged] Chage state to PositioningStoppedState.");
			LocationManagerState nextState = PositioningStoppedState.getInstance();
			betterLocationManager.setLocationManagerState(nextState);
			betterLocationManager.stopLocationPositioning();
			sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_BATTERY_LEVEL, STOP_BATTERY_LEVEL_BELOW);
		}else if(nowBatteryLevel <= parameterManager.getPositioningIntervalExtentionBatteryThreshold()){
			//測位間隔延長に移行
			Debug.Info(TAG, "[batteryLevelChanged] Chage state to IntervalExtentionState.");
			LocationManagerState nextState = IntervalExtentionState.getInstance();
			betterLocationManager.setLocationManagerState(nextState);
			// The state is set first, then the new state's start runs with
			// INTERVAL_EXTENTION_IN_BATTERY_POWER.
			nextState.startLocationPositioning(betterLocationManager);
			sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_BATTERY_LEVEL, INTERVAL_EXTENTION_BATTERY_LEVEL_BELOW);
		}
	}

	@Override
	public void samePositionDetermination(
			BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[samePositionDetermination] Change state PositioningStoppedState.");
		LocationManagerState nextState = PositioningStoppedState.getInstance();
		betterLocationManager.setLocationManagerState(nextState);
		betterLocationManager.stopLocationPositioning();
		// Flags the same location and starts accelerometer monitoring, which later reports
		// movement through BetterLocationManager.didLeaveTheSamePosition.
		betterLocationManager.setIsSameLocation(true);
		betterLocationManager.startAccelerometerMonitoringManager();
		sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_SAME_POSITION, SAME_POSITION_IN);
	}

	@Override
	public void samePositionDeterminationReleased(
			BetterLocationManager betterLocationManager) {
		// A release in this state is only logged.
		Debug.Error(TAG, "[samePositionDeterminationReleased] do nothing");
	}

}
