/*
 * Keeps one process-wide list of execution parameters that location-using apps register, keyed by
 * SID, together with a common setting for the same-position and battery thresholds.
 * addExecuteParameter and removeExecuteParameter change the list under the instance lock. After
 * each change they rewrite the saved reboot list and re-pick the shortest-interval entry used for
 * same-position counting, and they load, create or delete the common-setting file. On each tick
 * regularLocationCheck runs the check and log visitors over every entry, then tells
 * BetterLocationManager when the stay threshold is reached. The remaining getters return fixed
 * constants or values held in the common setting.
 */
package jp.co.bratetor.location.request.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.bratetor.location.LocationPositioning.LocationPositioning;
import jp.co.bratetor.location.paramvisitor.LocationCheckVisitor;
import jp.co.bratetor.location.paramvisitor.SendLocationLogVisitor;
import jp.co.bratetor.location.utility.CopyUtil;
import jp.co.bratetor.location.utility.Debug;
import jp.co.bratetor.location.utility.LocationServiceExecuteParameterUtility;
import jp.co.bratetor.location.utility.StringUtility;

/**
 * サービス実行パラメータクラスのシングルトンクラス<br>
 * 一定間隔で実行する測位アプリケーション登録側処理を管理する
 */
public class LocationServiceExecuteParameterManager {
	
	private static final String TAG = "LocationServiceExecuteParameterManager";
	
	/** 自クラスの唯一のインスタンス */
	private static final LocationServiceExecuteParameterManager mLocationServiceExecuteParameterManager = new LocationServiceExecuteParameterManager();
	
	/** サービス実行パラメータリスト */
	private ArrayList<LocationServiceExecuteParameter> mLocationServiceExecuteParameterList = new ArrayList<LocationServiceExecuteParameter>();
	
	/** アプリケーションのコンテキスト */
	private Context mContext;
	
	/** プロバイダー種別 文字列：GPS */
	public static final String GPS_PROVIDER_STR = "GPS";
	/** プロバイダー種別 文字列：NETWORK */
	public static final String NETWORK_PROVIDER_STR = "NETWORK";
	/** プロバイダー種別 文字列：DOCOMO */
	public static final String DOCOMO_PROVIDER_STR = "DOCOMO";
	/** 測位インターバル 規定値 (単位:ミリ秒) */
	public static final int POSITIONING_INTERVAL = 30000;
	/** 同一位置と判断する距離の規定値 */
	public static final int SAME_POSITION_DETERMINING_DISTANCE = 50;
	/** 同一位置と判断する回数の規定値 */
	public static final int SAME_POSITION_DETERMINING_COUNT = 5;
	/** 同一位置判定しない場合の同一位置判定回数 */
	public static final int SAME_POSITION_DETERMINING_DISABLE_COUNT = 0;
	/** 測位間隔を延ばすバッテリー量（％）*/
	public static final int POSITIONING_INTERVAL_EXTENTION_BATTERY_THRESHOLD = 50;
	/** 測位を止めるバッテリー量（％）*/
	public static final int POSITIONING_STOP_BATTERY_THRESHOLD = 20;
	/** バッテリー消費量が多い場合の測位インターバル補正係数 */
	public static final int INTERVAL_EXTENTION_IN_BATTERY_POWER = 2;
	/** 同一位置判定に必要となる保存位置情報の数 */
	public static final int POSITION_INFORMATION_HOLDING_COUNT = 1;
	
	/** GPS信用評価する為の精度範囲基準値：50m */
	private static final int GPS_ACCURACY_THRESHOLD = 50;
	/** 測位異常を判定するための前回測位からの位置の距離基準値：5メートル */
	private static final int POSITIONING_ERROR_DETERMINING_DISTANCE = 5;
	/** 測位異常を判定するための前回測位からの時速基準値：50km */
	private static final int POSITIONING_ERROR_DETERMINING_SPEED = 50;
	/** GPSとNETWORKとの信用評価のための範囲基準値：500m */
	private static final int GPS_NETWORK_RANGE_ACCURACY_THRESHOLD = 500;
	/** 加速度センサー　感度 */
	private static final int ACCELEROMETER_SENSITIVITY = 3;
	/** 測位間隔を延ばさないようにするため、加速度センサや移動量の値をカウントする回数 */
	private static final int ACCELEROMETER_SENSED_COUNT_THRESHOLD = 10;
	/** 移動量検知 軽度 */
	private static final int MOVEMENT_COUNT_FOR_ACCELEROMETER_SENSED = 4;
	/** 再度測位を開始するインターバル (単位:ミリ秒)*/
	private static final long RESTART_POSITIONING_INTERVAL = 5000L;
	
	/** サービス実行パラメータリストマネージャークラスからの測位の間隔指定値(ミリ秒) */
	public static final int MIN_INTERVAL_BETWEEN_LOCATION_UPDATES = 1000;
	/** サービス実行パラメータリストマネージャークラスからの測位の距離間隔指定値(メートル) */
	private static final float MIN_DISTANCE_BETWEEN_LOCATION_UPDATES = 1.0F;
	
	/** サービス実行パラメータリストマネージャークラスの共通設定値セットクラス */
	private LocationServiceCommonSetting mCommonSetting = new LocationServiceCommonSetting();
	
	/** サービス実行パラメータ 同一位置判定に使用するパラメータクラス */
	private LocationServiceExecuteParameter mSamePositioningCehckExecuteParameter;
	
	
	/**
	 * コンストラクタ
	 */
	private LocationServiceExecuteParameterManager(){
		// Reads the service's application context when the singleton is built at class load;
		// setAppContext replaces it later. mContext is passed to every save, load and delete of
		// the parameter and common-setting files.
		mContext = LocationRequestService.getAppContext();
	}
	
	
	/**
	 * 自クラスの唯一のインスタンスを取得する
	 * @return サービス実行パラメータマネージャークラスのインスタンス
	 */
	public static LocationServiceExecuteParameterManager getInstance() {
		return mLocationServiceExecuteParameterManager;
	}
	
	
	/**
	 * アプリケーションコンテキストの設定処理
	 * @param context アプリケーションコンテキスト
	 */
	public void setAppContext(Context context){
		mContext = context;
	}
	
	
	/**
	 * 測位インターバル補正係数の取得処理<br>
	 * @return 測位インターバル補正係数
	 */
	public int getIntervalExtntionInBatteryPower() {
		
		// Like the getters down to getRestartPositioningInterval, this returns a fixed constant
		// that no registration changes.
		return INTERVAL_EXTENTION_IN_BATTERY_POWER;
	}
	
	/**
	 * GPS信用評価する為の精度範囲基準値取得処理
	 * @return GPS信用評価する為の精度範囲基準値：50m
	 * @see GPS信用評価する為の精度範囲基準値
	 */
	public int getGPSAccuracyThreshold() {
		
		return GPS_ACCURACY_THRESHOLD;
	}
	
	
	/**
	 * 測位異常を判定するための前回測位からの位置の距離基準値取得処理
	 * @return 測位異常を判定するための前回測位からの位置の距離基準値：5メートル
	 * @see 測位異常を判定するための前回測位からの位置の距離基準値
	 */
	public int getPositioningErrorDeterminingDistance() {
		
		return POSITIONING_ERROR_DETERMINING_DISTANCE;
	}
	
	
	/**
	 * 測位異常を判定するための前回測位からの時速基準値取得処理
	 * @return 測位異常を判定するための前回測位からの時速基準値：50km
	 * @see 測位異常を判定するための前回測位からの時速基準値
	 */
	public int getPositioningErrorDeterminingSpeed() {
		
		return POSITIONING_ERROR_DETERMINING_SPEED;
	}
	
	
	/**
	 * GPSとNETWORKとの信用評価のための範囲基準値取得処理
	 * @return GPSとNETWORKとの信用評価のための範囲基準値：500m
	 * @see GPSとNETWORKとの信用評価のための範囲基準値
	 */
	public int getGPSNetworkRangeAccuracyThreshold() {
		
		return GPS_NETWORK_RANGE_ACCURACY_THRESHOLD;
	}
	
	
	/**
	 * 移動量検知 加速度センサの感度基準値の取得処理<br>
	 * @return 加速度センサ感度値(3)
	 */
	public int getAccelerometerSensitivity() {
		
		return ACCELEROMETER_SENSITIVITY;
	}
	
	
	/**
	 * 加速度センサの検知回数基準値の取得処理<br>
	 * @return 加速度センサの検知回数基準値
	 */
	public int getAccelerometerSensedCountThreshold() {
		
		return ACCELEROMETER_SENSED_COUNT_THRESHOLD;
	}
	
	
	/**
	 * 移動量カウントの基準値の取得処理<br>
	 * @return 移動量カウントの基準値
	 */
	public int getMovenentCountForAccelerometerSensed() {
		
		return MOVEMENT_COUNT_FOR_ACCELEROMETER_SENSED;
	}
	
	
	/**
	 * 再度測位を開始するインターバルの取得処理<br>
	 * @return 再度測位を開始するインターバル (単位:ミリ秒)
	 */
	public long getRestartPositioningInterval() {
		
		return RESTART_POSITIONING_INTERVAL;
	}
	
	/**
	 * 同じ位置と判断する距離を取得する
	 * @return 同じ位置と判断する距離
	 */
	public int getSamePositionDeterminingDistance() {
		
		// Returns the value held in mCommonSetting: either the loaded saved setting or the first
		// registered parameter's value, not the SAME_POSITION_DETERMINING_DISTANCE constant.
		return mCommonSetting.getSamePositionDeterminingDistance();
	}
	
	
	/**
	 * 同じ位置と判断する回数基準値を取得する
	 * @return 同じ位置と判断する回数基準値
	 */
	public int getSamePositionDeterminingCountThreshold() {
		// A result of 0 (SAME_POSITION_DETERMINING_DISABLE_COUNT) turns same-position checking off
		// in isEnableSamePositionCheck.
		return mCommonSetting.getSamePositionDeterminingCountThreshold();
	}
	
	
	/**
	 * 測位インターバルを延ばすバッテリー量を取得する
	 * @return 測位インターバルを延ばすバッテリー量
	 */
	public int getPositioningIntervalExtentionBatteryThreshold() {
		return mCommonSetting.getPositioningIntervalExtentionBatteryThreshold();
	}
	
	
	/**
	 * 測位を停止するをバッテリー量を取得する
	 * @return 測位を停止するをバッテリー量
	 */
	public int getPositioningStopBatteryThreshold() {
		return mCommonSetting.getPositioningStopBatteryThreshold();
	}
	
	/**
	 * 実行パラメータに有効なプロバイダーリストの取得<br>
	 * @return HashSet有効なプロバイダリスト
	 * @see LocationPositioning.Provider<br>
	 * LocationProvider.GPS_PROVIDER DOCOMO_PROVIDER NETWORK_PROVIDERのいずれか
	 */
	public HashSet<LocationPositioning.Provider> getVaildProviderList() {
		
		// The set merges the providers of every entry, so a provider named by several apps appears
		// once; the capacity of 3 matches the three recognised provider strings.
		HashSet<LocationPositioning.Provider> providerHashSet = new HashSet<LocationPositioning.Provider>(3);
		
		synchronized (this){
			for (LocationServiceExecuteParameter parameter: mLocationServiceExecuteParameterList) {
				String[] providerStrings = parameter.getProviderKind();
				ArrayList<LocationPositioning.Provider> providerList = convertStingProviderKind(providerStrings);
				for (LocationPositioning.Provider type : providerList){
					providerHashSet.add(type);						
				}
			}
		}
		return providerHashSet;
	}
	
	
	/**
	 * プロバイダー種別文字列をLocationProviderのListに変換
	 * @param kindList プロバイダー種別文字列
	 * @return 有効なLocationProviderリスト
	 */
	public static ArrayList<LocationPositioning.Provider> convertStingProviderKind(String[] kindList){
		
		// A null array gives null, not an empty list.
		if (kindList == null){
			return null;
		}
		
		ArrayList<LocationPositioning.Provider> list = new ArrayList<LocationPositioning.Provider>(3);
		// Each string is matched exactly and case-sensitively against the three constants, in
		// input order, and duplicates are kept; e.g. {"GPS","WIFI","DOCOMO"} gives [GPS, DOCOMO]
		// and logs "WIFI".
		for (int index = 0; index < kindList.length; index++) {				
			String kind = kindList[index];
			if (kind.equals(GPS_PROVIDER_STR)){
				list.add(LocationPositioning.Provider.GPS);
			} else if (kind.equals(NETWORK_PROVIDER_STR)){
				list.add(LocationPositioning.Provider.NETWORK);
			} else if (kind.equals(DOCOMO_PROVIDER_STR)) {
				list.add(LocationPositioning.Provider.DOCOMO);
			}else{
				Debug.Log(TAG, "[convertStingProviderKind] unknown provider kind ["+kind+"]");
			}
		}
		list.trimToSize();
		return list;
	}
	
	
	/**
	 * アプリケーション登録側からのパラメータをリストに加える
	 * @param parameter サービス実行パラメータ
	 * @return 追加した場合true
	 */
	public boolean addExecuteParameter(LocationServiceExecuteParameter parameter){
		
		// A null parameter is rejected before the lock is taken, leaving the list and the files
		// untouched.
		if (parameter == null) {
			Debug.Log(TAG, "[addExecuteParameter] parameter is null.");
			return false;
		}
		
		boolean addSuccess = false;
		synchronized (this) {
			boolean isFirstTime = false;

			// Whether this is the first registration is read before the same-SID entry is removed,
			// so re-registering the only parameter does not count as first time and keeps the
			// held common setting.
			isFirstTime = (mLocationServiceExecuteParameterList.size() == 0);
		
			//同じ識別子を持つデータを削除する
			removeExecuteParameter(parameter);
			
			//リストに加える
			addSuccess = mLocationServiceExecuteParameterList.add(parameter);
			// After a successful add, the reboot list is rewritten and the same-position holder is
			// re-chosen before the common setting is settled, so a new entry with the shortest
			// interval becomes the holder.
			if (addSuccess) {

				//起動パラメータをローカルに保存する
				saveExecuteParameterToLocal();
				
				//同一場所判定可能なユーザー実行パラメータを探して取り出す
				findSamePositionCheckParameter();
				
				//起動パラメータを共通もつ共通設定値を保持する
				if (isFirstTime) {
					//共通設定値を読み込む
					LocationServiceCommonSetting commonSetting = LocationServiceCommonSetting.loadLocationServiceExecuteParameter(mContext);

					// Null from the load means no saved common setting exists, so the new
					// parameter's thresholds become the shared ones and are written out; otherwise
					// the saved setting wins over the new parameter's own values.
					if (commonSetting == null){
						//初期設定値を保持と保存する
						holdInitialSettings(parameter);
						Debug.Log(TAG, "[addExecuteParameter] Updates the common setting.");
					} else {
						Debug.Log(TAG, "[addExecuteParameter] The previous setting was left.");
						//読み込んだ共通設定値を保持する
						mCommonSetting = commonSetting;
					}
				} else if (mLocationServiceExecuteParameterList.size() == 1) {
					// Saved again, since removing the only same-SID entry deleted the file.
					LocationServiceCommonSetting.saveLocationServiceCommonSetting(mContext, mCommonSetting);
				}
			}
		}
		
		return addSuccess;
	}
	
	
	
	
	/**
	 * サービス起動パラメータを削除する
	 * @param parameter サービス起動パラメータ
	 * @return 削除が成功した場合 true
	 */
	public boolean removeExecuteParameter(LocationServiceExecuteParameter parameter) {
		
		if (parameter == null) {
			Debug.Log(TAG, "[removeExecuteParameter] parameter is null.");
			return false;
		}
		
		// Matching is by SID only, so the argument need not be the object held in the list;
		// addExecuteParameter relies on this to replace an older registration from the same app.
		String sid = parameter.getSID();
		// Without a SID nothing can match, so false is returned before the lock and the
		// common-setting file is left as it is.
		if (sid == null){
			Debug.Info(TAG, "[removeExecuteParameter] sid is null.");
			return false;
		}
		
		boolean removeSuccess = false;
		synchronized (this) {
			LocationServiceExecuteParameter removeTarget = null;
			// Only the first entry with an equal SID is removed, which is enough because
			// addExecuteParameter removes before it adds.
			for (LocationServiceExecuteParameter checkParameter : mLocationServiceExecuteParameterList) {
				String currentSID = checkParameter.getSID();
				if (sid.equals(currentSID)){
					removeTarget = checkParameter;
					break;
				}
			}
			
			if (removeTarget != null){
				removeSuccess = mLocationServiceExecuteParameterList.remove(removeTarget);
				if (removeSuccess) {

					//起動パラメータをローカルに保存する
					saveExecuteParameterToLocal();

					//同一場所判定可能なユーザー実行パラメータを探して取り出す
					findSamePositionCheckParameter();
				}
			} else {
				Debug.Log(TAG, "[removeExecuteParameter] remove item ["+sid+"] is not found.");
			}
			
			// This runs even when no entry matched, so calling this on an already empty list also
			// deletes the common-setting file.
			if (mLocationServiceExecuteParameterList.size() == 0) {
				// 登録する起動パラメータがゼロの場合は、共通設定値ファイルが存在しても問題ないが混乱を招くので削除する
				Debug.Log(TAG, "[removeExecuteParameter] delete common setting file.");
				if (mContext != null) {
					LocationServiceCommonSetting.deleteLocationServiceCommonSetting(mContext);
				}
			}
		}
		return removeSuccess;
	}
	
	
	/**
	 * サービス起動パラメータをすべて削除する
	 */
	public void removeAllExecuteParameter() {
		
		// The entries are copied first because removeExecuteParameter changes
		// mLocationServiceExecuteParameterList, and removing while iterating it directly would
		// throw ConcurrentModificationException. Each removal rewrites the saved list, and the
		// last one deletes the common setting; an entry with a null SID is not removed.
		synchronized (this) {
			ArrayList<LocationServiceExecuteParameter> removeList = new ArrayList<LocationServiceExecuteParameter>();
			for (LocationServiceExecuteParameter removeParameter : mLocationServiceExecuteParameterList ) {
				removeList.add(removeParameter);
			}
			
			for (LocationServiceExecuteParameter removeParameter : removeList) {
				removeExecuteParameter(removeParameter);
			}
		}
	}
	
	
	/**
	 * リストのサイズを取得する
	 * @return リストのサイズ
	 */
	public int getLocationServiceExecuteParameterListSize() {
		return mLocationServiceExecuteParameterList.size();
	}
	
	
	/**
	 * サービス実行パラメータリストマネージャークラスで取り扱う測位間隔の取得処理
	 * @return 測位間隔(ミリ秒：1000ms以上)
	 */
	public long getMinIntervalBetweenLocationUpdates() {
		
		// Starts at Long.MAX_VALUE so that the first interval always replaces it; with an empty
		// list the result stays Long.MAX_VALUE.
		long minInterval = Long.MAX_VALUE;
		
		synchronized (this) {
			//インターバル最小値の取得
			for (LocationServiceExecuteParameter parameter: mLocationServiceExecuteParameterList) {
				if (minInterval > parameter.getInterval()){
					minInterval = parameter.getInterval();
				}
			}
		}
		//仕様上、測位間隔の最小は1秒とする
		if (minInterval <= MIN_INTERVAL_BETWEEN_LOCATION_UPDATES) {
			// Example: intervals 30000 and 500 give 500, which is raised here to 1000; intervals
			// 30000 and 5000 give 5000 unchanged.
			minInterval = MIN_INTERVAL_BETWEEN_LOCATION_UPDATES;
		}
		
		return minInterval;
	}
	
	
	/**
	 * サービス実行パラメータリストマネージャークラスで取り扱う測位の距離間隔の取得処理
	 * @return 測位の距離間隔(メートル)
	 */
	public float getMinDistanceBetweenLocationUpdates() {
		
		return MIN_DISTANCE_BETWEEN_LOCATION_UPDATES;
	}
	
	

	
	
	/**
	 * 測位データを取得するために、各登録済み測位アプリケーションを呼び出すアクセプタに移行する
	 * @param currentInterval 登録済み測位アプリケーションをコールするインターバル
	 */
	public void regularLocationCheck(long currentInterval){
		
		// Each entry's total count is advanced by this tick's interval before the visitors run,
		// and one visitor of each kind is shared by all entries. The stay check comes after the
		// loop, once every entry has been visited this tick.
		synchronized (this) {
			//各登録済み測位アプリケーション毎のメソッドを実行する関数を生成する
			LocationCheckVisitor locationCheckVisitor = new LocationCheckVisitor();
			SendLocationLogVisitor sendLocationLogVisitor = new SendLocationLogVisitor(); 
			for (LocationServiceExecuteParameter parameter: mLocationServiceExecuteParameterList) {
				// パラメータ総カウント数のインクリメント
				parameter.addTotalCount(currentInterval);
				// 各登録済み測位アプリケーションを呼び出す
				parameter.accept(locationCheckVisitor);
				// 履歴ログ用の位置情報送信処理
				parameter.accept(sendLocationLogVisitor);
			}
			
			//[測位間隔延長処理]同一場所滞在チェック
			//同一場所のチェックが有効であり、同一場所に滞在判定の場合
			if (isEnableSamePositionCheck() && didEnterSameLocation()){
				// Reached only when the count threshold is non-zero and the held entry's
				// same-location count has met it.
				BetterLocationManager blManager = BetterLocationManager.getInstance();
				blManager.didEnterTheSamePosition();
			}			
		}
	}
	
	
	/**
	 * [同一場所滞在チェック]同一場所に滞在したことの判定処理<br>
	 * 登録されている同一場所パラメータの同一場所カウントの数が指定回数を超えている場合<br>
	 * @return 同一場所に滞在の判定したことの場合True
	 */
	public boolean didEnterSameLocation() {
		
		boolean didEnterSameLocation = false;

		// Only the entry chosen by findSamePositionCheckParameter is consulted. With threshold 5,
		// a count of 4 gives false and a count of 5 or 6 gives true.
		int sameLocationCountThreshold = getSamePositionDeterminingCountThreshold();
		
		if (mSamePositioningCehckExecuteParameter.getSameLocationCount() >= sameLocationCountThreshold){
			didEnterSameLocation = true;
		}
		
		return didEnterSameLocation;
	}
	
	
	/**
	 * 全登録済み測位アプリケーションの同一位置カウントのリセット処理
	 */
	public void resetAllSameLoctionCount(){
		
		//同一場所パラメータの同一場所カウントをリセット
		mSamePositioningCehckExecuteParameter.setSameLocationCount(0);
		
		// The held entry is reset before the lock is taken; if it is still in the list, the loop
		// resets it again.
		synchronized (this) {
			for (LocationServiceExecuteParameter parameter: mLocationServiceExecuteParameterList) {
				//異なる位置に移動したのでカウントをリセット
				parameter.setSameLocationCount(0);
			}
		}
	}
	
	
	/**
	 * 保持しているすべてのLocationServiceExecuteParameterのコンポーネントネームのListを取得する<br>
	 * 
	 * @return ArrayList<ComponentName>：全コンポーネントネームのリスト
	 */
	public ArrayList<ComponentName> getAllExecuteParameterComponentNameList(){
		
		ArrayList<ComponentName> list = new ArrayList<ComponentName>();
		
		synchronized (this) {
			for (LocationServiceExecuteParameter parameter: mLocationServiceExecuteParameterList) {
				
				list.add(parameter.getComponentName());
			}
		}
		list.trimToSize();
		return list;
	}
	
	
	/**
	 * プロバイダーにDOCOMOのみが指定されたコンポーネントネームのリストを取得する<br>
	 * @return ComponentNameリスト
	 */
	public ArrayList<ComponentName> getDocomoProviderOnlyComponentNameList(){
		
		ArrayList<ComponentName> list = new ArrayList<ComponentName>();
		
		synchronized (this) {
			for (LocationServiceExecuteParameter parameter: mLocationServiceExecuteParameterList) {
				
				String[] provider = parameter.getProviderKind() ;
				// Matches only entries whose provider list is exactly one "DOCOMO" string;
				// {"DOCOMO","GPS"} does not match.
				if (provider.length == 1 && provider[0].equals(DOCOMO_PROVIDER_STR)){
					list.add(parameter.getComponentName());
				}
			}
		}
		list.trimToSize();
		return list;
	}
	
	
	/**
	 * パラメータリストをローカルに保存する<br>
	 * @return 保存に成功した場合 true
	 */
	private boolean saveExecuteParameterToLocal(){
		
		// Any state other than MEDIA_MOUNTED returns false without touching the saved file, so a
		// change made while storage is unavailable leaves the earlier saved entries in place.
		String state = Environment.getExternalStorageState();
		
		/*ストレージがマウントされていない場合は失敗とする*/
		if (state.equals(Environment.MEDIA_MOUNTED) == false){
			Debug.Info(TAG, "[saveExecuteParameterToLocal] no mounted SD card.");
			return false;
		}
		
		//本体の再起動時にも測位を行う実行パラメータを選別して取り出す
		ArrayList<LocationServiceExecuteParameter> bootupRestartParameterList = new ArrayList<LocationServiceExecuteParameter>();
		
		synchronized (this) {
			// Only entries whose restart permission equals "ON" are kept, so the saved file holds
			// the entries to resume after a device reboot, not the whole list.
			for (LocationServiceExecuteParameter parameter : mLocationServiceExecuteParameterList) {
			
				//パラメータリスト内の本体再起動後の測位権限があるかを調べる
				String permisstionLocationRestart = parameter.getPermissionLocationRestart();
				
				//本体再起動後の測位権限がユーザーにより承認されている場合
				if (StringUtility.isEqualToString(permisstionLocationRestart, "ON")){
					
					bootupRestartParameterList.add(parameter);
				} 
			}	
		}
		bootupRestartParameterList.trimToSize();
			
		//選ばれたパラメータをローカルに保存する
		if (mContext != null) {
			
			// The old file is deleted before each save so that entries removed or switched off do
			// not linger; with no qualifying entries the file is only deleted. When mContext is
			// null nothing is written, yet true is still returned.
			if (bootupRestartParameterList.size() > 0){
				LocationServiceExecuteParameterUtility.deleteExecuteParameterList(mContext);
				LocationServiceExecuteParameterUtility.saveExecuteParameterList(mContext, bootupRestartParameterList);
			}else{
				//必ず一回は消す(再起動権限をOFFにしてしまった場合)
				LocationServiceExecuteParameterUtility.deleteExecuteParameterList(mContext);
			}
		}
	
		return true;
	}
	
	
	/**
	 * サービス実行パラメータリストを新規のArrayListに格納する(ディープコピー)
	 * @return パラメータリスト
	 */
	public ArrayList<LocationServiceExecuteParameter> getExecuteParameterListDeepCopy(){
		
		// Each entry goes through CopyUtil.deepCopy; an entry whose copy throws is logged and left
		// out, so the result can be shorter than the list.
		ArrayList<LocationServiceExecuteParameter> deepCopyList = new ArrayList<LocationServiceExecuteParameter>();
		
		synchronized (this) {
			for (LocationServiceExecuteParameter parameter : mLocationServiceExecuteParameterList) {
			
				LocationServiceExecuteParameter keepParameter = null;
				try {
					//ディープコピー
					keepParameter = (LocationServiceExecuteParameter)CopyUtil.deepCopy(parameter);
				} catch (IOException exception) {
					Debug.Error(TAG, "[getExternalStorageState] LocationServiceExecuteParameter deep copy faild. IOException.");
					exception.printStackTrace();
				} catch (ClassNotFoundException exception) {
					Debug.Error(TAG, "[getExternalStorageState] LocationServiceExecuteParameter deep copy faild. Class name not found exception.");
					exception.printStackTrace();
				}
				
				if (keepParameter != null){
					deepCopyList.add(keepParameter);
				}
			}
		}	
		
		deepCopyList.trimToSize();
		return deepCopyList;
	}
	
	
	/**
	 * 一番最初に登録された実行パラメータの設定値を保持し、ローカル保存する<br>
	 * @param parameter 一番最初に登録された測位アプリケーション実行パラメータ
	 */
	private void holdInitialSettings(LocationServiceExecuteParameter parameter){
		
		//初期設定値を保持する
		mCommonSetting.setSamePositionDeterminingDistance(parameter.getSamePositionDeterminingDistance());
		// All four thresholds are taken from the given parameter, replacing whatever
		// mCommonSetting held before.
		mCommonSetting.setSamePositionDeterminingCountThreshold(parameter.getSamePositionDeterminingCountThreshold());
		mCommonSetting.setPositioningIntervalExtentionBatteryThreshold(parameter.getPositioningIntervalExtentionBatteryThreshold());
		mCommonSetting.setPositioningStopBatteryThreshold(parameter.getPositioningStopBatteryThreshold());
		
		//初期設定値を保存する
		LocationServiceCommonSetting.deleteLocationServiceCommonSetting(mContext);
		// The file is deleted before saving so that only the current mCommonSetting is on disk.
		LocationServiceCommonSetting.saveLocationServiceCommonSetting(mContext, mCommonSetting);
	}
	
	
	/**
	 * 同一位置判定に使用する最小の測位間隔を持つパラメータを獲得する
	 */
	private void findSamePositionCheckParameter(){
		
		// The strict comparison makes the earliest-registered entry win a tie; e.g. intervals
		// [30000, 10000, 10000] pick the second entry. With an empty list minimumHolder stays null
		// and the previously held entry is kept.
		long minInterval = Long.MAX_VALUE;
		LocationServiceExecuteParameter minimumHolder = null;

		synchronized (this) {
			for (LocationServiceExecuteParameter parameter : mLocationServiceExecuteParameterList){
				if (minInterval > parameter.getInterval()) {
					minInterval = parameter.getInterval();
					minimumHolder = parameter;
				}
			}
		}
		
		if (minimumHolder != null) {
			mSamePositioningCehckExecuteParameter = minimumHolder;
		}
	}

	
	/**
	 * 同一位置判定が有効かを判定する<br>
	 * 同一位置判定回数が0の場合は、同一位置判定機能を無効にする
	 * @return 同一位置判定が有効であればtrue
	 */
	public boolean isEnableSamePositionCheck() {
		
		boolean isEnable = true;
		
		// Only an exact 0 disables the check; any other value, including a negative one, leaves it
		// enabled.
		if (getSamePositionDeterminingCountThreshold() == SAME_POSITION_DETERMINING_DISABLE_COUNT) {
			isEnable = false;
		}
		return isEnable;
	}

}
