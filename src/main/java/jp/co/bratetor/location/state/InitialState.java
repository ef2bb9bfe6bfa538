/*
 * State before positioning has begun. Only startLocationPositioning acts: it starts positioning
 * and switches the manager to LocationPositioningState. Every other event only logs an error.
 */
package jp.co.bratetor.location.state;

import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.utility.Debug;

public class InitialState extends LocationManagerState {

	private static final String TAG = "InitialState";
	private static final InitialState mInitialState = new InitialState();

	private InitialState(){
		// Fixed state number used by getStateNumber and by the notifications.
		mStateNumber = LOCATION_MANAGER_STATTE_INITIAL;
	}

	public static LocationManagerState getInstance(){
		return mInitialState;
	}

	public void startLocationPositioning(BetterLocationManager betterLocationManager) {
		Debug.Info(TAG, "[startLocationPositioning] Change state LocationPositioningState.");
		// Positioning is started before the state is switched, with the same argument
		// LocationPositioningState uses when it starts positioning.
		betterLocationManager.startLocationPositioningWithDefaultlParameter(1L);
		LocationManagerState nextState = LocationPositioningState.getInstance();
		// From here on, the manager's events go to the normal-positioning state.
		betterLocationManager.setLocationManagerState(nextState);
	}

	public void stopLocationPositioning(BetterLocationManager betterLocationManager) {
		// Stopping from this state has no positioning to stop.
		Debug.Error(TAG, "[stopLocationPositioning] do nothing.");
	}

	public void batteryLevelChanged(BetterLocationManager betterLocationManager, int nowBatteryLevel) {
		Debug.Error(TAG, "[batteryLevelChanged] do nothing.");
	}

	public void samePositionDetermination(BetterLocationManager betterLocationManager) {
		Debug.Error(TAG, "[samePositionDetermination] do nothing.");
	}

	public void samePositionDeterminationReleased(BetterLocationManager betterLocationManager) {
		Debug.Error(TAG, "[samePositionDeterminationReleased] do nothing.");
	}

}
