/*
 * Restarts the location request service from saved execute parameters. It handles two broadcasts.
 * On boot completion it reloads the parameter list saved on external storage, clears that saved
 * copy, and starts the service once for each entry whose package is still installed; if nothing
 * was saved it deletes the common settings instead. registerBootupAlarmManager packs the live
 * parameter list into an "Alarm" broadcast aimed at this receiver, five seconds later. When that
 * alarm fires, onReceive starts the service once per entry, with no package check.
 */
package jp.co.bratetor.location.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;

import java.util.ArrayList;

import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.request.service.LocationServiceCommonSetting;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;
import jp.co.bratetor.location.utility.LocationServiceExecuteParameterUtility;

public class BootupBroadcastReceiver extends BroadcastReceiver {
	
	/** TAG **/
	private static final String TAG = "BootupBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		Debug.Log(TAG, "[onReceive] Start.");
		
		// Both checks run independently; an action matching neither does nothing.
		if(action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			startBootupContents(context, intent);
		}
		if (action.equals("Alarm")) {
		    startAlarmActionManager(context, intent);
		}
	}

	/**
	 * 端末の再起動前に保存されていた実行パラメータがある場合に
	 *  その実行パラメータを基に LocationRequestServiceを再開させます。
	 * @param context
	 * @param intent
	 */
	private void startBootupContents(
			                         Context context, 
			                         Intent intent
			                        ) {
		//1.ExternalStorageの利用可否を確認します
		boolean isExStorage = false;
		// The saved parameter list lives on external storage, so without a mounted volume nothing
		// can be restored and the method returns before touching any saved state.
		isExStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!isExStorage) {
			//1-1  ExternalStorage 利用不可の場合は処理終了します。
			return;
		}
		//2.service実行パラメータリストの復元
		ArrayList<LocationServiceExecuteParameter> serviceParamList = null;
		serviceParamList = LocationServiceExecuteParameterUtility.loadExecuteParameterList(context);
		// An empty or missing list means the service was not running before the reboot, so the
		// leftover common settings are removed as well.
		if(serviceParamList == null
		   || serviceParamList.size() == 0) {

			//2-1 再起動前にLocationRequestServiceを実行していなかったので
			//    LocationServiceCommonSettingに保存されている値を削除し
 			//    処理終了します。
			LocationServiceCommonSetting.deleteLocationServiceCommonSetting(context);

		}
		else {

			//2-2再起動前にLocationRequestServiceを実行していたので
			//    その実行パラメータにしたがいLocationRequestServiceを実行つつ
			//    LocationServiceExecuteParameterListに保存されている値を削除します。
			LocationServiceExecuteParameterUtility.deleteExecuteParameterList(context);
			// The saved list is deleted before any service starts, so the next boot will not
			// replay these parameters unless they are saved again.
			Intent serviceintent = null;
			for (LocationServiceExecuteParameter serviceParam : serviceParamList) {
				
				String packageName = serviceParam.getPackageName();
				if(packageName != null) {

					//アプリが存在することを確認
					PackageManager packageMg = context.getPackageManager();
					try {
						// Used only as an existence check; NameNotFoundException makes the loop
						// skip that entry and go on with the next.
						packageMg.getApplicationInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						//パッケージが無い場合	
						continue;
					}
					//ここに来ると、パッケージは存在する。

					//実行パラメータからLocationRequestServiceを起動する
					serviceintent = BootupBroadcastReceiver.createLocationServiceExecuteParameterIntent(context,serviceParam);
					if(serviceintent != null) {

						// The service reads the "Operation" extra; "START" is set on every intent
						// launched from here.
						serviceintent.putExtra("Operation", "START");
						context.startService(serviceintent);
						
						//サービス起動の間に若干の間隔をあける
						try {
							// A 20 ms pause between starts, so three entries add about 40 ms after
							// the first start call.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * AlarmManagerから受け取ったIntentを用いてLocationRequestServiceの呼び出しをします。
	 * @param context
	 * @param intent
	 */
	private void startAlarmActionManager(Context context, Intent intent) {

		// インテントからLocationServiceExecuteParameterの復元をします
		ArrayList<LocationServiceExecuteParameter> param_list = (ArrayList<LocationServiceExecuteParameter>)intent.getSerializableExtra("StartParam");
		//参照されるパラメータリストがなければ処理終了
		if(param_list == null
		   || param_list.size() == 0) {
			// Reached when the alarm intent carries no "StartParam" list or an empty one.
			Debug.Log(TAG, "[onReceive] There is no application to restart.");
		}
		else {

			Debug.Info(TAG, "[onReceive] param list is [" + param_list.size() + "]");

			Intent serviceintent = null;
			for (LocationServiceExecuteParameter param : param_list) {
			
				serviceintent = BootupBroadcastReceiver.createLocationServiceExecuteParameterIntent(context,param);
				// The component is set again to LocationRequestService, the same class the helper
				// already sets, so the intent targets it explicitly.
				serviceintent.setComponent(new ComponentName(context, LocationRequestService.class));
				serviceintent.putExtra("Operation", "START");
				Debug.Info(TAG, "[onReceive] start service...");
				context.startService(serviceintent);
			}
		}
	}
	
	/**
	 * 実行パラメータからLocationRequestService起動用のIntentを生成します。
	 * @param context
	 * @param parameter	LocationRequestServiceの実行に必要なパラメータ群
	 */
	public static Intent createLocationServiceExecuteParameterIntent(
			                                                         Context context, 
			                                                         LocationServiceExecuteParameter parameter
			                                                        ) {
		// The utility turns the parameter into an intent; setClass then points that intent at
		// LocationRequestService for both start paths.
		Intent intent = LocationServiceExecuteParameterUtility.getIntentFromExecuteParametere(parameter);
		intent.setClass(context, LocationRequestService.class);
		return intent;
	}
	
	public static void registerBootupAlarmManager(Context context) {
		
		// 現在実行しているLocationRequestServiceのパラメータリスト一覧を取得
		LocationServiceExecuteParameterManager parameterManager = LocationServiceExecuteParameterManager.getInstance();
		// A deep copy is put in the alarm intent, so later changes to the manager's live list do
		// not reach the pending broadcast.
		ArrayList<LocationServiceExecuteParameter> parameter_list = parameterManager.getExecuteParameterListDeepCopy();
		
		//パラメータがない場合、何もしないで終了
		if (parameter_list.size() > 0) {
			
	   		// Intentを生成
		   	Intent intent = new Intent();
		   	// The key "StartParam" must match the key startAlarmActionManager reads back.
		   	intent.putExtra("StartParam", parameter_list);
		   	intent.setComponent(new ComponentName(
		   			                              context, 
		   			                              BootupBroadcastReceiver.class)
		   			                             );
		   	// The action "Alarm" is what routes the broadcast into startAlarmActionManager in
		   	// onReceive.
		   	intent.setAction("Alarm");

			// PendingIntentにラップする
		   	PendingIntent sender = PendingIntent.getBroadcast(
		   			                                          context, 
		   			                                          0, 
		   			                                          intent, 
		   			                                          PendingIntent.FLAG_UPDATE_CURRENT
		   			                                         );
			
			// アラームを設定する
		   	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		   	// One-shot wakeup alarm on the elapsed-realtime clock, 5 * 1000 = 5000 ms from now.
		   	// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
		   	// registration updates its extras and replaces the pending alarm.
		   	am.set(
		   		   AlarmManager.ELAPSED_REALTIME_WAKEUP,
		   		   (SystemClock.elapsedRealtime() + (5 * 1000)),
		   		   sender
		   		  );

		   	Debug.Info(TAG, "[registerBootupAlarmManager] setup startup application alarm manager.");
		}
	}
}
