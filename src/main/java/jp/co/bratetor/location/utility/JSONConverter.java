package jp.co.bratetor.location.utility;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for JSONObject.<br>
 * This is used for getting field in received JSONObject.<br>
 *
 */
@SuppressLint("UseValueOf")
public class JSONConverter {

	/**
	 * Convert object type filed of JSONObject to Object type.
	 *
	 *
	 * @param name The field name of JSONObject
	 * @param object The JSONObject has field.
	 * @return The object
	 */
	static public Object  covertJSONObjectToObject( String name , JSONObject object ) {

		Object value = null;
		if(object.has(name)){
			try {
				value = object.get( name );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Convert string type filed of JSONObject to String type.
	 *
	 * @param name The field name of JSONObject
	 * @param object The JSONObject has field
	 * @return The string
	 */
	static public String covertJSONObjectToString( String name , JSONObject object ) {

		String value = null;
		if(object.has(name)){
			try {
				value = object.getString( name );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Convert integer type filed of JSONObject to integer type.
	 *
	 * @param name The field name of JSONObject
	 * @param object The JSONObject has field
	 * @return The integer
	 */
	static public Integer covertJSONObjectToInt( String name , JSONObject object ) {

		Integer value = null;
		if(object.has(name)){
			try {
				value = new Integer(object.getInt( name ));
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * Convert array type filed of JsonObject to ArrayList Object type.
	 *
	 * @param name The field name of JSONObject.<br>The array field of JSONObject.
	 * @param object The JSONObject has array field.
	 * @return The ArrayList Object.<br>
	 * 			JSONArray has Object is converted to ArrayList Object.<br>
	 * 			NOTICE: To be sure of the type before use the contents casting.
	 */
	static public ArrayList<Object> convertJSONArrayToObjectArray(String name , JSONObject object){

		ArrayList<Object> values = null;
		if(object.has(name)){
			JSONArray array = null;
			try {
				array = object.getJSONArray( name );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
			if(array != null){
				int arrayLength = array.length();
				values = new ArrayList<Object>( arrayLength );
				for( int i = 0 ; i < arrayLength ; i++ ){
					try {
						values.add( array.get( i ));
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}
			}
		}
		return values;
	}

	/**
	 * Convert array type filed of JsonObject to ArrayList String type.
	 * @param name The field name of JSONObject.<br>The array field of JSONObject.
	 * @param object The JSONObject has array field.
	 * @return The String ArrayList Object.<br>
	 * 			JSONArray has Object is converted to String ArrayList Object.<br>
	 */
	static public ArrayList<String> convertJSONArrayToStringArray( String name , JSONObject object ) {

		ArrayList<String> values = null;
		if(object.has(name)){
			JSONArray strArray = null;
			try {
				strArray = object.getJSONArray( name );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
			if(strArray != null){
				int arrayLength = strArray.length();
				values = new ArrayList<String>( arrayLength );
				for( int i = 0 ; i < arrayLength ; i++ ){
					try {
						values.add( (String)strArray.get( i ));
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}
			}
		}
		return values;
	}
}
