/*
 * State for positioning at an extended interval while the battery is low. Starting passes
 * INTERVAL_EXTENTION_IN_BATTERY_POWER instead of the 1L used in normal positioning. A battery
 * change moves to PositioningStoppedState at or below the stop threshold, or back to
 * LocationPositioningState above the extension threshold. Levels in between leave the state
 * unchanged. A same-position judgement stops positioning and starts accelerometer monitoring. Stop
 * returns to InitialState.
 */
package jp.co.bratetor.location.state;

import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

public class IntervalExtentionState extends LocationManagerState {

	private static final String TAG = "IntervalExtentionState";
	private static final IntervalExtentionState mIntervalExtensionState = new IntervalExtentionState();

	private IntervalExtentionState(){
		mStateNumber = LOCATION_MANAGER_STATTE_INTERVAL_EXTENTION;
	}

	public static LocationManagerState getInstance(){
		return mIntervalExtensionState;
	}

	@Override
	public void startLocationPositioning(
			BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[startLocationPositioning] Extention interval.");
		betterLocationManager.startLocationPositioningWithDefaultlParameter(LocationServiceExecuteParameterManager.INTERVAL_EXTENTION_IN_BATTERY_POWER);
	}

	@Override
	public void stopLocationPositioning(
			BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[stopLocationPositioning] Change state InitialState.");
		// The state is switched before positioning is stopped; no state-change intent is sent for
		// this transition.
		LocationManagerState nextState = InitialState.getInstance();
		betterLocationManager.setLocationManagerState(nextState);
		betterLocationManager.stopLocationPositioning();
	}

	@Override
	public void batteryLevelChanged(
			BetterLocationManager betterLocationManager,
			int nowBatteryLevel) {
		Debug.Log(TAG, "[batteryLevelChanged]");
		//バッテリーの変化を受け取った場合、
		LocationServiceExecuteParameterManager parameterManager = LocationServiceExecuteParameterManager.getInstance();

		// With a stop threshold of 5 and an extension threshold of 20, level 5 stops positioning,
		// level 21 returns to normal positioning, and level 12 changes nothing.
		if(nowBatteryLevel <= parameterManager.getPositioningStopBatteryThreshold()){
			//測位停止に移行
			Debug.Info(TAG, "[batteryLevelChanged] Change state PositioningStoppedState.");
			LocationManagerState nextState = PositioningStoppedState.getInstance();
			betterLocationManager.setLocationManagerState(nextState);
			betterLocationManager.stopLocationPositioning();
			// The intent reports the new state with the battery cause and the stop-below result
			// code.
			sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_BATTERY_LEVEL, STOP_BATTERY_LEVEL_BELOW);
		}else if(nowBatteryLevel > parameterManager.getPositioningIntervalExtentionBatteryThreshold()){
			//通常測位に移行
			Debug.Info(TAG, "[batteryLevelChanged] Change state LocationPositioningState.");
			LocationManagerState nextState = LocationPositioningState.getInstance();
			betterLocationManager.setLocationManagerState(nextState);
			// The new state's own start restarts positioning with 1L, replacing this state's
			// extended interval.
			nextState.startLocationPositioning(betterLocationManager);
			sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_BATTERY_LEVEL, INTERVAL_EXTENTION_BATTERY_LEVEL_ABOVE);
		}
	}

	@Override
	public void samePositionDetermination(
			BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[samePositionDetermination] Change state PositioningStoppedState.");
		LocationManagerState nextState = PositioningStoppedState.getInstance();
		betterLocationManager.setLocationManagerState(nextState);
		betterLocationManager.stopLocationPositioning();
		// Flags the same location and starts accelerometer monitoring, whose movement detection
		// later calls BetterLocationManager.didLeaveTheSamePosition.
		betterLocationManager.setIsSameLocation(true);
		betterLocationManager.startAccelerometerMonitoringManager();
		sendStateChangeIntent(nextState.getStateNumber(), STATE_CHANGE_CAUSE_SAME_POSITION, SAME_POSITION_IN);
	}

	@Override
	public void samePositionDeterminationReleased(
			BetterLocationManager betterLocationManager) {
		// A release in this state is only logged.
		Debug.Error(TAG, "[samePositionDeterminationReleased]");
	}

}
