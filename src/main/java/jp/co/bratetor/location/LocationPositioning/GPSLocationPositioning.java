/*
 * Wraps the platform GPS provider. On start it seeds mLocation with the last known GPS fix and
 * registers a listener that replaces mLocation with each new fix, delivered on the Looper of the
 * Handler given at construction. Start does nothing and returns false when there is no
 * LocationManager or GPS is disabled; end removes the listener if one is registered.
 */
package jp.co.bratetor.location.LocationPositioning;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import jp.co.bratetor.location.utility.Debug;

/**
 * GPS測位
 *
 */
public class GPSLocationPositioning extends LocationPositioning {
  private static final String TAG = "GPSLocationPositioning";
  /**
   * Non-null from a successful start until end; endLocationPositioning uses it to decide whether
   * there is a listener to remove.
   */
  protected LocationListener mLocationListener;

  public GPSLocationPositioning(Provider provider, Handler handler, LocationManager locationManager) {
    super(provider, handler, locationManager);
  }

  @Override
  public Boolean startLocationPositioning(long minimumTime, float minimumDistance) {
    Boolean didStart = false;
    if (mLocationManager == null) {
      Debug.Error(TAG, "LocationManager is null.");
    }
    else if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      // GPS provider is disabled, do nothing
      Debug.Info(TAG, "GPS Provider is not enabled.");
    }
    else {
      // Passed unchanged to requestLocationUpdates, where 0 asks for updates as often as the
      // provider delivers them.
      mMinIntervalBetweenLocationUpdates = minimumTime;
      mMinDistanceBetweenLocationUpdates = minimumDistance;

      setupLocationListener();
      // The phone's cached GPS fix, if any, stands until the first update arrives.
      mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      // GPS Positioning updates
      mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
          mMinIntervalBetweenLocationUpdates,
          mMinDistanceBetweenLocationUpdates,
          mLocationListener, mHandler.getLooper());
      didStart = true;
    }

    return didStart;
  }

  @Override
  public Boolean endLocationPositioning() {
    if (mLocationListener != null) {
      mLocationManager.removeUpdates(mLocationListener);
      mLocationListener = null;
    }
    return true;
  }

  private void setupLocationListener() {
    // Location変更リスナ
    mLocationListener = new LocationListener() {
      public void onLocationChanged(Location location) {
        mLocation = location;
      }

      public void onProviderDisabled(String provider) {
        // Nothing to do
      }

      public void onProviderEnabled(String provider) {
        // Nothing to do
      }

      public void onStatusChanged(String provider, int status, Bundle extras) {
        // Nothing to do
      }
    };
  }
}
