/*
 * Opens and creates the SQLite database for location results. There is one shared instance, handed
 * out by getInstance. On first creation it builds a main table and a temp table with the same
 * columns, inside a single transaction. In debug mode the file is placed at an absolute path under
 * the app's folder on external storage; otherwise the bare name is passed, which SQLiteOpenHelper
 * resolves in the app's private database directory.
 */
package jp.co.bratetor.location.db.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

import jp.co.bratetor.location.utility.Debug;

/**
 * DBの作成、DB構造のUpdateを行う
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/** DB名 */
	private static final String DB_NAME = "BETTER_LOCATION_SERVICE_RESULT";
	
	/**
	 * Shared helper returned by getInstance; the first context passed in decides the database path
	 * for all later callers.
	 */
	private static DatabaseOpenHelper instance = null;
	
	/**
	 * コンストラクタ 
	 * 
	 * @param context コンテキスト
	 */
	public DatabaseOpenHelper(Context context) {
		
		// Version is fixed at 1, so onUpgrade is never triggered for this database.
		super(context, getDBPath(context), null, 1);
	}
	
	public static DatabaseOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseOpenHelper(context);
		}
		return instance;
	}
	
	/** 
	 * このDBのバージョンは 1固定とする
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Both tables are created in one transaction, so a failure on the second leaves neither
		// table behind.
		db.beginTransaction();
		try {
			//テーブル作成
			StringBuilder createSql = new StringBuilder();
			createSQL(createSql, LocationResultHolder.TABLE_NAME);
			db.execSQL(createSql.toString());
			//テンポラリテーブル作成
			StringBuilder createTempSql = new StringBuilder();
			createSQL(createTempSql, LocationResultHolder.TEMP_TABLE_NAME);
			db.execSQL(createTempSql.toString());
			db.setTransactionSuccessful();	
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DBのVersionが変更された場合に動作
		
	}

	/** SQL を作成する
	 * 
	 * @param sqlString ステートメント文字列
	 * @param tableName テーブル名
	 */
	private void createSQL(StringBuilder sqlString, String tableName) {
		
		// Column order here fixes the indexes that LocationResultHolderDao.getLocationResultHolder
		// reads: 0 _id, 1 uid, 2 sid, 3 date, 4 time, 5 latitude, 6 longtitude, 7 accuracy, 8
		// altitude, then carrier and os.
		sqlString.append("create table " + tableName + " (");
        sqlString.append(LocationResultHolder.COLUMN_ID + " integer primary key autoincrement not null,");
        sqlString.append(LocationResultHolder.COLUMN_UID + " integer not null,");
        sqlString.append(LocationResultHolder.COLUMN_SID + " text not null,");
        sqlString.append(LocationResultHolder.COLUMN_POSITIONING_DATE + " text not null,");
        sqlString.append(LocationResultHolder.COLUMN_POSITIONING_TINE + " text not null,");
        sqlString.append(LocationResultHolder.COLUMN_LATITUDE + " double,");
        sqlString.append(LocationResultHolder.COLUMN_LONGTITUDE + " double,");
        sqlString.append(LocationResultHolder.COLUMN_ACCURACY + " integer,");
        sqlString.append(LocationResultHolder.COLUMN_ALTITUDE + " double,");
        sqlString.append(LocationResultHolder.COLUMN_CARRIER + " text,");
        sqlString.append(LocationResultHolder.COLUMN_OS + " text");
        sqlString.append(")");
	}

	/**
	 * 外部ストレージ上のアプリ用ファイルパスを取得する
	 * 
	 * @param context アプリケーションコンテキスト
	 * @return ファイルパス
	 */
	private static String getFilePath(Context context){
		
		StringBuffer sb = new StringBuffer();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath())
		  .append("/Android/data/")
		  .append(context.getPackageName())
		  .append("/");
		// Creating the cache subfolder with mkdirs also creates its parent folder, which is where
		// the database file goes.
		File file = new File(sb.toString() + "cache/");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Returns the parent path with a trailing slash, not the cache folder, so getDBPath can
        // append the file name directly.
        return sb.toString();
	}
	
	/**
	 * デバッグモードを考慮してDBパスを取得する
	 * 
	 * @param context アプリケーションコンテキスト
	 * @return DBパス
	 */
	private static String getDBPath(Context context) {
		String strDbPath = null;
		
		if (Debug.getDebugMode()){
			// In debug mode the result is an absolute path such as
			// <external>/Android/data/<package>/BETTER_LOCATION_SERVICE_RESULT.db.
			strDbPath = getFilePath(context) + DB_NAME + ".db";
		}else{
			strDbPath = DB_NAME;
		}
		return strDbPath;
	}
	
}
