/*
 * Runs position fixes from the network provider: startLocationPositioning checks the
 * LocationManager and whether the provider is on, stores the two update thresholds, builds a fresh
 * listener and registers it for updates. Those updates are delivered on the looper of the Handler
 * given to the constructor. The listener only copies each new Location into the inherited
 * mLocation field. endLocationPositioning unregisters that listener and clears it, so a later
 * start needs a new listener.
 */
package jp.co.bratetor.location.LocationPositioning;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import jp.co.bratetor.location.utility.Debug;

public class NetworkLocationPositioning extends LocationPositioning {

	private static final String TAG = "NetworkLocationPositioning";
	
	/**
	 * Holds the listener registered by startLocationPositioning; null means no updates are
	 * registered, which endLocationPositioning uses to decide whether to call removeUpdates.
	 */
	protected LocationListener mLocationListener;
	
	public NetworkLocationPositioning(Provider provider, Handler handler,
			                          LocationManager locationManager) {
		super(provider, handler, locationManager);
	}

	@Override
	public Boolean startLocationPositioning(final long minIntervalBetweenLocationUpdates, 
			                                final float minDistanceBetweenLocationUpdates) {
		// Stays false when the manager is null or the network provider is off; only the
		// registering branch sets true.
		Boolean didStart = false;
		if (null == mLocationManager) {
            Debug.Error(TAG, "LocationManager is null.");
        }
		else if(!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			//Network位置情報提供者無効
			Debug.Info(TAG, "NETWORK Provider is not enabled.");
		}
		else {
			// The thresholds are saved in inherited fields before registering, so they hold the
			// values the current request uses.
			mMinIntervalBetweenLocationUpdates = minIntervalBetweenLocationUpdates;
			mMinDistanceBetweenLocationUpdates = minDistanceBetweenLocationUpdates;
			
			// The listener must exist before requestLocationUpdates, because that call takes
			// mLocationListener as an argument.
			setupLocationListener();
			// Passing mHandler's looper makes callbacks run on that handler's thread instead of
			// the caller's.
			mLocationManager.requestLocationUpdates(
				                                    LocationManager.NETWORK_PROVIDER, 
		                                            mMinIntervalBetweenLocationUpdates, 
		                                            mMinDistanceBetweenLocationUpdates,  
		                                            mLocationListener, mHandler.getLooper()
		                                           );
		    didStart = true;
		}
		
		return didStart;
	}
	
	@Override
	public Boolean endLocationPositioning() {

		//位置情報取得終了
		if (mLocationListener != null) {
			// Clearing the field after removeUpdates makes a second call skip unregistering and
			// still return true.
			mLocationManager.removeUpdates(mLocationListener);
			mLocationListener = null;
		}
		
		return true;
	}

	private void setupLocationListener() {
		
		mLocationListener = new LocationListener() {
			//位置情報が更新されたことを通知します。
			public void onLocationChanged(Location location) {
				// Only the newest fix is kept; each update overwrites the previous one without
				// checking its accuracy or time.
				mLocation = location;
			}
			
			/* LocationManager.requestLocationUpdates の providerパラメータで指定した
			 * 位置情報提供者が OFFに変更になった時、このメソッドで通知されます。
			 */
			public void onProviderDisabled(String provider) {
				/* nop */
			}
	
			/* LocationManager.requestLocationUpdates の providerパラメータで指定した
			 * 位置情報提供者が ONに変更になった時、このメソッドで通知されます。
			 */
			public void onProviderEnabled(String provider) {
				/* nop */
			}
	
			/* LocationManager.requestLocationUpdates の providerパラメータで指定した
			 * 位置情報提供者のステータスが変更になった時、このメソッドで通知されます。
			 */
			public void onStatusChanged(
					                    String provider, 
					                    int status, 
					                    Bundle extras
					                   ) {
				/* nop */
			}
		};
	}
}
