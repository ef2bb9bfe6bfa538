/*
 * Coordinates location positioning for every registered app through one shared instance made in
 * the static initializer. start validates the parameter taken from an intent and checks its
 * providers. It registers the parameter with LocationServiceExecuteParameterManager and lets the
 * current LocationManagerState decide how positioning starts. stop unregisters a parameter, then
 * either restarts under the current state or, when no app is left, returns to InitialState, stops
 * the sensors and stops the service. mHandler must be set, as LocationRequestService.onCreate
 * does, before positioning or monitoring starts, because it is passed to each manager.
 */
package jp.co.bratetor.location.request.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

import jp.co.bratetor.location.Battery.BatteryLevelMonitoringManager;
import jp.co.bratetor.location.LocationPositioning.LocationPositioning;
import jp.co.bratetor.location.LocationPositioning.LocationPositioningManager;
import jp.co.bratetor.location.notification.ApplicationNotificationManager;
import jp.co.bratetor.location.sensor.AccelerometerMonitoringManager;
import jp.co.bratetor.location.state.InitialState;
import jp.co.bratetor.location.state.LocationManagerState;
import jp.co.bratetor.location.utility.Debug;
import jp.co.bratetor.location.utility.LocationServiceExecuteParameterUtility;

public class BetterLocationManager {
	private static final String TAG = "BetterLocationManager";
	private static BetterLocationManager mBetterLocationManager;
	/**
	 * Current state; positioning decisions are delegated to it, and it begins as and is reset to
	 * InitialState.
	 */
	private LocationManagerState mLocationManagerState;
	/**
	 * Only stored and returned here; set from outside through setIsSameLocation.
	 */
	private boolean mIsSameLocation;
	/**
	 * True between startLocationPositioning and stopLocationPositioning.
	 */
	private boolean mIsLocationPositioning;
	private RegularLocationCheck mRegularLocationCheck;
	/**
	 * Service-thread handler passed on to the positioning, regular-check alarm, battery and
	 * accelerometer managers.
	 */
	private Handler mHandler;
	
    //Initialize
    static {
			// Created once when the class loads; getInstance returns this object.
			mBetterLocationManager = new BetterLocationManager();
	}
	
	protected BetterLocationManager() {
		mLocationManagerState = InitialState.getInstance();
		mRegularLocationCheck = new RegularLocationCheck();
	}
	
	public static BetterLocationManager getInstance() {
		return mBetterLocationManager;
	}
	
	public void setLocationManagerState(LocationManagerState state) {
		mLocationManagerState = state;
	}
	
	public LocationManagerState getLocationManagerState() {
		return mLocationManagerState;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public boolean isLocationPositioning() {
		return mIsLocationPositioning;
	}
	
	public boolean isSameLocation() {
		return mIsSameLocation;
	}
	
	public void setIsSameLocation(boolean isSameLocation) {
		mIsSameLocation = isSameLocation;
	}
	
    /**
     * Start Location Positioning Manager
     * @param intent
     */
    public void start(Intent intent) {
    	Context context = LocationRequestService.getAppContext();
    	LocationServiceExecuteParameter parameter = LocationServiceExecuteParameterUtility.getExecuteParameterFromIntent(intent, context);

    	//check parameter
		if( checkParameterVaild(parameter) == false ){
			return;
		}
		if( checkProviderSetting(parameter) == false ){
			Debug.Error(TAG, "[start] Provider setting error.");
			return;
		}
		//LocationServiceExecuteParameterListに比較のためにいれる...
		if( addApplicationToList(parameter) == false) {
			Debug.Error(TAG, "[start] Add intent to LocationServiceExecuteParameterManager faild.");
			return;
		}
		
		mLocationManagerState.startLocationPositioning(this);
		
    	ApplicationNotificationManager amManager = ApplicationNotificationManager.getInstance();
    	// The state number is read after startLocationPositioning, so the notice reports the state
    	// as it stands after that call.
    	amManager.sendSettingInfoIntent(parameter, mLocationManagerState.getStateNumber());
    	
    	BatteryLevelMonitoringManager btManager = BatteryLevelMonitoringManager.getInstance();
		// Battery monitoring is started on every successful start, using the service handler.
		btManager.startMonitoring(mHandler);
    }
    
    public void stop(LocationServiceExecuteParameter parameter) {
    	// Positioning is stopped first in every case; a failed removal is only logged and the rest
    	// still runs.
    	stopLocationPositioning();
    	if( removeApplictionFromList(parameter) == false ){
    		Debug.Info(TAG, "[stop] remove intent from LocationServiceExecuteParameterManager faild.");
    	}
    	
    	LocationServiceExecuteParameterManager paramManager = LocationServiceExecuteParameterManager.getInstance();
    	if( paramManager.getLocationServiceExecuteParameterListSize() > 0 ){
    		//パラメータリストに稼動すべきアプリケーションが残っている場合
    		//現在のstateで測位を再開
    		mLocationManagerState.startLocationPositioning(this);
    	} else {
    		//stopを呼え出したアプリケーションが最後だった場合
        	Debug.Log(TAG, "[stop] Complete stop.");
        	//initial-stateへ遷移
			LocationManagerState nextState = InitialState.getInstance();
			mLocationManagerState = nextState;
			//アクロ、バッテリーの監視を停止
			stopAllSensor();
			// Stops the service, whose onDestroy then calls forceStopOperation.
			LocationRequestService.stopBetterLocationRequestService();
    	}
    }
    
    /**
     * Stops positioning and sensors and resets to InitialState but leaves the parameter list
     * untouched, so LocationRequestService.onDestroy can still see registered apps and arm the
     * boot alarm.
     */
    public void forceStopOperation() {
    	stopLocationPositioning();
    	LocationManagerState nextState = InitialState.getInstance();
		mLocationManagerState = nextState;
		stopAllSensor();
    }
    
    private void stopAllSensor() {
		BatteryLevelMonitoringManager btManager = BatteryLevelMonitoringManager.getInstance();
    	btManager.stopMonitoring();
    	AccelerometerMonitoringManager amManager = AccelerometerMonitoringManager.getInstance();
    	amManager.stopMonitoring();
    }
    
    /**
     * バージョンを通知します。
     * @param intent
     */
    public void getVersion(Intent intent) {
    	Context context = LocationRequestService.getAppContext();
    	LocationServiceExecuteParameter parameter = 
    			LocationServiceExecuteParameterUtility.getExecuteParameterFromIntent(intent, context);
    	// A null parameter only skips the version notice; the service-stop check below still runs.
    	if (parameter == null) {
    	    	Debug.Info(TAG, "[getVersion] parameter error...");
    	}else{
    		ApplicationNotificationManager amManager = ApplicationNotificationManager.getInstance();
    		amManager.sendGetVersionIntent(parameter);
    	}
    	
    	// Stopping when no app is registered keeps a version query alone from leaving the service
    	// running.
    	LocationServiceExecuteParameterManager paramManager = LocationServiceExecuteParameterManager.getInstance();
    	if( paramManager.getLocationServiceExecuteParameterListSize() == 0 ){
    		//稼動中のアプリケーションがない場合
    		LocationRequestService.stopBetterLocationRequestService();
    	}
    }
    

    /**
     * Starts position updates and a regular-check alarm with the same interval, then marks
     * positioning as running.
     */
    public void startLocationPositioning(float minDistanceBetweenLocationUpdates, long minIntervalBetweenLocationUpdates) {
		Debug.Info(TAG, "[startLocationPositioning]");
		LocationPositioningManager locationPositionigManager = LocationPositioningManager.getInstance();
		locationPositionigManager.start(mHandler, minDistanceBetweenLocationUpdates, minIntervalBetweenLocationUpdates);
		//要求間隔分毎に定期的にアラームを鳴らします。
		mRegularLocationCheck.startRegularCheckAlarmManager(mHandler, minIntervalBetweenLocationUpdates);
		mIsLocationPositioning = true;
    }
    
    public void stopLocationPositioning() {
    	Debug.Info(TAG, "[stopLocationPositioning]");
    	mRegularLocationCheck.stopRegularCheckAlarmManger();
		LocationPositioningManager locationPositionigManager = LocationPositioningManager.getInstance();
		locationPositionigManager.stop();
		mIsLocationPositioning = false;
    }
    
    public void startAccelerometerMonitoringManager() {
    	AccelerometerMonitoringManager amManager = AccelerometerMonitoringManager.getInstance();
    	amManager.startMonitoring(mHandler);
    }
    
    public void stopAccelerometerMonitoringManager() {
    	AccelerometerMonitoringManager amManager = AccelerometerMonitoringManager.getInstance();
    	amManager.stopMonitoring();
    }
    
    /**
     * Battery changes, same-position detection and its release are all passed to the current
     * state, which decides how positioning reacts.
     */
    public void batteryLevelChanged(int batteryLevel) {
    	mLocationManagerState.batteryLevelChanged(this, batteryLevel);
    }

    /**
     * Accelerometer検知で停止したときに呼ばれます。
     */
    public void didEnterTheSamePosition() {
    	mLocationManagerState.samePositionDetermination(this);
    }

    /**
     * Accelerometer検知で再開したときに呼ばれます。
     */
    public void didLeaveTheSamePosition() {
    	mLocationManagerState.samePositionDeterminationReleased(this);
    }
    
    /**
     * デフォルトの最小要求間隔に拡大率を掛けた間隔で測位を開始します
     * @param paramFactor
     */
    public void startLocationPositioningWithDefaultlParameter(long paramFactor) {
    	// The defaults come from the parameter manager, which holds every registered app.
    	LocationServiceExecuteParameterManager parameter = LocationServiceExecuteParameterManager.getInstance();
    	//デフォルトの最小測位間隔を取得します。
    	float minDistanceBetweenLocationUpdates = parameter.getMinDistanceBetweenLocationUpdates();
    	long minIntervalBetweenLocationUpdates = parameter.getMinIntervalBetweenLocationUpdates();
    	
    	//最小間隔要求の拡大率係数が1よりも大きい場合に利用します
    	if(paramFactor > 1) {
    		// Example: an interval of 60000 with factor 3 becomes 180000; a factor of 0 or 1
    		// leaves 60000. The distance is never scaled.
    		minIntervalBetweenLocationUpdates *= paramFactor;
    	}
    	
    	// Stopping first cancels the running updates and alarm before the new values are applied.
    	stopLocationPositioning();
    	startLocationPositioning(minDistanceBetweenLocationUpdates, minIntervalBetweenLocationUpdates);
    }
    
    /**
     * Forwards laterForTime unchanged to the parameter manager's regular check.
     */
    public void checkLocationForAppliation(long laterForTime) {
    	LocationServiceExecuteParameterManager paramManager = LocationServiceExecuteParameterManager.getInstance();
    	paramManager.regularLocationCheck(laterForTime);
    }
    
    /**
     * 登録情報を保持します。
     * @param parameter
     * @return
     */
	private boolean addApplicationToList(LocationServiceExecuteParameter parameter) {
    	LocationServiceExecuteParameterManager paramManager = LocationServiceExecuteParameterManager.getInstance();
    	return paramManager.addExecuteParameter(parameter);
    }
	
	
    /**
     * 登録情報を破棄します。
     * @param parameter
     * @return
     */
    private boolean removeApplictionFromList(LocationServiceExecuteParameter parameter) {
    	LocationServiceExecuteParameterManager paramManager = LocationServiceExecuteParameterManager.getInstance();
    	return paramManager.removeExecuteParameter(parameter);
    }
    
	/**
	 * Intentから取り出したパメーラを精査します。
	 * @param parameter
	 * @return
	 */
	private boolean checkParameterVaild(LocationServiceExecuteParameter parameter) {
		// Four fields are required: non-null provider kinds, and non-empty SID, package name and
		// class name. The first failure is logged and returns false, with no notice sent to the
		// app.
		String[] providerList = parameter.getProviderKind();
		if(providerList == null){
			Debug.Warn(TAG, "[checkParameterVaild] Illegal parameter. [provider is null]");
			return false;
		}
		
		String sid = parameter.getSID();
		if(sid == null || sid.length() == 0){
			Debug.Warn(TAG, "[checkParameterVaild] Illegal parameter. [SID is null]");
			return false;
		}
		
		String packagename = parameter.getPackageName();
		if(packagename == null || packagename.length() == 0){
			Debug.Warn(TAG, "[checkParameterVaild] Illegal parameter. [PackageName is null]");
			return false;
		}
		
		String className = parameter.getClassName();
		if(className == null || className.length() == 0){
			Debug.Warn(TAG, "[checkParameterVaild] Illegal parameter. [ClassName is null]");
			return false;
		}
		
		return true;
	}

	private boolean checkProviderSetting(LocationServiceExecuteParameter parameter) {
		// A null or empty converted list means the request named no usable provider, and the app
		// gets a provider-NG notice.
		ArrayList<LocationPositioning.Provider> providerList = LocationServiceExecuteParameterManager.convertStingProviderKind(parameter.getProviderKind());
		if(providerList == null || providerList.size() == 0){
			//Providerの指定がない場合
			ApplicationNotificationManager anManager = ApplicationNotificationManager.getInstance();
			anManager.sendProviderNG(parameter);
			return false;
		}
		else{
			boolean isProviderEnabled = false;
			// Every kind is checked without breaking early, so each one's status is logged; one
			// enabled kind is enough.
			for (LocationPositioning.Provider kind : providerList) {
				if( checkIsProviderEnable(parameter, kind) == true ){
					isProviderEnabled = true;
				}
			}
			if( isProviderEnabled == false ){
				ApplicationNotificationManager anManager = ApplicationNotificationManager.getInstance();
				// None of the requested providers is enabled, so the app is told the location
				// manager was not found.
				anManager.sendLocationManagerNotFound(parameter);
				return false;
			}
		}
		return true;
	}

	private boolean checkIsProviderEnable(LocationServiceExecuteParameter parameter, LocationPositioning.Provider kind) {
		boolean isEnableProvider = false;
		LocationPositioningManager lpManager = LocationPositioningManager.getInstance();
		switch(kind){
			// GPS and NETWORK count as enabled only when the location manager itself is usable and
			// that provider is switched on.
			case GPS:
			case NETWORK:
				if( lpManager.isLocationManagerEnable() == true ){
					if( lpManager.isEnableLocationProvider(kind) == true ){
						isEnableProvider = true;
						Debug.Info("BetterLocationManager", "[checkIsProviderEnable]" + kind + " is enabled.");
					} else {
						//Providerの設定がオフになっている場合
						Debug.Info("BetterLocationManager", "[checkIsProviderEnable]" + kind + " is not enabled.");
					}
				}
				break;
			// This kind is accepted without querying the positioning manager.
			case DOCOMO:
				isEnableProvider = true;
				break;
			// Any other kind is rejected.
			default:
				break;
		}
		return isEnableProvider;
	}

}
