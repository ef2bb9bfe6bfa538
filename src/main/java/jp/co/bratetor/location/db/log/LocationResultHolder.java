/*
 * Defines the table names and column names for location results, and serves as the bean that
 * carries one row between the DAO and callers. The column constants are shared by the table
 * creation in DatabaseOpenHelper and by the DAO's queries. The fields mirror every column except
 * carrier and os, which the DAO neither reads nor writes.
 */
package jp.co.bratetor.location.db.log;

import java.io.Serializable;

public class LocationResultHolder implements Serializable {

	/**
	 * Fixed serial version for Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	//テーブル名を定義
	public static final String TABLE_NAME = "LocationResultHolder";

	//物理テーブル処理用テンポラリテーブル名を定義
	public static final String TEMP_TABLE_NAME = TABLE_NAME + "_temp";
	
	//カラム名を定義
	public static final String COLUMN_ID = "_id";
	/**
	 * Column names must stay in step with createSQL's column order, because the DAO maps cursor
	 * columns by index rather than by these names.
	 */
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_SID = "sid";
	public static final String COLUMN_POSITIONING_DATE = "positioningDate";
	public static final String COLUMN_POSITIONING_TINE = "positioningTime";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGTITUDE = "longtitude";
	public static final String COLUMN_ACCURACY = "accuracy";
	public static final String COLUMN_ALTITUDE = "altitude";
	public static final String COLUMN_CARRIER = "carrier";
	public static final String COLUMN_OS = "os";

	//変数宣言
    private long id = 0;
    /**
     * Default id of 0 means the holder has not been stored yet; LocationResultHolderDao.save
     * inserts a new row when it sees 0.
     */
    private String uid = null;
    private String sid = null;
    private String positioningDate = null;
    private String positioningTime = null;
    private Double latitude = null;
    private Double longtitude = null;
    private Double altitude = null;
    /**
     * A primitive int, so accuracy is never null and defaults to 0 when not set.
     */
    private int accuracy = 0;
    
    /**
     * 主キーを設定します。
     * 
     * @param id 主キー
     */
    public void setId(long id) {
        // Set by the DAO from column 0 of a cursor row; the value is read back through getRowid.
        this.id = id;
    }
    
	/**
	 * @return uid
	 */
	public String getUid() {
		return uid;
	}
	
	/**
	 * @param uid セットする uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * @return positioningDate
	 */
	public String getPositioningDate() {
		return positioningDate;
	}
	
	/**
	 * @param positioningDate セットする positioningDate
	 */
	public void setPositioningDate(String positioningDate) {
		this.positioningDate = positioningDate;
	}
	/**
	 * @return positioningTime
	 */
	public String getPositioningTime() {
		return positioningTime;
	}
	
	/**
	 * @param positioningTime セットする positioningTime
	 */
	public void setPositioningTime(String positioningTime) {
		this.positioningTime = positioningTime;
	}

	/**
	 * @return latitude
	 */
	public Double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude セットする latitude
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return longtitude
	 */
	public Double getLongtitude() {
		return longtitude;
	}

	/**
	 * @param longtitude セットする longtitude
	 */
	public void setLongtitude(Double longtitude) {
		this.longtitude = longtitude;
	}

	/**
	 * @return altitude
	 */
	public Double getAltitude() {
		return altitude;
	}

	/**
	 * @param altitude セットする altitude
	 */
	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	/**
	 * @return accuracy
	 */
	public int getAccuracy() {
		return accuracy;
	}

	/**
	 * @param accuracy セットする accuracy
	 */
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public Long getRowid() {
		// Returns the id boxed as a Long; the DAO compares it with 0 and converts it to text for
		// where-clause arguments.
		return id;
	}

	/**
	 * @return sid
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * @param sid セットする sid
	 */
	public void setSid(String sid) {
		this.sid = sid;
		
	}
}
