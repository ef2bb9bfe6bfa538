/*
 * A single shared manager that builds and runs one LocationPositioning for each provider in the
 * valid-provider set from LocationServiceExecuteParameterManager. start stops and discards any
 * current set, builds a new one for the given Handler, and starts each source with the given
 * interval and distance. stop ends each source and drops the array. getCurrentLocation finds the
 * source for a provider kind and returns its latest Location, and the LocationManager is fetched
 * once from the application context when the class initialises.
 */
package jp.co.bratetor.location.LocationPositioning;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import java.util.HashSet;

import jp.co.bratetor.location.request.service.LocationRequestService;
import jp.co.bratetor.location.request.service.LocationServiceExecuteParameterManager;
import jp.co.bratetor.location.utility.Debug;

public class LocationPositioningManager {
  private static final String TAG = "LocationPositioningManager";
  private LocationManager mLocationManager;
  /**
   * Created when the class is first loaded, so the application context must already be available
   * then for the LocationManager to be fetched.
   */
  private static LocationPositioningManager mLocationPositioningManager = new LocationPositioningManager();
  private LocationPositioning[] mLocationPositioningList;

  private LocationPositioningManager() {
    // ロケーションマネージャ取得
    Context context = LocationRequestService.getAppContext();
    if (context == null) {
      // Initialize faild result
      Debug.Log(TAG, "Initialize faild, could not get Context.");
    }
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      // Initialize faild result
      Debug.Log(TAG, "Initialize faild, could not get LocationManager.");
    }
    mLocationManager = locationManager;
  }

  public static LocationPositioningManager getInstance() {
    return mLocationPositioningManager;
  }

  public LocationManager getLocationManager() {
    return mLocationManager;
  }

  /**
   * Returns true when at least one source was built, even if some startLocationPositioning calls
   * returned false, because their results are ignored. Calling start again restarts every source
   * from scratch, since stop runs first.
   */
  public boolean start(Handler handler, float minDistanceBetweenLocationUpdates, long minIntervalBetweenLocationUpdates) {
    boolean didStart = false;
    stop();
    setupLocationPositioning(handler);
    if (mLocationPositioningList != null && mLocationPositioningList.length > 0) {
      for (int i = 0; i < mLocationPositioningList.length; i++) {
        LocationPositioning lp = mLocationPositioningList[i];
        lp.startLocationPositioning(minIntervalBetweenLocationUpdates, minDistanceBetweenLocationUpdates);
      }
      didStart = true;
    } else {
      // 配列の控え数が0の場合
      Debug.Log(TAG, "[start] Can not start: mLocationPositioningList is 0.");
    }

    return didStart;
  }

  public void stop() {
    // 測位の終了
    if (mLocationPositioningList != null) {
      for (int i = 0; i < mLocationPositioningList.length; i++) {
        LocationPositioning lp = mLocationPositioningList[i];
        lp.endLocationPositioning();
      }
      mLocationPositioningList = null;
    }
  }

  /**
   * The array length equals the set size, and its order follows HashSet iteration, not the order
   * the kinds are declared in. If any entry cannot be built the whole array is dropped; with an
   * empty set the array stays null, as stop left it.
   */
  private void setupLocationPositioning(Handler handler) {
    LocationServiceExecuteParameterManager paramManager = LocationServiceExecuteParameterManager.getInstance();
    HashSet<LocationPositioning.Provider> vaildProviderHashSet = paramManager.getVaildProviderList();

    int vaildProviderCount = vaildProviderHashSet.size();
    if (vaildProviderCount > 0) {
      mLocationPositioningList = new LocationPositioning[vaildProviderCount];
      int index = 0;
      for (LocationPositioning.Provider type : vaildProviderHashSet) {
        LocationPositioning lp = getNewLocationPositioning(type, handler);

        // NULLは問題有り
        if (lp == null) {
          Debug.Error(TAG, "[setupLocationPositioning] Could not make LocationPositioning.");
          mLocationPositioningList = null;
          return;
        }
        mLocationPositioningList[index++] = lp;
      }
    }
  }

  /**
   * Each source gets the shared LocationManager. An unlisted kind yields null, which makes
   * setupLocationPositioning drop the whole list.
   */
  private LocationPositioning getNewLocationPositioning(LocationPositioning.Provider type, Handler handler) {
    LocationPositioning locationPositioning = null;
    switch (type) {
      case GPS:
        locationPositioning = new GPSLocationPositioning(LocationPositioning.Provider.GPS, handler,
            getLocationManager());
        break;
      case NETWORK:
        locationPositioning = new NetworkLocationPositioning(LocationPositioning.Provider.NETWORK, handler,
            getLocationManager());
        break;
      case DOCOMO:
        locationPositioning = new DocomoLocationPositioning(LocationPositioning.Provider.DOCOMO, handler,
            getLocationManager());
        break;
      default:
        Debug.Error(TAG, "[getLocationPositioning] Unknown Provider type:" + type);
        break;
    }
    return locationPositioning;
  }

  /**
   * Returns null when no running source has that kind, or when that source has no location yet.
   */
  public Location getCurrentLocation(LocationPositioning.Provider type) {
    Location latestLocation = null;
    LocationPositioning lp = getLocationPositioning(type);
    if (lp != null) {
      latestLocation = lp.getLocation();
    }
    return latestLocation;
  }

  /**
   * Returns the first matching entry; because setup builds from a set, there is at most one source
   * per kind.
   */
  private LocationPositioning getLocationPositioning(LocationPositioning.Provider type) {
    LocationPositioning matchLoationPositioning = null;
    if (mLocationPositioningList != null && mLocationPositioningList.length > 0) {
      for (int i = 0; i < mLocationPositioningList.length; i++) {
        LocationPositioning lp = mLocationPositioningList[i];
        if (lp != null && lp.getProvider() == type) {
          matchLoationPositioning = lp;
          break;
        }
      }
    } else {
      // 配列の控え数が0の場合
      Debug.Log(TAG, "[getLocationPositioning] Can not find: mLocationPositioningList is 0.");
    }
    return matchLoationPositioning;
  }

  public boolean isLocationManagerEnable() {
    if (mLocationManager != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The DOCOMO kind is always reported as enabled, while GPS and NETWORK ask the LocationManager.
   * It needs mLocationManager to be non-null, which isLocationManagerEnable can check first.
   */
  public boolean isEnableLocationProvider(LocationPositioning.Provider kind) {
    boolean isEnabled = false;

    switch (kind) {
      case GPS:
        isEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        break;
      case NETWORK:
        isEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        break;
      case DOCOMO:
        isEnabled = true;
        break;
      default:
        break;
    }

    return isEnabled;
  }
}
