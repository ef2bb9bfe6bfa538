/*
 * Runs the location library as a foreground service and forwards its commands to
 * BetterLocationManager on one background HandlerThread. onCreate stores the application context
 * in a static field, starts the thread and hands its handler to the manager. onStartCommand posts
 * each intent's "Operation" (START, STOP or GET_VERSION) to that thread, so commands run one at a
 * time in arrival order. onDestroy forces positioning off and quits the thread; when apps are
 * still registered, it arms a boot alarm.
 */
package jp.co.bratetor.location.request.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import jp.co.bratetor.location.broadcastreceiver.BootupBroadcastReceiver;
import jp.co.bratetor.location.utility.Debug;
import jp.co.bratetor.location.utility.LocationServiceExecuteParameterUtility;

public class LocationRequestService extends Service {
    private static final String TAG = "LocationRequestService";
	private static final String LIBRARY_VERSION = "3.0.0";
    private HandlerThread mServiceMainThread;
    private Handler mHandler;
    private static Context mAppContext;
    
    @Override
    public void onCreate() {
        super.onCreate();
        Debug.Log(TAG, "onCreate...start");
        // Other classes read this through getAppContext, so it is null until the first onCreate.
        mAppContext = getApplicationContext();
		//Run as a foreground service
			Notification notification = new Notification(android.R.drawable.ic_menu_mylocation,"ticker", System.currentTimeMillis());
			startForeground(1,notification);
        //Create Thread
        mServiceMainThread = new HandlerThread("BetterLocationService");
        mServiceMainThread.start();
        // The handler is tied to the new thread's looper, so posted commands run off the main
        // thread.
        mHandler = new Handler(mServiceMainThread.getLooper());
        //Handler set to BetterLocationService
        BetterLocationManager blManager = BetterLocationManager.getInstance();
        // Set before any command is posted, because the manager passes this handler to its
        // positioning and sensor managers.
        blManager.setHandler(mHandler);
        Debug.Log(TAG, "onCreate...end");
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
		super.onStartCommand(intent, flags, startid);
		
		// A null intent carries no operation, so nothing is posted and the service stays sticky.
		if( intent == null ) {
			return START_STICKY;
		}

		// Handle the intent on the service thread
		final Intent handleIntent = intent;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				//Get Extra
				String operation = handleIntent.getStringExtra("Operation");
		        if (operation == null) {
		        	Debug.Info(TAG, "[onStartCommand] operation is null.");
		        	return;
		        }
		        
		        // Unknown operation values fall through and are ignored.
		        if(operation.equals("START")){
		        	startLocationRequest(handleIntent);
		        }else if(operation.equals("STOP")){
		        	stopLocationRequest(handleIntent);
		        }else if(operation.equals("GET_VERSION")){
		        	BetterLocationManager blManager = BetterLocationManager.getInstance();
		        	blManager.getVersion(handleIntent);
		        }
			}
		});
        // If the process is killed, Android restarts the service and delivers this intent again.
        return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug.Log(TAG, "onDestroy");
		BetterLocationManager blManager = BetterLocationManager.getInstance();
		// forceStopOperation leaves the parameter list as it was, so the size check below still
		// sees registered apps.
		blManager.forceStopOperation();
		mServiceMainThread.quit();
		
		LocationServiceExecuteParameterManager parameterManager = LocationServiceExecuteParameterManager.getInstance();
		if( parameterManager.getLocationServiceExecuteParameterListSize() > 0 ) {
			BootupBroadcastReceiver.registerBootupAlarmManager(this);
			Debug.Info(TAG, "[onDestroy] Set bootup broadcast receiver.");
		}
    }
    
	private void startLocationRequest(Intent intent) {
		// SID
        String SID = intent.getStringExtra("SID");
        Debug.Log(TAG, "startLocationRequest SID : " + SID);
        
        // debug mode
		boolean debugMode = intent.getBooleanExtra("Debug", false);
		// The debug flag is global and is set again on every START, so the latest start decides
		// it.
		if( debugMode ){
			Debug.setDebugMode(true);
		}else{
			Debug.setDebugMode(false);
		}
        
        BetterLocationManager blManager = BetterLocationManager.getInstance();
        blManager.start(intent);
	}
	
    private void stopLocationRequest(Intent intent) {
        String SID = intent.getStringExtra("SID");
        Debug.Log(TAG, "stopLocationRequestUpdate SID : " + SID);
        
        Context context = getAppContext();
    	// Builds the parameter from the STOP intent so the manager can remove it from its list.
    	LocationServiceExecuteParameter parameter = LocationServiceExecuteParameterUtility.getExecuteParameterFromIntent(intent, context);
		
    	BetterLocationManager blManager = BetterLocationManager.getInstance();
    	blManager.stop(parameter);
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		//If it is not bound, this method returns null.
		return null;
	}

    public static Context getAppContext() {
		return mAppContext;
	}
    
	public static String getVersion() {
		return LIBRARY_VERSION;
	}
	
    public static void stopBetterLocationRequestService() {
    	// Needs onCreate to have set mAppContext; stopping the service leads to onDestroy.
    	Intent intent = new Intent(mAppContext, LocationRequestService.class);
    	mAppContext.stopService(intent);
	}
}
