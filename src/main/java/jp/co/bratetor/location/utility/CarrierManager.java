package jp.co.bratetor.location.utility;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import jp.co.bratetor.location.request.service.LocationRequestService;

/**
 * This manager is used for getting network carrier information.
 *
 */
public class CarrierManager {
	private static final String TAG = "CarrierManager";


    /**
     * SIM operator codes (MCC plus MNC) compared exactly against
     * TelephonyManager.getSimOperator().
     */
    static final String MOBILE_NETWORK_CODE_DOCOMO = "44010";
    static final String MOBILE_NETWORK_CODE_SOFTBANK = "44020";
    static final String MOBILE_NETWORK_CODE_AU = "44070";

	// Carrier kind
	// 01:Docomo, 02:Softbank, 03:Au, 99:otherCarrier

	public final static String CARRIER_DOCOMO		= "01";
	public final static String CARRIER_SOFTBANK	= "02";
	public final static String CARRIER_AU			= "03";
	public final static String CARRIER_OTHER		= "99";


	/**
	 * Stays null if the context or TelephonyManager was unavailable when the singleton was built.
	 */
	private String mCarrierKind;

	/**
	 * Runs once, at class initialisation, so the application context must already be set by then
	 * or the carrier is never detected.
	 */
	private CarrierManager(){
	    Context appContext = LocationRequestService.getAppContext();
	    if(appContext == null){
	    	Log.d(TAG, "Cannot get application context.");
	    	return;
	    }
	    TelephonyManager tm = (TelephonyManager)appContext.getSystemService(
	    		Context.TELEPHONY_SERVICE);
	    if(tm == null){
	    	Log.d(TAG, "Cannot get TelephonyManager.");
	    	return;
	    }

	    // Get carrier information
	    mCarrierKind = analyzeSimOperator(tm.getSimOperator());
	}
	/**
	 * Get the instance of CarrierManager.
	 * CarrierManager has the network carrier of subscriber.
	 * @return The instance of CarrierManager.
	 */
	public static CarrierManager getInstance(){
		return mCarrierManager;
	}

	/**
	 * Get a subscribers network carrier kind.
	 * 01:Docomo, 02:Softbank, 03:Au, 99:otherCarrier
	 * @return A subscribers network carrier kind.
	 */
	public String getCarrierKind(){
		return mCarrierKind;
	}


	/*
	 * Analyze a carrier of subscriber
	 */
	private String analyzeSimOperator(String simOperator){
    	String anlyzedOperator = CARRIER_OTHER;
    	if(simOperator != null){
    		if(simOperator.equals(MOBILE_NETWORK_CODE_DOCOMO)){
    			anlyzedOperator = CARRIER_DOCOMO;
    		}else if(simOperator.equals(MOBILE_NETWORK_CODE_SOFTBANK)){
    			anlyzedOperator = CARRIER_SOFTBANK;
    		}else if(simOperator.equals(MOBILE_NETWORK_CODE_AU)){
    			anlyzedOperator = CARRIER_AU;
    		}
    	}
    	Debug.Log(TAG, "Carrier information is ["+anlyzedOperator+"]");
    	return anlyzedOperator;
	}
	//singleton
	private static final CarrierManager mCarrierManager = new CarrierManager();
}
