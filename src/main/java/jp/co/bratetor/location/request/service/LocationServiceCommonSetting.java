/*
 * Holds four integer settings for same-position detection and battery thresholds and persists the
 * whole object to one fixed file through Java serialization. The static load, save and delete
 * methods hand that file name to LocationServiceExecuteParameterUtility. They return null or false
 * at once when the context is null.
 */
package jp.co.bratetor.location.request.service;

import android.content.Context;

import java.io.Serializable;

import jp.co.bratetor.location.utility.LocationServiceExecuteParameterUtility;

/**
 * Common settings of the location service, stored in a file by serialization.
 */
public class LocationServiceCommonSetting implements Serializable {
	/**
	 * Must stay unchanged for files saved earlier to deserialize into this class.
	 */
	private static final long serialVersionUID = 1L;
	private static final String COMMON_SETTING_FILE_NAME = "LocationServiceCommonSetting.dat";
	
	/**
	 * With serialVersionUID fixed, a file written before an int field existed loads with that
	 * field at 0.
	 */
	private int mSamePositionDetermineDistance;
	private int mSamePositionDeterminingCount;
	private int mPositioningIntervalExtentionBatteryThreshold;
	private int mPositioningStopBatteryThreshold;
	
	public int getSamePositionDeterminingDistance() {
		return mSamePositionDetermineDistance;
	}
	
	public void setSamePositionDeterminingDistance(int val) {
		mSamePositionDetermineDistance = val;
	}
	
	public int getSamePositionDeterminingCountThreshold() {
		return mSamePositionDeterminingCount;
	}
	
	public void setSamePositionDeterminingCountThreshold(int val) {
		mSamePositionDeterminingCount = val;
	}
	
	public int getPositioningIntervalExtentionBatteryThreshold() {
		return mPositioningIntervalExtentionBatteryThreshold;
	}
	
	public void setPositioningIntervalExtentionBatteryThreshold(int val) {
		mPositioningIntervalExtentionBatteryThreshold = val;
	}
	
	public int getPositioningStopBatteryThreshold() {
		return mPositioningStopBatteryThreshold;
	}
	
	public void setPositioningStopBatteryThreshold(int val) {
		mPositioningStopBatteryThreshold = val;
	}
	
	public static LocationServiceCommonSetting loadLocationServiceExecuteParameter(Context context){
		if(context == null) {
			return null;
		}
		// The cast throws ClassCastException if the file holds an object of another type.
		return (LocationServiceCommonSetting)LocationServiceExecuteParameterUtility.loadObject(context, COMMON_SETTING_FILE_NAME);
	}
	
	public static boolean saveLocationServiceCommonSetting(Context context, LocationServiceCommonSetting saveCommonSetting){
		if(context == null) {
			return false;
		}
		return LocationServiceExecuteParameterUtility.saveObject(context, COMMON_SETTING_FILE_NAME, saveCommonSetting);
	}
	
	public static boolean deleteLocationServiceCommonSetting(Context context){
		if(context == null) {
			return false;
		}
		return LocationServiceExecuteParameterUtility.deleteFile(context, COMMON_SETTING_FILE_NAME);
	}
}
