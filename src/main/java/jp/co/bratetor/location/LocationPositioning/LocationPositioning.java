/*
 * Base class for one positioning source. It holds the provider kind, the Handler and
 * LocationManager given at construction, the update interval and distance that subclasses set on
 * start, and the latest Location, which subclasses write and getLocation reads.
 */
package jp.co.bratetor.location.LocationPositioning;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

public abstract class LocationPositioning {
  // SDKで使う測位の種類
  public static enum Provider {
    GPS,
    NETWORK,
    DOCOMO,
  };

  /**
   * Null until a subclass stores a location; getLocation returns it unchanged.
   */
  protected Location mLocation;
  private Provider mProviderKind;
  protected Handler mHandler;
  protected LocationManager mLocationManager; // ロケーションマネージャ
  protected long mMinIntervalBetweenLocationUpdates; // 位置情報更新間隔
  protected float mMinDistanceBetweenLocationUpdates; // 位置情報更新距離

  public LocationPositioning(Provider provider, Handler handler, LocationManager locationManager) {
    mProviderKind = provider;
    mHandler = handler;
    mLocationManager = locationManager;
  }

  public Provider getProvider() {
    return mProviderKind;
  }

  public abstract Boolean startLocationPositioning(long minimumTime, float minimumDistance);

  public abstract Boolean endLocationPositioning();

  public Location getLocation() {
    return mLocation;
  }

  protected void setLocation(Location location) {
    mLocation = location;
  }
}
