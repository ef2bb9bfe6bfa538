package jp.co.bratetor.location.http.request.history;

import java.util.ArrayList;

import jp.co.bratetor.location.utility.Debug;
import jp.co.bratetor.location.utility.JSONConverter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFormatInfo {

	/**
	 * Starts empty, so getFormatList never returns null even when parse is skipped or fails.
	 */
	private ArrayList<String> mFormatList = new ArrayList<String>();
	private String mHttpResponseResult = null;
	private String mFormatVersion = null;
	
    private static final String KEY_FORMAT = "format";
    private static final String KEY_FORMAT_VERSOIN = "version";
	
	public LogFormatInfo(String httpResponseResult){
	    mHttpResponseResult = httpResponseResult;
	}
	
	public void parse(){
	    try {
	        // A null response leaves the version null and the list empty.
	        if(mHttpResponseResult == null){
	            return ;
	        }
	        JSONObject rootObject = new JSONObject(mHttpResponseResult);
	        mFormatVersion = JSONConverter.covertJSONObjectToString(KEY_FORMAT_VERSOIN, rootObject);
	        JSONArray formatListJSON      = rootObject.getJSONArray(KEY_FORMAT);
	        int formatCount = formatListJSON.length();
	        // Replaced only after "format" is found; if that key is missing, getJSONArray throws
	        // and the earlier list is kept.
	        mFormatList = new ArrayList<String>(formatCount);
	        for(int i = 0 ; i < formatCount ; i++){
	            String formatString = formatListJSON.getString(i);
	            if(formatString != null){
	            	mFormatList.add(formatString);
	            }
            }
        } catch (JSONException e) {
            // A JSON error is only printed; whatever was read before the error is kept.
            e.printStackTrace();
        }
	    
	    Debug.Log("LogFormatInfo", mFormatList.toString());
	}

	
	public ArrayList<String> getFormatList() {
		return mFormatList;
	}

	public String getFormatVersion() {
		return mFormatVersion;
	}
}
