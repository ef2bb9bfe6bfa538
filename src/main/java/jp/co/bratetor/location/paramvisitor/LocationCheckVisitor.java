/*
 * Decides, each time a request's counter reaches its interval, whether a fresh location can be
 * reported, and if so sends it to the requesting app and stores it. visit drives the flow. It
 * collects the latest fix from each configured provider, drops fixes not newer than the last
 * notification time, and picks one by a fixed table of which providers have a fix. It then records
 * that fix as the parameter's last location, sends it through ApplicationNotificationManager and
 * saves it. Selection uses a GPS accuracy threshold, a GPS-to-network distance threshold and a
 * distance/speed plausibility test against the previous fix, all read from
 * LocationServiceExecuteParameterManager.
 */
package jp.co.bratetor.location.paramvisitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.bratetor.location.LocationPositioning.LocationPositioning;
import jp.co.bratetor.location.LocationPositioning.LocationPositioningManager;
import jp.co.bratetor.location.db.log.LocationResultHolder;
import jp.co.bratetor.location.db.log.LocationResultHolderDao;
import jp.co.bratetor.location.debug.log.ErrorLogUtil;
import jp.co.bratetor.location.notification.ApplicationNotificationManager;
import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

public class LocationCheckVisitor extends LocationParamVisitor {
	
	private static final String TAG="LocationCheckVisitor";

	@Override
	public void visit(LocationServiceExecuteParameter param) {

		// The counter is reset to 0 as soon as the interval is reached, so it restarts even when
		// no usable location is found below.
		if (!isOverInterval(param)) {
			// 測位間隔に満たない為処理なし
			Debug.Log(TAG, "[visit] Interval is not over.");
			return;
		}else{
			param.setTotalCount(0L);
		}
	
		// 最後に通知したLocation
		Location current = param.getLastLocation();

		Location location = findEnableLocation(param);
		// A null result leaves lastLocation and the notification time untouched, so the next
		// reached interval is checked against the same previous fix.
		if (location == null) {
			Debug.Log(TAG, "[visit] no enable location.");
			return;
		}

		// 最後の測位対象Locationを保持
		param.setLastLocation(location);

		// 前回の座標と同一であるかをチェック
		if (checkIsSameLocation(param, location, current)) {
			// The same-location result is only logged; the location is still sent and saved either
			// way. current was read before setLastLocation, so the comparison is with the
			// previously stored fix.
			Debug.Log(TAG,"[visit] Did enter the same location. [" + param.getSID() + "]");
		}

		// インテント送信:位置情報取得
		ApplicationNotificationManager anm = ApplicationNotificationManager.getInstance();
		// sendLocationIntent reads param.getLastLocation(), which was just set to the chosen fix.
		anm.sendLocationIntent(param);
		
		//最終通知時刻取得
		Date date = new Date();
		// The notification time is wall-clock now; on the next call useLocation discards any fix
		// whose fix time is not later than this value.
		param.setLastNotificationTime(date.getTime());
		//データ保存
		saveLocationToDatabase(param);

		return;
	}

	/**
	 * 測位間隔のチェックを行う
	 * @param param LocationServiceExecuteParameter
	 * @return boolean true：測位間隔に達した
	 */
    public boolean isOverInterval(LocationServiceExecuteParameter param) {
	
		// Example: with interval 5, a count of 5 gives true and a count of 4 gives false; an
		// interval of 0 or below is reached on every call.
		long total = param.getTotalCount();
		long interval = param.getInterval();
		
		if (total >= interval) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 位置情報問合せ
	 * @param param LocationServiceExecuteParameter
	 * @return 測位結果(利用可プロバイダのうち一番精度が良い測位結果を返さなければならないため
	 * 先勝ちではない)
	 */
	public Location findEnableLocation(LocationServiceExecuteParameter param) {
		// Stays null when the provider kind converts to no providers, when the positioning manager
		// is missing, or when the selection table below rejects every fix.
		Location location = null;
		ArrayList<LocationPositioning.Provider> checkProviderList
						= LocationServiceExecuteParameterManager.
						convertStingProviderKind(param.getProviderKind());
		if ((checkProviderList != null) && (checkProviderList.size() != 0)) {
			// 測位対象プロバイダが存在
			LocationPositioningManager manager = LocationPositioningManager.getInstance();
			if (manager != null) {
				Location gpsLocation = null;
				Location networkLocation = null;
				Location docomoLocation = null;
				// May be null, in which case useLocation keeps every non-null fix.
				Long lastNofTime = param.getLastNotificationTime();

                // 各プロパイダの測位結果を取得
                for (LocationPositioning.Provider provider : checkProviderList) {
                    // Providers not listed keep a null fix; a provider listed twice just fills its
                    // own slot again.
                    switch (provider) {
                        case GPS:
                        	gpsLocation = manager.getCurrentLocation(provider);
                            break;
                        case NETWORK:
                        	networkLocation = manager.getCurrentLocation(provider);
                            break;
                        case DOCOMO:
                        	docomoLocation = manager.getCurrentLocation(provider);
                            break;
                    }
                }
                // 2.前回通知時の測位時間よりも新しい測位時間か否かをチェックし、
                // 4.の処理で使用する測位情報を判定する。
//                2.1 チェックは各プロバイダの測位時間ごとに行う。
//                2.2 前回通知時の測位時間と各プロバイダの測位時間が同じ場合、
//                該当するプロバイダは測位情報無しとして処理を進める。
//                2.3 主の測位選択条件の定義に基づき、上記の条件にあてはまるプロバイダについて、
//                以下の3.以降の処理で、測位結果採用の判定対象とする。
                gpsLocation = useLocation(gpsLocation, lastNofTime);
                networkLocation = useLocation(networkLocation, lastNofTime);
                docomoLocation = useLocation(docomoLocation, lastNofTime);
                Debug.Log(TAG, "[findEnableLocation] " +
                		"AfterCheck" +
                		"  G:" + (gpsLocation!=null) +
                		" N:" + (networkLocation!=null) +
                		" D:" + (docomoLocation!=null));
                //					3.スリープ復帰時点より未処理の測位情報があるかを判定する
                Location last = param.getLastLocation();
                // Selection table: a lone GPS fix is used as is, and a lone network or
                // third-provider fix must pass checkErrorLocation. GPS with network goes through
                // checkGpsNetwork. GPS with the third provider, with or without network, goes
                // through the accuracy check with an error-checked fallback. Network plus the
                // third provider without GPS uses only the third provider's fix.
                if( (gpsLocation != null) &&
                    (networkLocation != null) &&
                    (docomoLocation != null)
                ){
                    // With all three fixes the network fix is not consulted. Example: GPS accuracy
                    // 8 m against a threshold of 10 returns the GPS fix; at 15 m the third
                    // provider's fix is returned if plausible, else null.
                    location = checkGpsAccuracyWithErrorCheck(gpsLocation,
                                                    docomoLocation, last);
                }
                else if( (gpsLocation != null) &&
                         (networkLocation != null) &&
                         (docomoLocation == null)
                ){
                	// docomoのみ測位結果なし
                    location = checkGpsNetwork(gpsLocation ,networkLocation);
                }
                else if( (gpsLocation != null) &&
                         (networkLocation == null) &&
                         (docomoLocation != null)
                ){
                	// networkのみ測位結果なし
                    location = checkGpsAccuracyWithErrorCheck(gpsLocation,
                                                    docomoLocation, last);
                }
                else if( (gpsLocation == null) &&
                         (networkLocation != null) &&
                         (docomoLocation != null)
                ){
                	// gpsのみ測位結果なし
                    location = checkErrorLocation(docomoLocation, last);
                }
                else if( (gpsLocation != null) &&
                         (networkLocation == null) &&
                         (docomoLocation == null)
                ){
                	// network,docomoの測位結果なし
                    location = gpsLocation;
                }
                else if( (gpsLocation == null) &&
                         (networkLocation != null) &&
                         (docomoLocation == null)
                ){
                	// gps,docomoの測位結果なし
                    location = checkErrorLocation(networkLocation, last);
                }
                else if( (gpsLocation == null) &&
                         (networkLocation == null) &&
                         (docomoLocation != null)
                ){
                	// gps,networkの測位結果なし
                    location = checkErrorLocation(docomoLocation, last);
                }
                else{
                	// gps,network,docomoの測位結果なし
                }
                
    			// The debug log below receives the filtered fixes, so a provider dropped by
    			// useLocation appears as absent there.
    			if( location != null ){
    				Debug.Info(TAG, "Enable location found." + "[" + location + "]");
    			}
    			
				//デバッグ時測位ログ出力
				locationLogIfNeeded(param, location ,gpsLocation ,networkLocation, docomoLocation);
					
			} else {
				// LocationPositioningManagerが取得できない場合
				// 本来はありえない処理だが、予期せぬケースを想定して残す
				Debug.Error(TAG, "[findEnableLocation] LocationPositioningManager is null.");
			}
		} else {
			// 測位プロバイダ設定無し
			// ありえない処理だが、予期せぬケースを想定して残す
			Debug.Error(TAG, "[findEnableLocation] there is no enable provider kind");
		}

		return location;
	}

	/**
	 * 前回通知時より新しい測位結果のみを有効とする
	 * @param result 測位結果
	 * @param lastNofTime 前回通知時刻
	 * @return 有効な測位結果、無効ならnull
	 */
	public Location useLocation(Location result, Long lastNofTime){
		if(result == null){
			// 測位結果無しの場合は無
			return null;
		}
		if(lastNofTime == null){
			// 前回通知時の測位時間無しの場合は有
			return result;
		}
		// Strictly later is required. Example: a fix time of 1000 against a last time of 1000
		// gives null, while 1001 keeps the fix.
		if(result.getTime() > lastNofTime){
			// 測位結果の方が新しい場合は有
			return result;
			}else{
			// 前回通知時の測位結果と同じだったら無
			return null;
		}
	}

	
	/**
	 * 測位精度チェック
	 * @param gps
	 * @param other
	 * @return 測位精度が良い方のLocation
	 */
    public Location checkGpsAccuracy(
    		Location gps,
    		Location other){
		LocationServiceExecuteParameterManager epm
							= LocationServiceExecuteParameterManager.getInstance();

        // Accuracy is a radius in metres, so a smaller value is better; a value equal to the
        // threshold still selects GPS.
        if(gps.getAccuracy() <= epm.getGPSAccuracyThreshold()){
            // gpsの測位精度が閾値より高い場合、
            // resultにgpsの測位情報を返す
            return gps;
        }else{
            // gpsの測位精度が閾値より低い場合、
            // resultに他の測位情報を返す
            return other;
        }
    }

    /**
     * 測位精度チェック（エラーかつ精度が悪い場合は無効）
     * @param gps
     * @param other
     * @param before
     * @return 採用するLocation、無効ならnull
     */
    public Location checkGpsAccuracyWithErrorCheck(
    		Location gps,
    		Location other,
    		Location before){
		LocationServiceExecuteParameterManager epm
							= LocationServiceExecuteParameterManager.getInstance();

        // Differs from checkGpsAccuracy only in that the fallback fix must also pass the
        // distance/speed test, so the result may be null.
        if(gps.getAccuracy() <= epm.getGPSAccuracyThreshold()){
            // gpsの測位精度が閾値より高い場合、
            // resultにgpsの測位情報を返す
            return gps;
        }
        else{
            // gpsの測位精度が閾値より低い場合、
            // resultに他の測位情報を返す
            return checkErrorLocation(other ,before);
        }
    }

    /**
     * 測位精度チェック（gpsとnetwork）
     * @param gps
     * @param network
     * @return 採用するLocation
     */
    public Location checkGpsNetwork(Location gps, Location network){

		Location result = null;
		LocationServiceExecuteParameterManager epm
							= LocationServiceExecuteParameterManager.getInstance();
        // When GPS and network disagree by at least the threshold, GPS is used outright; when they
        // lie closer, the GPS accuracy check decides. Example: fixes 500 m apart with a 300 m
        // threshold return GPS.
        if(gps.distanceTo(network) >=
        		epm.getGPSNetworkRangeAccuracyThreshold() ){
            // 両測位結果の距離が閾値以上の場合、
            // resultにgpsの測位情報を返す
            result = gps;
        }
        else{
            // 両測位結果の距離が閾値未満の場合、
            // resultにBestを返す
        	result = checkGpsAccuracy(gps, network);
        }
        return result;
    }

    /**
     * エラーチェック
     * @param target
     * @param before
     * @return 有効ならtarget、無効ならnull
     */
    public Location checkErrorLocation(Location target, Location before){

    	// With no previous fix there is nothing to measure against, so the target is accepted
    	// without limits.
    	if(before == null){
            // 前回情報が無い場合有効
            return target;
        }

		LocationServiceExecuteParameterManager epm
				= LocationServiceExecuteParameterManager.getInstance();

        // 2地点間の距離を計算
        float distance = before.distanceTo(target)/1000.0F;	//kmに直す
        // 2地点間の時間の計算
        float sub_time = (target.getTime() - before.getTime())/1000.0F;	//秒に直す
        // Distance in km over time in hours gives km/h. Example: fixes 2 km apart and 360 s apart
        // give 0.1 h, so 20 km/h.
        sub_time = sub_time / 60.0F / 60.0F;	//秒 → 時間に直す
        // 速度を算出
        float speed;
        // Equal fix times make the time zero, so the speed becomes infinite, or NaN when the
        // distance is also zero, and the comparison below fails, returning null.
        speed = distance / sub_time;

        // Both limits must hold; exceeding either the distance or the speed rejects the fix.
        if((distance <= epm.getPositioningErrorDeterminingDistance())&&
           (speed <= epm.getPositioningErrorDeterminingSpeed())){
            // 設定された基準内であれば有効
            return target;
        }else{
            // 設定された基準外であれば無効
            return null;
        }
    }

    /**
     * 前回送信した測位結果と同じ位置かをチェック
     * @param param LocationServiceExecuteParameter
     * @param target 通知対象測位結果
     * @param before 前回の位置
     * @return boolean
     */
	public boolean checkIsSameLocation(LocationServiceExecuteParameter param, Location target, Location before) {

		boolean ansser = false;

		if (null != before) {
			LocationServiceExecuteParameterManager manager = LocationServiceExecuteParameterManager.getInstance();
			// When the check is disabled or there is no previous fix, the counter is left
			// unchanged and false is returned.
			if (manager.isEnableSamePositionCheck()) {

				// 同一判定用パラメータ取得
				int settingCount = manager.getSamePositionDeterminingCountThreshold();
				int settingDistance = manager.getSamePositionDeterminingDistance();

				float distance_calculated[] = new float[1];
				//距離を求める
				Location.distanceBetween(target.getLatitude(), target.getLongitude(),
						before.getLatitude(), before.getLongitude(), distance_calculated);
				// Close fixes in a row accumulate, and the counter is not reset after reaching the
				// threshold, so every further close fix also returns true. Example: starting from
				// 0 with a threshold of 3, the third close fix in a row gives true.
				if(distance_calculated[0] < settingDistance){
					// 前回位置と現在位置が同じ一定距離以下の場合（同一位置と判定）
					// 同一位置カウンタを＋１
					param.increaseSameLocationCount();
					//現時点の同一位置カウント
					int count = param.getSameLocationCount();
					if(count >= settingCount ){
						// 測位回数が、設定回数上回っていれば、同一位置と判定
						ansser = true;
					}
				}else{
					//　違う位置であれば、カウンタリセット
					param.setSameLocationCount(0);
				}
			}
		}
		return ansser;
	}
   
	/**
	 * 測位データを保存
	 * @param param
	 */
	private void saveLocationToDatabase(LocationServiceExecuteParameter param) {
		//位置データ格納         		
		Context context = LocationRequestService.getAppContext();	        		
		LocationResultHolderDao locationResultHolderDao = new LocationResultHolderDao(context);
		long count = 0L;
		// Without a server-communication thread, rows buffered in the temporary table for this SID
		// are copied into the main table and then deleted, so they are inserted ahead of the new
		// fix. While a thread exists, new fixes go only to the temporary table.
		if(param.getThreadForCommunicateServer()==null){
			Debug.Log(TAG ,"load tempDatabase SID = "+ param.getSID());
			List<LocationResultHolder> temp_location_array = locationResultHolderDao.loadWhereSid(param.getSID(),
    				"LocationResultHolder_temp");
			if(temp_location_array!=null&&temp_location_array.size()>0){
				for (LocationResultHolder temp_Location : temp_location_array) {
					locationResultHolderDao.save(temp_Location,"LocationResultHolder");
					Debug.Log(TAG ,"copy database save SID = "+ param.getSID());
				}
				Debug.Log(TAG ,"delete tempDatabase SID = "+ param.getSID());
				locationResultHolderDao.deleteWhereSid(param.getSID(),
						"LocationResultHolder_temp");
			}
			Debug.Log(TAG ,"save Database SID = "+ param.getSID());
			// Saves param.getLastLocation(), which visit set to the fix just sent.
			count = updateLocationDataBase(param.getSID(),param.getUID(),
					param.getLastLocation(),
					"LocationResultHolder");
			Debug.Log(TAG ,"TableName = "+ "LocationResultHolder"
					+" Database save count = "+ count
					+" SID = "+ param.getSID());
		}else{
			Debug.Log(TAG ,"temp database save SID = "+ param.getSID());
			count = updateLocationDataBase(param.getSID(),param.getUID(),
    				param.getLastLocation(),
    				"LocationResultHolder_temp");
			Debug.Log(TAG ,"TableName = "+ "LocationResultHolder_temp"
					+" temp Database save count = "+ count
					+" SID = "+ param.getSID());
		}
	}
	
	/**
	 * 測位結果をデータベースに保存する
	 * @param sid SID
	 * @param uid UID
	 * @param result 位置情報
	 * @param TableName　格納先のテーブル名
	 * @return 保存後の件数
	 */
	@SuppressLint("SimpleDateFormat")
	private long updateLocationDataBase(String sid, String uid, Location result, String TableName) {
		
		Debug.Log(TAG,"updateLocationDataBase...start");
		
		//位置情報格納
		LocationResultHolder locationHolder = new LocationResultHolder();

		locationHolder.setUid(uid);

		locationHolder.setSid(sid);

		//測位時刻が格納されたDate型オブジェクトを取得
		Date date = new Date(result.getTime());

		//测位日を格納
		//格式を作る
		String fmtDay = "yyyyMMdd";
		// Both formats use SimpleDateFormat's default time zone and zero padding, giving an
		// eight-digit day and a six-digit time, e.g. 9:05:07 becomes 090507.
		SimpleDateFormat sdf = new SimpleDateFormat(fmtDay);
		//Date型オブジェクトをフォーマットに変換 (前ゼロ埋め(yyyy...))
		String dateString = sdf.format(date);
		//DBにセット
		locationHolder.setPositioningDate(dateString);

		//测位時間を格納
		//格式を作る
		String fmtTime = "HHmmss";
		SimpleDateFormat sdf2 = new SimpleDateFormat(fmtTime);
		//タイムオブジェクトをフォーマットに変換 (前ゼロ埋め(HH...))
		String timeString = sdf2.format(date);
		//DBにセット
		locationHolder.setPositioningTime(timeString);

		//緯度を格納
		locationHolder.setLatitude(result.getLatitude());

		//経度を格納
		locationHolder.setLongtitude(result.getLongitude());

		//測位精度(intに型変換)を格納
		locationHolder.setAccuracy((int)result.getAccuracy());

		//高度を格納
		locationHolder.setAltitude(result.getAltitude());

		Context context = LocationRequestService.getAppContext();
		LocationResultHolderDao locationResultHolderDao = new LocationResultHolderDao(context);
		locationResultHolderDao.save(locationHolder, TableName);

		long count = 0;
		// Returns the number of rows for this SID in the chosen table after the insert; the caller
		// only logs it.
		count = locationResultHolderDao.count(sid, TableName);
		Debug.Log(TAG,"updateLocationDataBase...end");
		return count;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void locationLogIfNeeded(
			LocationServiceExecuteParameter param, Location result ,Location gps , Location network, Location docomo) {
		// Writes only in debug mode. Output is a timestamped header with the SID, the chosen fix
		// or none, then one line for each provider fix that survived useLocation, each ending in
		// CRLF. The log is named from the prefix and the SID.
		if( Debug.getDebugMode() ){
	    	// 出力フォーマット
			final String FORMAT_DATE = "yyyyMMdd HH:mm:ss";
    		final String LOCATION_LOG_FILE_NAME="BetterLocation";
			SimpleDateFormat sdf
						= new SimpleDateFormat(FORMAT_DATE);
			String clientName= LOCATION_LOG_FILE_NAME+"_"+param.getSID();
			ErrorLogUtil errorLogUtil = new ErrorLogUtil(clientName);

			StringBuilder debugInfo = new StringBuilder();
			String time = sdf.format(new Date()) + ",";
			debugInfo.append(time);
			debugInfo.append(param.getSID()+"\r\n");

			//BetterLocationを判定後に実際に使用したProviderと使用しなかったProvider
			if(result!=null){
				StringBuilder providerLog = createLocationLog(result);
				debugInfo.append("ResultProvider," + providerLog + "\r\n");
			}else{
				//利用可能なプロバイダ無し
				debugInfo.append("ResultProvider,none\r\n");
			}
			if(gps!=null){
				debugInfo.append(createLocationLog(gps)+"\r\n");
			}
			if(network!=null){
				debugInfo.append(createLocationLog(network)+"\r\n");
			}
			if(docomo!=null){
				debugInfo.append(createLocationLog(docomo)+"\r\n");
			}
			errorLogUtil.result(debugInfo.toString());
		}
	}

	@SuppressLint("SimpleDateFormat")
	private StringBuilder createLocationLog(Location location) {
		final String FORMAT_TIME = "HH:mm:ss";
		SimpleDateFormat sdf2 = new SimpleDateFormat(FORMAT_TIME);
		StringBuilder tempLog =
				new StringBuilder();
		// Each entry is one comma-separated line: provider, fix time as HH:mm:ss, latitude,
		// longitude and accuracy.
		tempLog.append(location.getProvider()+",");//プロバイダ情報
		tempLog.append(sdf2.format(location.getTime()) + ",");//時間
		//緯度
		tempLog.append(Double.toString(location.getLatitude()) + ",");
		//経度
		tempLog.append(Double.toString(location.getLongitude()) + ",");

		tempLog.append(Float.toString(location.getAccuracy())+"");//精度
		return tempLog;
	}

	
}
