/*
 * Asks the LocationManager for updates from the best enabled provider that meets fine accuracy and
 * low power criteria. The first fix is passed to the caller's callback as {latitude, longitude},
 * and the listener then unregisters itself. The coordinate fields are shared between getLocation
 * and the anonymous listener; getLocation resets them to fixed defaults first, so a null fix
 * reports those defaults.
 */
package tools;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GetLocationUtils {
	private Context mContext;

	private LocationManager locationManager;
	private String provider;
	private LocationListener llistener;

	/**
	 * Written by getLocation and by the listener callback; they hold the last reported position.
	 */
	private double latitude;
	private double longitude;

	public GetLocationUtils(Context context) {
		this.mContext = context;
	}
	/**
	 * Returns at once; the result arrives later, and only through listener.getdoublelocations, on
	 * the first location update.
	 */
	public void getLocation(final myLocationListener listener) {
		//初始化装载位置的地理位置变量，给一个默认值------------北京故宫
		latitude = 39.90960456;
		longitude = 116.39722824;
		Criteria criteria = new Criteria();
		// 设置查询的精准度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求海拔信息
		criteria.setAltitudeRequired(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		//设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		//通过服务，获取位置管理器
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// 获得最佳的位置提供者
		provider = locationManager.getBestProvider(criteria, true);
		// 创建一个位置监听器
		llistener= new LocationListener() {
			//当位置发生改变的时候调用的
			@Override
			public void onLocationChanged(Location location) {
				if (location != null ) {
					//获取位置信息
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
				// Order is latitude then longitude, e.g. {39.90960456, 116.39722824} when the
				// update carried no location.
				double [] locations = new double[]{latitude,longitude};
				listener.getdoublelocations(locations);
				//移除位置监听器
				locationManager.removeUpdates(this);
				// Any SecurityException here is swallowed; the callback has already been called
				// and the listener removed by this point.
				try {
					locationManager.setTestProviderEnabled(provider, false);
				} catch (SecurityException e) {
				}
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onProviderEnabled(String provider) {
			}
			//状态发生改变的时候调用的
			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) {
			}
		};
		// minTime and minDistance of 0 ask for every update, but the listener removes itself after
		// the first, so at most one result is reported.
		locationManager.requestLocationUpdates(provider, 0, 0, llistener);
	}
	public interface myLocationListener{
		void getdoublelocations(double[] locations);
	}
}
