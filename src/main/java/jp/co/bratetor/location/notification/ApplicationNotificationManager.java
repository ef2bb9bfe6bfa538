/*
 * Builds explicit Intents that describe location results, positioning failures, the version, state
 * changes, settings and error status, and delivers each one by starting a service in a client
 * application's component. Every message carries an INFORMATION extra that names its kind, plus
 * extras specific to that kind under the keys declared here. Per-request messages go to the
 * ComponentName held by a LocationServiceExecuteParameter. Provider errors and state changes are
 * sent to component lists taken from LocationServiceExecuteParameterManager. One shared instance
 * exists, and every send goes through a single static Context that the constructor fills and
 * setContext can replace.
 */
package jp.co.bratetor.location.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.ToneGenerator;

import java.util.ArrayList;
import java.util.Date;

import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

public class ApplicationNotificationManager {
	private static final String TAG = "ApplicationNotificationManager";

	//Intent:情報用Key
	private static final String INFORMATION = "Information";

	//Intent:結果用Key;
	private static final String RESULT = "Result";
	// 結果文字列:成功
	private static final String RESULT_OK = "OK";
	// 結果文字列:失敗
	private static final String RESULT_NG = "NG";

	//Intent:測位結果用Key;
	private static final String MEASURE_INFORMATION = "Measure";
	// 測位結果：測位プロバイダ用キー
	private static final String PROVIDER = "Provider";
	// 測位結果：緯度用キー
	private static final String LATITUDE = "Latitude";
	// 測位結果：経度用キー
	private static final String LONGITUDE = "Longitude";
	// 測位結果：日時用キー
	private static final String DATE = "Date";
	// 測位結果：測位精度用キー
	private static final String ACCURACY = "Accuracy";
	// 測位結果：高度用キー
	private static final String ALTITUDE = "Altitude";

	//Intent:使用プロバイダエラー用Key;
	// 測位エラー：エラー要因用キー
	private static final String CAUSE = "Cause";
	// 測位エラー：エラー詳細メッセージ用キー
	// (docomo側エラー要因のみ)
	private static final String ERROR_MESSAGE = "ErrorMessage";

	//Intent:バージョン情報用Key
	private static final String GET_VERSION_INFORMATION = "GetVersion";
	// バージョン取得：バージョン用キー
	private static final String VERSION = "Version";

	//Intent:状態変更用Key;
	private static final String STATE_CHANGED_INFORMATION = "StateChanged";
	// 状態変化：変化後状態用キー
	private static final String CHANGED_STATE = "ChangedState";
	// 状態変化：状態変化の要因用キー
	private static final String STATE_CHANGE_CAUSE = "StateChangeCause";
	// 状態変化：状態変化要因の結果用キー
	private static final String STATE_CHANGE_CAUSE_RESULT = "StateChangeCauseResult";

	//Intent:設定情報要求用
	private static final String SETTING_INFORMATION = "CurrentSettings";
	//設定値：現在状態用キー
	private static final String CURRENT_STATE = "CurrentState";

	//Intent:エラー情報用Key;
	private static final String SEND_ERROR_INFORMATION = "Error";
	// エラー情報送信：エラー状態用キー
	private static final String SEND_ERROR_STATE = "ErrorStatus";
	// エラー情報送信：エラー状態 認証(パラメータ) 用定数
	private static final int SEND_ERROR_STATE_AUTH = 1;

	//測位停止 / スリープ解除 LocationManagerエラー
	// * 測位プロバイダNG
	private static final String PROVIDER_NG = "Provider Illegal Value.";
	// 位置情報設定無効(設定アプリ→[位置情報]で「GPS」「無線ネットワーク」ともにOFFのとき)
	private static final String LOCATIONMANAGER_NOT_AVAILABLE = "Location Setting Not Available.";
	//　LocationManager取得失敗
	private static final String LOCATIONMANAGER_NOT_FOUND = "LocationManager Not Found.";

	//docomo側結果コード：タイムアウト。
	private static final String RESULT_ERR_TIMEOUT = "TimeOut";

	//インスタンス
	private static ApplicationNotificationManager mApplicationNotificationManager
									= new ApplicationNotificationManager();

	/**
	 * Static and shared by every send; whichever of the constructor or setContext ran last decides
	 * which Context startService is called on.
	 */
	private static Context mContext;

	/**
	 * Runs once, when the class initialises the static instance, so the Context it reads is
	 * whatever LocationRequestService returns at that moment.
	 */
	private ApplicationNotificationManager(){
		mContext = LocationRequestService.getAppContext();
	}

	/**
	 * インスタンス取得
	 * @return ApplicationNotificationManager インスタンス
	 */
	public static ApplicationNotificationManager getInstance(){
		return mApplicationNotificationManager;
	}

	/**
	 * LocationRequestServiceのインスタンス生成後にセット
	 * @param context アプリケーションコンテキスト
	 */
	public void setContext(Context context){
		mContext = context;
	}

	/**
	 * Provider設定パラメータ不正
	 * @param param LocationServiceExecuteParameter
	 */
	public void sendProviderNG(LocationServiceExecuteParameter param){
		// The three public failure senders differ only in the CAUSE text they pass to the shared
		// builder below.
		String cause = PROVIDER_NG;
		sendLocationProviderNotExecutable(param, cause);
	}

	/**
	 * LocationManager取得失敗時の送信
	 * @param param LocationServiceExecuteParameter
	 */
	public void sendLocationManagerNotFound(LocationServiceExecuteParameter param){
		String cause = LOCATIONMANAGER_NOT_FOUND;
		sendLocationProviderNotExecutable(param, cause);

		//Toastにも表示
		Debug.showToastMessage("位置情報の取得設定が無効になっています。");
	}

	/**
	 * LocationManagerが無効時の送信
	 * @param param LocationServiceExecuteParameter
	 */
	public void sendLocationManagerNotAvailable(LocationServiceExecuteParameter param){
		String cause = LOCATIONMANAGER_NOT_AVAILABLE;
		sendLocationProviderNotExecutable(param, cause);
	}

	/**
	 * 測位実行不可時の送信
	 * @param param LocationServiceExecuteParameter
	 * @param cause 要因
	 */
	private void sendLocationProviderNotExecutable(
			LocationServiceExecuteParameter param, String cause){
		// Addressed to the single requesting component. A failure report carries RESULT set to NG,
		// the configured provider kind rather than a fix provider, and the current time, because
		// no fix exists.
		Intent intent = new Intent();
		intent.setComponent(param.getComponentName());

		intent.putExtra(INFORMATION, MEASURE_INFORMATION);
		intent.putExtra(RESULT, RESULT_NG);
		intent.putExtra(PROVIDER, param.getProviderKind());
		Date date = new Date();
		intent.putExtra(DATE, date);
		intent.putExtra(CAUSE, cause);

		sendIntent(intent);
	}

	/**
	 * 位置情報取得時エラー(docomo共通)送信
	 * @param cause エラー要因
	 * @param msg メッセージ(nullOK)
	 */
	public void sendDocomoLocationError(String cause, String msg){
		// Unlike the per-request failures this has no parameter, so recipients are looked up as
		// the components that use only that provider; an empty list sends nothing.
		LocationServiceExecuteParameterManager epm
				= LocationServiceExecuteParameterManager.getInstance();

		// docomoプロバイダのみを使用対象とするアプリに通知を行う。
		ArrayList<ComponentName> sendIntentComponentList
							= epm.getDocomoProviderOnlyComponentNameList();

		// ERROR_MESSAGE may be null, as the timeout sender passes, in which case the extra is put
		// with a null value.
		Intent intent = new Intent();
		intent.putExtra(INFORMATION, MEASURE_INFORMATION);
		intent.putExtra(RESULT, RESULT_NG);
		intent.putExtra(PROVIDER, "DOCOMO");
		Date date = new Date();
		intent.putExtra(DATE, date);
		intent.putExtra(CAUSE, cause);
		intent.putExtra(ERROR_MESSAGE, msg);

		// docomoプロバイダのみを使用対象とするアプリに通知を行う。
		for(ComponentName component : sendIntentComponentList){
			intent.setComponent(component);
			sendIntent(intent);
		}
	}

	/**
	 * タイムアウトエラー送信
	 */
	public void sendDocomoTimeoutError(){
		// Reports the TimeOut cause with no detail message, through the same fan-out as the other
		// provider errors.
		sendDocomoLocationError(RESULT_ERR_TIMEOUT, null);
	}

	/**
	 * 測位結果送信
	 * @param param LocationServiceExecuteParameter
	 */
	public void sendLocationIntent(LocationServiceExecuteParameter param){

		// The fix must already be stored on the parameter; a null last location fails at the first
		// getter below.
		Location loc = param.getLastLocation();
		Intent intent = new Intent();
		intent.setComponent(param.getComponentName());

		intent.putExtra(INFORMATION,MEASURE_INFORMATION);
		intent.putExtra(RESULT,RESULT_OK);
		intent.putExtra(LATITUDE,loc.getLatitude());
		intent.putExtra(LONGITUDE,loc.getLongitude());
		intent.putExtra(PROVIDER,loc.getProvider());
		intent.putExtra(ACCURACY,loc.getAccuracy());
		intent.putExtra(ALTITUDE,loc.getAltitude());
		// DATE here is the fix time from the Location, not the send time used in the failure
		// messages.
		Date date = new Date(loc.getTime());
		intent.putExtra(DATE,date);

		sendIntent(intent);
	}

	/**
	 * バージョン情報送信
	 * @param param LocationServiceExecuteParameter
	 */
	public void sendGetVersionIntent(LocationServiceExecuteParameter param){
		// Only this sender checks for a missing component and skips sending; the others pass the
		// component to the Intent as is.
		ComponentName componentName = param.getComponentName();
		if (componentName == null) {
			// コンポーネントネームが取得できない場合処理を抜ける
			Debug.Info(TAG, "[sendGetVersionIntent] Couldn't get ComponentName");
			return;
		}

		Intent intent = new Intent();
		intent.setComponent(componentName);

  		intent.putExtra(INFORMATION, GET_VERSION_INFORMATION);
  		intent.putExtra(VERSION, LocationRequestService.getVersion());

		sendIntent(intent);
	}

	/**
	 * 状態遷移通知イベント
	 * @param changedState 変化後状態
	 * @param stateChangeCause 状態変化の要因
	 * @param stateChangeResult 状態変化要因の結果
	 */
	public void sendChangeStateIntent(
			int changedState, int stateChangeCause, int stateChangeResult){
		LocationServiceExecuteParameterManager epm
				= LocationServiceExecuteParameterManager.getInstance();

		// State changes go to every registered component, not just one requester.
		ArrayList<ComponentName> sendIntentComponentList
						= epm.getAllExecuteParameterComponentNameList();

		Intent intent = new Intent();
		intent.putExtra(INFORMATION, STATE_CHANGED_INFORMATION);

		Date date = new Date();
		intent.putExtra(DATE, date);
		intent.putExtra(CHANGED_STATE, changedState);
		intent.putExtra(STATE_CHANGE_CAUSE, stateChangeCause);
		intent.putExtra(STATE_CHANGE_CAUSE_RESULT, stateChangeResult);

		for (ComponentName componentName : sendIntentComponentList) {
			intent.setComponent(componentName);
			sendIntent(intent);
		}

		// debug
		if( Debug.getDebugMode() ){
			// In debug mode the change is also shown as a toast with a beep, after all Intents
			// have been sent.
			Debug.showChangeStateToast(
					changedState, stateChangeCause, stateChangeResult);
			Debug.beepTone(ToneGenerator.TONE_PROP_BEEP);
		}
	}

	/**
	 *設定情報応答送信
	 * @param param LocationServiceExecuteParameter
	 * @param currentState 現在状態
	 */
	public void sendSettingInfoIntent(
			LocationServiceExecuteParameter param, int currentState){
		LocationServiceExecuteParameterManager epm
				= LocationServiceExecuteParameterManager.getInstance();
		//インテント作成
		Intent intent = new Intent();
		// The four setting values are written under literal key names rather than constants, so
		// receivers must use these exact strings.
		intent.putExtra(INFORMATION, SETTING_INFORMATION);
		//同一位置判定距離
		intent.putExtra("SamePositionDeterminingDistance",
				epm.getSamePositionDeterminingDistance());
		//同一位置判定回数の基準
		intent.putExtra("SamePositionDeterminingCountThreshold",
				epm.getSamePositionDeterminingCountThreshold());
		//測位延長バッテリー残量
		intent.putExtra("PositioningIntervalExtentionBatteryThreshold",
				epm.getPositioningIntervalExtentionBatteryThreshold());
		//測位停止電池残量
		intent.putExtra("PositioningStopBatteryThreshold",
				epm.getPositioningStopBatteryThreshold());

		intent.putExtra(CURRENT_STATE,currentState);
		intent.setComponent(param.getComponentName());
		sendIntent(intent);
	}

	/**
	 * エラー情報を送信
	 */
	public void sendErrorInfoIntent(
			LocationServiceExecuteParameter param){
		//インテント作成
		Intent intent = new Intent();
		intent.putExtra(INFORMATION,SEND_ERROR_INFORMATION);
		// The status is always the authentication constant 1; no other error status is sent from
		// here.
		intent.putExtra(SEND_ERROR_STATE,SEND_ERROR_STATE_AUTH);
		intent.setComponent(param.getComponentName());
		sendIntent(intent);
	}

	/**
	 * インテントを送信します。
	 * @param intent 送信するインテント
	 */
	private void sendIntent(Intent intent) {
		// Every message is delivered with startService on an explicit component, so the receiver
		// is a service in the target app rather than a broadcast receiver.
		mContext.startService(intent);
	}

}
