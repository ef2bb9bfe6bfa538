/*
 * Abstract base of the positioning state machine that drives BetterLocationManager. Each concrete
 * state is a singleton with a fixed mStateNumber. Each state decides how the manager reacts to
 * start, stop, battery and same-position events, usually by replacing the manager's state and
 * starting or stopping positioning. The integer constants encode states, change causes and cause
 * results. sendStateChangeIntent forwards one triple of these to ApplicationNotificationManager.
 * The static converters turn each code into Japanese text and return "unknown" for values they do
 * not recognize.
 */
package jp.co.bratetor.location.state;

import jp.co.bratetor.location.notification.ApplicationNotificationManager;
import jp.co.bratetor.location.request.service.BetterLocationManager;
import jp.co.bratetor.location.utility.Debug;

public abstract class LocationManagerState {

	private static final String TAG = "LocationManagerState";

	/**
	 * 状態 - 初期状態
	 */
	public static final int LOCATION_MANAGER_STATTE_INITIAL = 0x00;
	/**
	 * 状態 - 通常測位
	 */
	public static final int LOCATION_MANAGER_STATTE_LOCATION_POSITIONING = 0x01;
	/**
	 * 状態 - 測位間隔延長
	 */
	public static final int LOCATION_MANAGER_STATTE_INTERVAL_EXTENTION = 0x02;
	/**
	 * 状態 測位停止中
	 */
	public static final int LOCATION_MANAGER_STATTE_POSITIONING_STOPPED = 0x03;
	
	/**
	 * ステート変更理由 - 同一位置
	 */
	public static final int STATE_CHANGE_CAUSE_SAME_POSITION = 0x00;
	/**
	 * ステート変更理由 - バッテリー残量
	 */
	public static final int STATE_CHANGE_CAUSE_BATTERY_LEVEL = 0x01;
	
	/**
	 * ステート変更理由 - 同一位置判定有効
	 */
	public static final int SAME_POSITION_IN = 0x00;
	/**
	 * ステート変更理由 - 同一位置判定無効
	 */
	public static final int SAME_POSITION_OUT = 0x01;
	
	/**
	 * ステート変更理由 - 測位間隔延長・バッテリー残量を下回った
	 */
	public static final int INTERVAL_EXTENTION_BATTERY_LEVEL_BELOW = 0x00;
	/**
	 * ステート変更理由 - 測位間隔延長・バッテリー残量を上回った
	 */
	public static final int INTERVAL_EXTENTION_BATTERY_LEVEL_ABOVE = 0x01;
	/**
	 * ステート変更理由 - 測位停止・バッテリー残量を下回った
	 */
	public static final int STOP_BATTERY_LEVEL_BELOW = 0x02;
	/**
	 * ステート変更理由 - 測位停止・バッテリー残量を上回った
	 */
	public static final int STOP_BATTERY_LEVEL_ABOVE = 0x03;
	
	/**
	 * ステート番号
	 * 業務的な処理があるわけではない。
	 * 定数を変更して状態を変更するのではなく、あくまで状態を保持するためだけの変数
	 */
	protected int mStateNumber;

	/**
	 * 測位を開始します。
	 * @param betterLocationManager
	 */
	public abstract void startLocationPositioning(BetterLocationManager betterLocationManager);

	/**
	 * 測位を停止します。
	 * @param betterLocationManager
	 */
	public abstract void stopLocationPositioning(BetterLocationManager betterLocationManager);

	/**
	 * バッテリー残量の変化を処理します。
	 */
	public abstract void batteryLevelChanged(BetterLocationManager betterLocationManager, int batteryLevel);

	/**
	 * 同一位置判定を実行します（監視系）。
	 * @param betterLocationManager
	 */
	public abstract void samePositionDetermination(BetterLocationManager betterLocationManager);

	/**
	 * 同一位置判定解除を実行します（解除系）。
	 * @param betterLocationManager
	 */
	public abstract void samePositionDeterminationReleased(BetterLocationManager betterLocationManager);

	/**
	 * 現在の状態定数を取得します。
	 * @return mStateNumber
	 */
	public int getStateNumber() {
		// Set once in each subclass constructor and not changed afterwards.
		return mStateNumber;
	}

	/**
	 * ステート変換Intentを送信します。
	 */
	protected void sendStateChangeIntent(int changedState, int stateChangeCause, int stateChangeCauseResult){
		// Logs the raw numbers before forwarding them.
		Debug.Log(TAG, "[sendStateChangeIntent] CS[" + changedState + "] [" + stateChangeCause + "] [" + stateChangeCauseResult + "]");
		ApplicationNotificationManager anManager = ApplicationNotificationManager.getInstance();
		// Example: PositioningStoppedState with the battery cause and STOP_BATTERY_LEVEL_BELOW is
		// sent as 3, 1, 2.
		anManager.sendChangeStateIntent(changedState, stateChangeCause, stateChangeCauseResult);
	}
	
	/**
	 * Every branch assigns a string, so the result is never null; numbers outside 0 to 3 give
	 * "unknown".
	 */
	public static String stateToString(int stateNumber){
		String result = null;
		switch (stateNumber) {
		case LOCATION_MANAGER_STATTE_INITIAL:
			result = "初期状態";
			break;
		case LOCATION_MANAGER_STATTE_LOCATION_POSITIONING:
			result = "通常測位";
			break;
		case LOCATION_MANAGER_STATTE_INTERVAL_EXTENTION:
			result = "測位間延長中";
			break;
		case LOCATION_MANAGER_STATTE_POSITIONING_STOPPED:
			result = "測位停止中";
			break;
		default:
			result = "unknown";
			break;
		}
		return result;
	}
	
	/**
	 * Only the two cause codes 0 and 1 have text.
	 */
	public static String stateChangeCauseToString(int stateChangeCause){
		String result = null;
		switch (stateChangeCause) {
		case STATE_CHANGE_CAUSE_SAME_POSITION:
			result = "同一位置";
			break;
		case STATE_CHANGE_CAUSE_BATTERY_LEVEL:
			result = "バッテリー残量";
			break;
		default:
			result = "unknown";
			break;
		}
		return result;
	}
	
	/**
	 * Result codes overlap between causes, since SAME_POSITION_IN and
	 * INTERVAL_EXTENTION_BATTERY_LEVEL_BELOW are both 0, so a result is read by its cause: (0, 0)
	 * gives same-position judged and (1, 0) gives extension-battery below.
	 */
	public static String stateChangeCauseResultToString(int stateChangeCause, int stateChangeCauseResult){
		String result = null;
		switch (stateChangeCause) {
		case STATE_CHANGE_CAUSE_SAME_POSITION:
			result = samePositionResultToString(stateChangeCauseResult);
			break;
		case STATE_CHANGE_CAUSE_BATTERY_LEVEL:
			result = batteryLevelResultToString(stateChangeCauseResult);
			break;
		default:
			result = "unknown";
			break;
		}
		return result;
	}
	
	/**
	 * Covers only the two same-position results; any other value gives "unknown".
	 */
	public static String samePositionResultToString(int stateChangeCauseResult){
		String result = null;
		switch (stateChangeCauseResult) {
		case SAME_POSITION_IN:
			result = "同一位置判定";
			break;
		case SAME_POSITION_OUT:
			result = "同一位置判定解除";
			break;
		default:
			result = "unknown";
			break;
		}
		return result;
	}
	/**
	 * Covers the four battery results 0 to 3, pairing the extension and stop thresholds with below
	 * and above.
	 */
	public static String batteryLevelResultToString(int stateChangeCauseResult){
		String result = null;
		switch (stateChangeCauseResult) {
		case INTERVAL_EXTENTION_BATTERY_LEVEL_BELOW:
			result = "測位間隔延長バッテリー残量を下回った";
			break;
		case INTERVAL_EXTENTION_BATTERY_LEVEL_ABOVE:
			result = "測位間隔延長バッテリー残量を上回った";
			break;
		case STOP_BATTERY_LEVEL_BELOW:
			result = "測位停止バッテリー残量を下回った";
			break;
		case STOP_BATTERY_LEVEL_ABOVE:
			result = "測位停止バッテリー残量を上回った";
			break;	
		default:
			result = "unknown";
			break;
		}
		return result;
	}
}
