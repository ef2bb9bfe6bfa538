package jp.co.bratetor.location.utility;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

import jp.co.bratetor.location.request.service.LocationServiceExecuteParameter;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;

/**
 *@brief Manager for LocationServiceExecuteParameter.<br>
 * 	     Save the Location Service Execute Parameter list to the flash ROM,<br>
 * 		Delete ,  Load , etc... from the flash ROM.
 *
 */
public class LocationServiceExecuteParameterUtility{
	private final static String TAG = "LocationServiceExecuteParameterUtility";

	//ExecuteParameter list file name
	private final static String EXECUTE_PARAMETER_FILE_NAME = "LocationServiceExecuteParameterList.dat";


	/**
	 * A null list returns false and leaves the saved file untouched; otherwise the old file is
	 * removed before writing.
	 */
	public static boolean saveExecuteParameterList(Context context,ArrayList<LocationServiceExecuteParameter> executePrameterList){

		if(executePrameterList == null){
			return false;
		}
		deleteExecuteParameterList(context);
		return saveObject(context,EXECUTE_PARAMETER_FILE_NAME , executePrameterList);

	}


	/**
	 * The cast is unchecked; a file holding another type fails only when its elements are used.
	 * Returns null if no file exists or reading fails.
	 */
	@SuppressWarnings("unchecked")
	public static  ArrayList<LocationServiceExecuteParameter> loadExecuteParameterList(Context context){


		ArrayList<LocationServiceExecuteParameter> executeParameterList = null;
		executeParameterList = (ArrayList<LocationServiceExecuteParameter>)loadObject(
													context,
													EXECUTE_PARAMETER_FILE_NAME);

		return executeParameterList;
	}


	/**
	 * Create an Intent from the LocationServiceExecuteParameter.
	 * @param epInfo The LocationServiceExecuteParameter
	 * @return Intent input the LocationServiceExecuteParameter.
	 *
	 */
	public static Intent getIntentFromExecuteParametere(LocationServiceExecuteParameter epInfo){
		Intent intent = new Intent();

		intent.putExtra("Operation" , epInfo.getOperation());
		intent.putExtra("Provider", epInfo.getProviderKind());
		intent.putExtra("Interval",epInfo.getInterval());
		intent.putExtra("LocationHistory",epInfo.getPermissionSendLog());
		intent.putExtra("LogServerURL", epInfo.getServerURL());
		intent.putExtra("ApplicationParameter", epInfo.getApplicationParameter());
		intent.putExtra("UID", epInfo.getUID());
		intent.putExtra("Secret", epInfo.getSecretKey());
		intent.putExtra("SID", epInfo.getSID());
		intent.putExtra("PackageName", epInfo.getPackageName());
		intent.putExtra("ClassName", epInfo.getClassName());

		intent.putExtra("PermissionLocationRestart", epInfo.getPermissionLocationRestart());
		intent.putExtra("SamePositionDeterminingDistance", epInfo.getSamePositionDeterminingDistance());
		intent.putExtra("SamePositionDeterminingCountThreshold", epInfo.getSamePositionDeterminingCountThreshold());
		intent.putExtra("PositioningIntervalExtentionBatteryThreshold", epInfo.getPositioningIntervalExtentionBatteryThreshold());
		intent.putExtra("PositioningStopBatteryThreshold", epInfo.getPositioningStopBatteryThreshold());
		intent.putExtra("IntervalExtntionInBatteryPower", epInfo.getIntervalExtntionInBatteryPower());
		intent.putExtra("PositionInformationHoldingCount", epInfo.getPositionInformationHoldingCount());
		intent.putExtra("Debug", epInfo.getDebug());


		return intent;
	}


	/**
	 * Create a LocationServiceExecuteParameter from a Intent.
	 *
	 * The LocationServiceExecuteParameter was called from other process,
	 * this parameter information was pushed to this service through this Intent.
	 * Get the LocationServiceExecuteParameter information from Intent.
	 * If a value is not inputted to the Extra, but use the default value.
	 *
	 * @param data The Intent information.This is inputted to a intent parameter pushed by startService.
	 * @return The LocationServiceExecuteParameter return for Intent.
	 */
	public static LocationServiceExecuteParameter getExecuteParameterFromIntent(
																Intent data,
																Context context){
		LocationServiceExecuteParameter input = new LocationServiceExecuteParameter();
		//Operation of Service.(START or STOP)
		String operation = data.getStringExtra("Operation");
		input.setOperation(operation);

		//UserID
		//Falls back to ANDROID_ID when not given.
		String UID = data.getStringExtra("UID");
		// An empty UID is treated the same as a missing one.
		if(UID == null || UID.equals("")){
			UID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		input.setUID(UID);

		//LocationProvider means Positioning method of location.
		input.setProviderKind(data.getStringArrayExtra("Provider"));

		//Interval is Positioning interval (millisecond)
			// default 30000 : 30sec
		input.setInterval(data.getIntExtra("Interval", LocationServiceExecuteParameterManager.POSITIONING_INTERVAL));

		//Transfer to LogServer or not PositioningLog.
		input.setPermissionSendLog(data.getStringExtra("LocationHistory"));

		//LogServer URL
		String tempURL = data.getStringExtra("LogServerURL");
		try{
			// The URL may come as a single string or as a string array; only the first array
			// element is used, and a missing array leaves the URL null.
			if(tempURL == null) tempURL = data.getStringArrayExtra("LogServerURL")[0];
		}catch(Exception e){}
		input.setServerURL(tempURL);

		// Parameter for Application
		String applicationParameter = data.getStringExtra("ApplicationParameter");
		input.setApplicationParameter(applicationParameter);


		//SessionID
		String SID = data.getStringExtra("SID");
		input.setSID(SID);

		//ServiceReceiver PackageName
		String packageName = data.getStringExtra("PackageName");
		input.setPackageName(packageName);

		//ServiceReceiver ClassName
		String className = data.getStringExtra("ClassName");
		input.setClassName(className);

		String strPermission = data.getStringExtra("PermissionLocationRestart");
		input.setPermissionLocationRestart(strPermission);
		if(input.getPermissionLocationRestart() == null){
			input.setPermissionLocationRestart("ON");
		}

		//SecretKey
		String secretKey = data.getStringExtra("Secret");
		input.setSecretKey(secretKey);

		//Same position determining distance.(m)
		input.setSamePositionDeterminingDistance(
				data.getIntExtra("SamePositionDeterminingDistance", LocationServiceExecuteParameterManager.SAME_POSITION_DETERMINING_DISTANCE));

		//Same position determining count threshold.
		input.setSamePositionDeterminingCountThreshold(
				data.getIntExtra("SamePositionDeterminingCountThreshold", LocationServiceExecuteParameterManager.SAME_POSITION_DETERMINING_COUNT));

		//Batterh level threshold.Start Interval extention method of BatteryConservation.
		input.setPositioningIntervalExtentionBatteryThreshold(
				data.getIntExtra("PositioningIntervalExtentionBatteryThreshold", LocationServiceExecuteParameterManager.POSITIONING_INTERVAL_EXTENTION_BATTERY_THRESHOLD));

		//Batterh level threshold.Start stop method of BatteryConservation.
		input.setPositioningStopBatteryThreshold(
				data.getIntExtra("PositioningStopBatteryThreshold", LocationServiceExecuteParameterManager.POSITIONING_STOP_BATTERY_THRESHOLD));

		//Multiple of interval extention in Battery Power.
		input.setIntervalExtntionInBatteryPower(
				data.getIntExtra("IntervalExtntionInBatteryPower", LocationServiceExecuteParameterManager.INTERVAL_EXTENTION_IN_BATTERY_POWER));

		//	Holding count of Position information.
		input.setPositionInformationHoldingCount(
				data.getIntExtra("PositionInformationHoldingCount", LocationServiceExecuteParameterManager.POSITION_INFORMATION_HOLDING_COUNT));

		input.setDebug(
				data.getBooleanExtra("Debug", false));

		// Runs after every field is set so it sees the final values, defaults included.
		input.validateParameter();

		return input;
	}


	public static boolean deleteExecuteParameterList( Context context ) {
		return   deleteFile(context , EXECUTE_PARAMETER_FILE_NAME);
	}





	//保存されているファイルを削除する。
	public static boolean deleteFile(Context context , String fileName ){
		boolean ret = false;
		// Locks on the String object passed in; callers only share a lock when they pass the same
		// instance, as with the shared file-name constant.
		synchronized (fileName) {
			ret = context.deleteFile(fileName);

		}
		return ret;
	}


	//Objectをファイルに保存する。
	public static boolean saveObject(Context context , String fileName , Object target ){
		boolean ret = false;
		synchronized (fileName) {
			// MODE_PRIVATE overwrites any existing file. The streams are closed on every path.
			try(FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)){
				oos.writeObject(target);
				ret = true;

			}catch(FileNotFoundException e){
				e.printStackTrace();

			}catch(IOException e){
				e.printStackTrace();

			}
		}
		return ret;
	}


	//SaveObjectを復元する。
	public static Object loadObject(Context context , String fileName ){
		Object ret = null;
		synchronized (fileName) {
			try(FileInputStream fis = context.openFileInput(fileName);
				ObjectInputStream ois = new ObjectInputStream(fis)){
				ret = ois.readObject();

			}catch(FileNotFoundException e){
				Debug.Info(TAG,"LocationServiceExecuteParameter File is not exist.");

			}catch(StreamCorruptedException e){
				e.printStackTrace();

			}catch(IOException e){
				e.printStackTrace();

			}catch(ClassNotFoundException e){
				e.printStackTrace();
			}
		}
		return ret;
	}

}
