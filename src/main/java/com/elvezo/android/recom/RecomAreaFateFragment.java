/*
 * Shows a map centred either on the user's stored shop location or on a live location fix, with
 * one marker for each friend returned by a server query. When the view is created, initMap
 * configures the location client and sets the centre. If a stored id exists, it runs
 * GetMyYuanFriendTask and turns the reply into MapBean points before starting location; otherwise
 * it starts location at once. Each fix reaches MyLocationListener, which updates the shared static
 * centre and redraws every marker from mapBeans. When the location mode preference is "0", the
 * user's centre and such friends' points are each shifted by ±0.009 degrees per axis.
 */
package com.elvezo.android.recom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;
import com.vdurmont.emoji.EmojiParser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.MapBean;

import uitls.ShowDialog;

/**
 * 地图区域缘分
 */
@SuppressLint("ValidFragment")
public class RecomAreaFateFragment extends Fragment {

	private static String getRecomUrl = "https://app.example/fate-treasure/fate/yuan/grecom.action";
	/**
	 * Static, so the centre is shared by every instance of this fragment. It is 0 until a stored
	 * location or a location fix writes it, and it is written by initMap and onReceiveLocation.
	 */
	private static double center_lat = 0f;
	private static double center_lng = 0f;
	private OnFragmentInteractionListener mListener;
	private SharedPreferences preferences;
	private String ybid;
	private String locmode;
	private String storeloc;
	private String nickname;
	private String headpic;
	private String usertype;
	private String storefate;
	private String sex;
	private String indus;

	/**
	 * Read from the "ct" argument and passed on to FriendInfoActivity. An empty value is replaced
	 * by "local" on the first marker tap.
	 */
	private String concernType;
	/**
	 * Holds the last list returned by the server; it is null when the request or parse failed.
	 */
	public List<YuanFriend> readyForSearchList;
	/**
	 * Prefix added to image paths that do not contain "http".
	 */
	private String picRoot = "https://app.example/fate-treasure/";

	/********** 地图 ***********/
	public LocationClient mLocationClient;
	public BDLocationListener myListener;
	public BaiduMap mBaiduMap;
	public MapView mMapView = null;
	/**
	 * Recreated empty in initMap, filled by the task callback, and read again on every location
	 * fix.
	 */
	List<MapBean> mapBeans;
	/**
	 * Reads the userId that putDataToMarkerOptions stored in the marker's extra bundle and sends
	 * the same value as both targetId and fateId. Returning true consumes the tap.
	 */
	BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
		public boolean onMarkerClick(Marker marker) {
			Bundle bundle = marker.getExtraInfo();
			Intent intent = new Intent();
			intent.setClass(getActivity(), FriendInfoActivity.class);
			intent.putExtra("addFriend", true);
			intent.putExtra("targetId", bundle.getString("userId"));
			intent.putExtra("fateId", bundle.getString("userId"));
			// The default is written back into the field, so later taps reuse "local" without
			// checking again.
			if (StringUtil.isEmpty(concernType)){
				concernType = "local";
			}
			intent.putExtra("ct", concernType);
			startActivity(intent);
			return true;
		}
	};
	/**
	 * Makes the camera animation and the result toast happen only on the first fix of this
	 * instance.
	 */
	private boolean isFirstLoc = true;
	private BitmapDescriptor mIconLocation;
	private View view;

	public RecomAreaFateFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Profile values come from the private "userInfo" preferences, with "" as the default for
		// each key.
		preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ybid = preferences.getString("ybid", "");
		locmode = preferences.getString("locmode", "");
		storeloc = preferences.getString("storeloc", "");
		nickname = preferences.getString("nickname", "");
		headpic = preferences.getString("headpic", "");

		// Shown only when there is no stored shop location and the mode is "0". Both buttons do
		// nothing, so the dialog only informs.
		if (StringUtil.isEmpty(storeloc) && "0".equals(locmode)) {
			String tipinfo = "已为您开启模糊定位，如需向缘友展示您的准确位置，可点击缘份首页右上角图标切换到精确定位";
			ShowDialog showDialog = new ShowDialog();
			showDialog.showConfirm(getActivity(), "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
				@Override
				public void positive() {

				}

				@Override
				public void negative() {

				}
			});
		}
		if (getArguments() == null) {
			concernType = "";
		} else {
			// Bundle.getString returns null when "ct" is missing; the marker tap handles null the
			// same way as empty.
			concernType = getArguments().getString("ct");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mMapView must be assigned before initMap, which reads it straight away.
		view = inflater.inflate(R.layout.areafate_fragment, container, false);
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		initMap();
		return view;
	}

	//初始化地图
	private void initMap() {
		mBaiduMap = mMapView.getMap();
		mBaiduMap.clear();
		mMapView.removeViewAt(1);
		// initLocation creates the client and sets its options, so the null check further down
		// normally finds it already built.
		initLocation();
		myListener = new MyLocationListener();
		// A stored shop location is "lng,lat", so "116.4,39.9" gives lat 39.9 and lng 116.4.
		// Without one, mode "0" shifts whatever centre is already held, which is (0,0) on the very
		// first run.
		if (StringUtil.isEmpty(storeloc)){
			if ("0".equals(preferences.getString("locmode", ""))){
				// The offset string goes through BigDecimal for the addition, e.g. 39.9 plus
				// "0.009" gives about 39.909.
				center_lat = new BigDecimal(center_lat).add(new BigDecimal(getRandomLoc())).doubleValue();
				center_lng = new BigDecimal(center_lng).add(new BigDecimal(getRandomLoc())).doubleValue();
			}
		}else {
			String[] storell = storeloc.split(",");
			center_lat = Double.parseDouble(storell[1]);
			center_lng = Double.parseDouble(storell[0]);
		}
		LatLng lag = new LatLng(center_lat, center_lng);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(lag).zoom(19f).build()));
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		if (mLocationClient == null) {//初始化定位
			mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
		}

		mapBeans = new ArrayList<>();
		ybid = preferences.getString("ybid", "");
		mBaiduMap.removeMarkerClickListener(onMarkerClickListener);
		myListener = new MyLocationListener();
		// With an id, location starts only after the server replies, so the first fix already sees
		// a filled mapBeans. Without one, mapBeans stays empty.
		if (!StringUtil.isEmpty(ybid)) {
			GetMyYuanFriendTask task = new GetMyYuanFriendTask();
			task.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
				@Override
				public void onResponse(List<YuanFriend> list) {
					// If the fragment has detached, the callback returns here and location is
					// never started.
					if (getActivity() == null) {
						return;
					}
					readyForSearchList = list;
					// 请求失败时列表为空，仍继续定位
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							YuanFriend yf = list.get(i);
							// Entries whose location is empty or the text "null" get no marker,
							// even when they have a store location.
							if (yf.getLocation() != null && !StringUtil.isEmpty(yf.getLocation()) && !"null".equals(yf.getLocation())) {
								// When a store picture and store location both exist, the marker
								// sits exactly at the store position and is labelled with the
								// store name.
								if (!StringUtil.isEmpty(yf.getStorepic()) && !StringUtil.isEmpty(yf.getStorelocation())) {
									String[] storeLngLat = yf.getStorelocation().split(",");
									mapBeans.add(new MapBean(yf.getFateid(), EmojiParser.parseToUnicode(yf.getStorename()), Double.parseDouble(storeLngLat[1]), Double.parseDouble(storeLngLat[0]), yf.getHeadpic(), yf.getSendmoney()));
								} else {
									String[] lngLat = yf.getLocation().split(",");
									// Mode "0" jitters each axis by ±0.009. Mode "1" uses the
									// exact position. Any other mode value adds no marker.
									if ("0".equals(yf.getLocmode())){
										mapBeans.add(new MapBean(yf.getFateid(), EmojiParser.parseToUnicode(yf.getNickname()), new BigDecimal(lngLat[1]).add(new BigDecimal(getRandomLoc())).doubleValue(), new BigDecimal(lngLat[0]).add(new BigDecimal(getRandomLoc())).doubleValue(), yf.getHeadpic(), yf.getSendmoney()));
									}
									if ("1".equals(yf.getLocmode())){
										mapBeans.add(new MapBean(yf.getFateid(), EmojiParser.parseToUnicode(yf.getNickname()), Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]), yf.getHeadpic(), yf.getSendmoney()));
									}
								}
							}
						}
					}
					// Location starts here even when the list is null, so the map still centres on
					// the user.
					mLocationClient.registerLocationListener(myListener);    //注册监听函数
					mLocationClient.start();    //开始定位
				}
			});
			task.execute(ybid);
		} else {
			mLocationClient.registerLocationListener(myListener);    //注册监听函数
			mLocationClient.start();    //开始定位
		}
	}

	//返回接口
	private interface ResultListener {
		void onReturnResult(View view);
	}

	/**
	 * 返回加载头像的View给布局marker样式用
	 */
	private void returnPictureView(MapBean nearByFriend, String imagUrl, final ResultListener resultListener) {
		// Inflates a fresh marker layout for each friend. The view is returned through
		// resultListener rather than directly because the picture loads asynchronously.
		final View markerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.map_marker, null);
		ImageView backGroundSendMoney = (ImageView) markerView.findViewById(R.id.markerbground);
		final CircleImageView pic = (CircleImageView) markerView.findViewById(R.id.picSdv);

		String sendmoney = nearByFriend.getSendmoney();
		// The badge shows only for user type "s" or storefate "y" with a positive amount. For
		// example, "5" shows it while "0" or "null" hides it. A non-numeric amount throws
		// NumberFormatException.
		if (("s".equals(usertype) || "y".equals(storefate)) && !StringUtil.isEmpty(sendmoney) && !"null".equals(sendmoney) && Float.parseFloat(sendmoney) > 0) {
			backGroundSendMoney.setVisibility(View.VISIBLE);
		}

		String s;
		// A relative path such as "a/b.jpg" becomes picRoot followed by "a/b.jpg".
		if (!imagUrl.contains("http")) {
			s = picRoot + imagUrl;
		}else {
			s = imagUrl;
		}
		// onResourceReady is the only callback overridden, so a failed image load adds no marker.
		// A successful load adds the marker after initLocationMarkInfos has already returned.
		Glide.with(this).load(s).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				pic.setImageBitmap(resource);
				resultListener.onReturnResult(markerView);
			}
		});
	}

	/**
	 * 在地图添加覆盖物
	 */
	private void initLocationMarkInfos(List<MapBean> beans, BaiduMap.OnMarkerClickListener onMarkerClickListener) {
		// Clearing first means each fix redraws the complete set instead of stacking duplicates.
		mBaiduMap.clear();
		for (int i = 0; i < beans.size(); i++) {
			if (beans.get(i) != null) {
				final MapBean fateFriend = beans.get(i);
				// A one-element array lets the anonymous callback store the descriptor, since
				// captured locals must be effectively final.
				final BitmapDescriptor[] pic = {null};
				if (!TextUtils.isEmpty(fateFriend.getPicurl())) {
					RecomAreaFateFragment.this.returnPictureView(fateFriend, fateFriend.getPicurl(), new ResultListener() {
						@Override
						public void onReturnResult(View view) {
							pic[0] = BitmapDescriptorFactory.fromView(view);
							RecomAreaFateFragment.this.putDataToMarkerOptions(pic[0], fateFriend);
						}
					});
				} else {
					// With no picture URL, the default head icon is used and the marker is added
					// at once.
					pic[0] = BitmapDescriptorFactory.fromResource(R.drawable.common_head_icon);
					putDataToMarkerOptions(pic[0], fateFriend);
				}
				mBaiduMap.removeMarkerClickListener(onMarkerClickListener);
			}
		}
	}

	/**
	 * 给覆盖物增加属性
	 */
	private void putDataToMarkerOptions(BitmapDescriptor pic, MapBean nearByFriend) {
		LatLng point = new LatLng(nearByFriend.getLat(), nearByFriend.getLng());
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions overlayOptions = new MarkerOptions()
				.position(point)
				.icon(pic)
				.zIndex(15);//设置marker所在层级
		// 在地图上添加Marker，并显示
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		// The bundle carries userId for the click listener and the whole MapBean under
		// "friendInfo".
		Bundle bundle = new Bundle();
		bundle.putSerializable("friendInfo", nearByFriend);
		bundle.putString("userName", nearByFriend.getName());
		bundle.putString("userId", nearByFriend.getId());
		marker.setExtraInfo(bundle);
		// Raises this marker above markers that were added earlier.
		marker.setToTop();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //可选，设置定位模式，默认高精度
		//LocationMode.Hight_Accuracy：高精度；
		//LocationMode. Battery_Saving：低功耗；
		//LocationMode. Device_Sensors：仅使用设备；
		option.setCoorType("bd09ll"); //可选，设置返回经纬度坐标类型，默认gcj02
		//gcj02：国测局坐标；
		//bd09ll：百度经纬度坐标；
		//bd09：百度墨卡托坐标；
		//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
		option.setIsNeedAddress(true); //可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true); //可选，设置是否使用gps，默认false
		option.setLocationNotify(false);
		option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
		option.setIsNeedLocationPoiList(true);//可选，是否需要周边POI信息，默认为不需要，即参数为false
		option.setIgnoreKillProcess(false);//可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
		option.setOpenGps(true); //可选，设置是否使用gps，默认false
		option.SetIgnoreCacheException(false); //可选，默认为false
		option.setEnableSimulateGps(false); //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
		if (mLocationClient == null) {//初始化定位
			mLocationClient = new LocationClient(getActivity().getApplicationContext());     //声明LocationClient类
		}
		mLocationClient.setLocOption(option);
		// Icon used by the location layer that MyLocationListener configures on each fix.
		mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.picker_map_local_icon);//小蓝点
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the interface, or attaching throws.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * 获取地图覆盖物信息的任务
	 */
	static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {

		public GetMyYuanFriendTask() {

		}

		/**
		 * Stays null when the reply lacks "yfs", holds an empty string, or fails to parse; that
		 * null is passed to the listener.
		 */
		private List<YuanFriend> yfs;

		public interface OnResponseListener<T> {
			void onResponse(T data);
		}

		private OnResponseListener<List<YuanFriend>> listener;

		public void setListener(OnResponseListener<List<YuanFriend>> listener) {
			this.listener = listener;
		}

		@Override
		protected List<YuanFriend> doInBackground(String... params) {
			Map<String, String> param = new HashMap<>();
			param.put("ybid745ru", params[0]);
			String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getRecomUrl);
			JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
			try {
				// org.json getString throws when "res" is missing, which skips parsing and leaves
				// yfs null.
				resJson.getString("res");
				String yfsall = resJson.getString("yfs");
				if (!StringUtil.isEmpty(yfsall)) {
					yfs = JSON.parseArray(yfsall, YuanFriend.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return yfs;
		}

		@Override
		protected void onPostExecute(List<YuanFriend> list) {
			super.onPostExecute(list);
			// onPostExecute runs on the main thread, so the listener may touch the map and start
			// location.
			if (listener != null) {
				listener.onResponse(list);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	/**
	 * 地图定位监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the shared centre and then jitters it in mode "0". All markers
			// are then redrawn and the click listener is attached again.
			center_lat = location.getLatitude();
			center_lng = location.getLongitude();
			if ("0".equals(preferences.getString("locmode", ""))){
				center_lat = new BigDecimal(center_lat).add(new BigDecimal(getRandomLoc())).doubleValue();
				center_lng = new BigDecimal(center_lng).add(new BigDecimal(getRandomLoc())).doubleValue();
			}
			initLocationMarkInfos(mapBeans, onMarkerClickListener);
			mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(0f).latitude(center_lat)
					.longitude(center_lng).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
			MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mIconLocation);
			// FOLLOWING mode keeps the map centred on the reported location data.
			mBaiduMap.setMyLocationConfigeration(config);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(center_lat,
						center_lng);
				MapStatus.Builder builder = new MapStatus.Builder();
				// The first fix moves the camera to the centre at zoom 19, the same zoom initMap
				// uses.
				builder.target(ll).zoom(19.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				Context ctx = getActivity().getApplicationContext();

				// The three success types toast the address, the three error types toast a
				// message, and any other type shows no toast.
				if (location.getLocType() == BDLocation.TypeGpsLocation){
					// GPS定位结果，GPS定位成功
					Toast.makeText(ctx, location.getAddrStr(), Toast.LENGTH_SHORT).show();
				}else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
					// 网络定位结果，网络定位成功
					Toast.makeText(ctx, location.getAddrStr(), Toast.LENGTH_SHORT).show();
				}else if (location.getLocType() == BDLocation.TypeOffLineLocation){
					// 离线定位结果，离线定位成功
					Toast.makeText(ctx, location.getAddrStr(), Toast.LENGTH_SHORT).show();
				}else if (location.getLocType() == BDLocation.TypeServerError){
					Toast.makeText(ctx, "服务器错误，请检查", Toast.LENGTH_SHORT).show();
				}else if (location.getLocType() == BDLocation.TypeNetWorkException ){
					Toast.makeText(ctx, "网络错误，请检查", Toast.LENGTH_SHORT).show();
				}else if (location.getLocType() == BDLocation.TypeCriteriaException ){
					Toast.makeText(ctx, "模式错误，请检查是否处于飞行模式", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 获取随机经纬度
	 * @return
     */
	private String getRandomLoc() {
		// Each call returns "0.009" or "-0.009" with equal chance. Because i is set from a
		// boolean, exactly one branch applies. The value is a string so that BigDecimal gets the
		// exact decimal.
		boolean b = new Random().nextBoolean();
		int i = 0;
		if (b){
			i = 1;
		}
		double res = 0;
		if (0 == i){
			res = -0.009;
		}
		if (1 == i){
			res = 0.009;
		}
		// For example, res 0.009 becomes "0.009", and adding it to 116.4 gives about 116.409.
		return res + "";
	}

}
