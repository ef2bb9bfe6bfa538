/*
 * Reads and writes location result rows through the shared DatabaseOpenHelper, for a table name
 * chosen by the caller (main or temp). Each operation locks on the helper, opens the database,
 * runs one statement or query and closes the database again. Because the helper is a single shared
 * instance, the lock orders access across all DAO objects. Rows are turned into
 * LocationResultHolder objects by column index in getLocationResultHolder.
 */
package jp.co.bratetor.location.db.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.bratetor.location.utility.Debug;

public class LocationResultHolderDao {

	/**
	 * Shared singleton helper; it is also the monitor that every method locks on.
	 */
	private DatabaseOpenHelper helper = null;
	
	public LocationResultHolderDao(Context context) {
		helper = DatabaseOpenHelper.getInstance(context);
	}
	
	/**
	 * 指定テーブルに反映します。
	 * 
	 * @param locationResultHolder
	 * @param tableName
	 * @return 自身が保持する物理テーブルの情報
	 */
	public LocationResultHolder save(LocationResultHolder locationResultHolder, String tableName) {
		// load is called inside this block; it takes the same lock again, which Java allows
		// because intrinsic locks are reentrant.
		synchronized (helper) {
			LocationResultHolder result = null;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				
				ContentValues values = new ContentValues();
				// Carrier and os are not put, so those columns stay empty for rows written here.
				values.put(LocationResultHolder.COLUMN_UID, locationResultHolder.getUid());
				values.put(LocationResultHolder.COLUMN_SID, locationResultHolder.getSid());
				values.put(LocationResultHolder.COLUMN_POSITIONING_DATE, locationResultHolder.getPositioningDate());
				values.put(LocationResultHolder.COLUMN_POSITIONING_TINE, locationResultHolder.getPositioningTime());
				values.put(LocationResultHolder.COLUMN_LATITUDE, locationResultHolder.getLatitude());
				values.put(LocationResultHolder.COLUMN_LONGTITUDE, locationResultHolder.getLongtitude());
				values.put(LocationResultHolder.COLUMN_ACCURACY, locationResultHolder.getAccuracy());
				values.put(LocationResultHolder.COLUMN_ALTITUDE, locationResultHolder.getAltitude());
				Long rowid = locationResultHolder.getRowid();
				// The main table always gets a new row, even when the holder already has an id.
				// Other tables are updated in place by id unless the id is 0. For example, id 5
				// saved to the temp table updates row 5, while saving it to the main table inserts
				// a new row.
				if (rowid == 0 || tableName.equals(LocationResultHolder.TABLE_NAME)) {
					rowid = db.insert(tableName, null, values);
				} else {
					db.update(
								tableName,  
								values,  
								LocationResultHolder.COLUMN_ID + "=?",  
								new String[]{String.valueOf(rowid)}
							);
				}
				// Reads the stored row back from the same table, so the caller gets the id and
				// values as the database holds them.
				result = load(rowid, tableName);
			} finally {
				db.close();
			}
			
			return result;
		}
	}
	
	/**
	 * 情報を削除します。
	 * 
	 * @param locationResultHolder
	 * @return 削除された件数
	 */
	public int delete(LocationResultHolder locationResultHolder) {
		
		synchronized (helper) {
			int result = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Deletes only from the main table, by id, whatever table the holder came from.
				result = db.delete(
	                           LocationResultHolder.TABLE_NAME, 
	                           LocationResultHolder.COLUMN_ID + "=?", 
	                           new String[] { String.valueOf(locationResultHolder.getRowid()) });
			} finally {
				db.close();
			}
			return result;
		}
	}
	
	/**
	 * 情報を削除します。（where sid句）
	 * 
	 * @param SID
	 * @param tableName
	 * @return 削除された件数
	 */
	public int deleteWhereSid(String SID, String tableName) {
		
		synchronized (helper) {
			int result = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Removes every row with this sid in the given table; the count returned is the
				// number of rows deleted.
				result = db.delete(
						            tableName, 
						            LocationResultHolder.COLUMN_SID + "=?",  			            
						            new String[] {SID}
						          );
				Debug.Log("deleteWhereSID", " result = " + result);
			} finally {
				db.close();
			}
			return result;
		}
	}
	
	/**
	 * 情報を削除します。（where sid および id範囲）
	 * 
	 * @param SID
	 * @param StartId
	 * @param EndId
	 * @param tableName
	 * @return 削除された件数
	 */
	public int deleteWhereId(
			                 String SID, 
			                 long StartId, 
			                 long EndId, 
			                 String tableName
			                ) {
		
		int result = 0;
		// A reversed range returns 0 without opening the database.
		if (StartId > EndId) return result;
		synchronized (helper) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				StringBuilder sqlWhere = new StringBuilder();
				// BETWEEN is inclusive at both ends, so start 3 and end 5 deletes ids 3, 4 and 5
				// that also match the sid.
				sqlWhere.append(LocationResultHolder.COLUMN_SID + "= ? and ")
				        .append(LocationResultHolder.COLUMN_ID + " between ? and ? ");

				result = db.delete(
		                           tableName, 
		                           sqlWhere.toString(), 
		                           new String[] {SID , String.valueOf(StartId), String.valueOf(EndId)}
		                          );

				Debug.Log("deleteWhereId", " result = " + result);
			} finally {
				db.close();
			}
			return result;
		}
	}

	/**
	 * テーブルのレコードを全て削除します。
	 * 
	 */
	public void deleteAll(){
		synchronized (helper) {
			// Clears only the main table; the temp table is untouched.
			String DELETE_TABLE = "delete from " + LocationResultHolder.TABLE_NAME;
			try{
				SQLiteDatabase db = helper.getWritableDatabase();
				db.execSQL(DELETE_TABLE);
				db.close();			
			}catch(SQLException e){
				// An SQLException is only logged, so the caller cannot tell whether the delete
				// happened.
				Debug.Log("ERROR", e.toString());
			}
		}
	}
	 
	/**
	 * 情報を取得します。
	 * 
	 * @param rowid 行番号
	 * @return LocationResultHolder
	 */
	public LocationResultHolder load(Long rowid, String tableName) {
		
		LocationResultHolder locationResultHolder = null;
		Cursor cursor = null;

		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
				cursor = db.query(
			                      tableName, 
			                      null, 
			                      LocationResultHolder.COLUMN_ID + "=?", 
			                      new String[] {String.valueOf(rowid)}, 
			                      null, 
			                      null, 
			                      null
			                     );
				// Expects a row with this id to exist; the mapping reads the cursor's current
				// position straight after moveToFirst.
				cursor.moveToFirst();
				locationResultHolder = getLocationResultHolder(cursor);		
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return locationResultHolder;
	}
	
	/**
	 * 情報を取得します。（where sid句）
	 * 
	 * @param sid
	 * @param tableName
	 * @return LocationResultHolderのリスト
	 */
	public List<LocationResultHolder> loadWhereSid(String sid, String tableName) {
		
		List<LocationResultHolder> locationResultHolderList = new ArrayList<LocationResultHolder>();
		
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				String orderBy = null;
                // No ORDER BY is given, so rows come back in the order SQLite returns them.
                cursor = db.query(
		                          tableName, 
		                          null, 
		                          LocationResultHolder.COLUMN_SID + "=?", 
		                          new String[] {String.valueOf(sid)}, 
		                          null, 
		                          null, 
		                          orderBy
		                         );
                // Looping exactly getCount times makes an empty result give an empty list, not an
                // exception.
                int bound = cursor.getCount();
                cursor.moveToFirst();
                for ( int i = 0; i < bound; i++ ) {
                	LocationResultHolder locationResultHolder = null;
                	locationResultHolder = getLocationResultHolder(cursor);
                	locationResultHolderList.add(locationResultHolder);
                	cursor.moveToNext();
                }
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return locationResultHolderList;
		}
	}	

	/**
	 * すべての場所を取得します
	 * 
	 * @return LocationResultHolderのリスト
	 */
	public List<LocationResultHolder> list(String tableName) {
		
		Cursor cursor = null;
		
		synchronized (helper) {
			SQLiteDatabase db = helper.getReadableDatabase();
			try {
		        // Ordered by _id, so the list follows insertion order for the main table.
		        cursor = db.query(
		                          tableName, 
		                          null, 
		                          null, 
		                          null, 
		                          null, 
		                          null, 
		                          LocationResultHolder.COLUMN_ID
		                         );
		        
		        List<LocationResultHolder> locationResultHolderList = new ArrayList<LocationResultHolder>();
		        cursor.moveToFirst();
		        while (!cursor.isAfterLast()) {
		        	LocationResultHolder locationResultHolder = null;
		        	locationResultHolder = getLocationResultHolder(cursor);
		        	locationResultHolderList.add(locationResultHolder);
		        	cursor.moveToNext();
		        }
	            // The return inside try still runs the finally block, so the cursor and database
	            // are closed before the list reaches the caller.
	            return locationResultHolderList;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
    }
	
	/**
	 * 該当のテーブルのレコードの件数を返します
	 * 
	 * @return 該当のテーブルのレコードの件数
	 */
	public long count(String tableName) {
		synchronized (helper) {
			long RecSize = 0;
	        String SQL = "select count(*) from " + tableName;
	        SQLiteDatabase db = helper.getReadableDatabase();
	        Cursor Rec = null;
	        try{
	            Rec = db.rawQuery(SQL, null);
	            // count(*) yields exactly one row, so moving to the last row lands on it.
	            Rec.moveToLast();
	            RecSize = Rec.getLong(0);
	        }finally{
	            if(Rec != null){
	            	Rec.close();
	            }
	            db.close();
	        }
	        return RecSize;
		}
	}
	
	/**
	 * 該当のテーブルのレコードの件数を返します(引数にSID)
	 * 
	 * @return 該当のテーブルのレコードの件数
	 */
	public long count(String SID, String tableName) {
		synchronized (helper) {
			long RecSize = 0;
	        // Counts rows with a non-null sid equal to the argument; since the column is declared
	        // not null, that is every row with that sid.
	        String SQL = 	"select count(" + 
	        			    LocationResultHolder.COLUMN_SID + 
	        			    ") from " + 
	                 		tableName +
	                 		" where " +
	                 		LocationResultHolder.COLUMN_SID + 
	                 		" = ?";
	        SQLiteDatabase db = helper.getReadableDatabase();
	        Cursor Rec = null;
	        try{
	            Rec = db.rawQuery(SQL, new String[] {String.valueOf(SID)});
	            Rec.moveToLast();
	            RecSize = Rec.getLong(0);
	        }finally{
	            if(Rec != null){
	            	Rec.close();
	            }
	            db.close();
	        }
	        return RecSize;
		}
	}

	/**
	 * カーソルの現在行からLocationResultHolderを生成します。
	 */
	private LocationResultHolder getLocationResultHolder(Cursor cursor) {
		LocationResultHolder locationResultHolder = new LocationResultHolder();
		// Indexes follow the column order in DatabaseOpenHelper.createSQL; reordering those
		// columns would silently swap fields here.
		locationResultHolder.setId(cursor.getLong(0));
		locationResultHolder.setUid(cursor.getString(1));
		locationResultHolder.setSid(cursor.getString(2));
		locationResultHolder.setPositioningDate(cursor.getString(3));
		locationResultHolder.setPositioningTime(cursor.getString(4));
		locationResultHolder.setLatitude(cursor.getDouble(5));
		locationResultHolder.setLongtitude(cursor.getDouble(6));
		// Index 7 is accuracy and index 8 is altitude, matching the table order, even though the
		// setters are called in a different order than the holder's fields are declared.
		locationResultHolder.setAccuracy(cursor.getInt(7));
		locationResultHolder.setAltitude(cursor.getDouble(8));
		return locationResultHolder;
	}
}
