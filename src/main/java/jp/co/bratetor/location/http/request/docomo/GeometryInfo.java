package jp.co.bratetor.location.http.request.docomo;

import android.location.Location;

import java.util.Date;

/**
 * 位置情報を表すクラス
 *
 *
 */
public class GeometryInfo {
//	<Lat>394609.00N</Lat>		 <!-- 緯度 -->
//	<Lon>1400317.23E</Lon>	  <!-- 経度 -->
//	<Time>20131101101700Z</Time>	<!-- 測位日時 -->
	/** 緯度 */
	private String mLatitude;
	/** 経度 */
	private String mLongitude;
	/** 位置情報の測位日時 */
	private String mTime;

	public String getmLatitude() {
		return mLatitude;
	}
	public void setmLatitude(String mLatitude) {
		this.mLatitude = mLatitude;
	}
	public String getmLongitude() {
		return mLongitude;
	}
	public void setmLongitude(String mLongitude) {
		this.mLongitude = mLongitude;
	}
	public void setTime(String time) {
		this.mTime = time;
	}
	public String getTime() {
		return mTime;
	}

	public Location getLocation(String provider){
		Location location = new Location(provider);
		// Only N and E suffixes are removed. The remaining number is degrees, minutes and seconds
		// run together, for example 394609.00 from "394609.00N" is 39°46'09.00", and is converted
		// to decimal degrees. "S" or "W" makes Double.valueOf throw, and a null field throws
		// NullPointerException.
		String latitude = mLatitude.replaceFirst("N", "");
		location.setLatitude(toDegrees(Double.valueOf(latitude)));
		String longitude = mLongitude.replaceFirst("E", "");
		location.setLongitude(toDegrees(Double.valueOf(longitude)));
		// The location time is the current device time, not the parsed mTime.
		Date date = new Date();
		location.setTime(date.getTime());
		return location;
	}

	/** 度分秒(例 394609.00)を10進の度に変換する */
	private static double toDegrees(double dms) {
		return (int) (dms / 10000) + (int) (dms / 100) % 100 / 60.0 + dms % 100 / 3600.0;
	}
}
