/*
 * Shows a store's position on a Baidu map next to the device's live location.
 * newStoreLocationInstance packs a location string and a picture path into arguments, onCreate
 * copies them into static fields, and onCreateView builds the map and starts the location client
 * through initMap. Each location fix then clears the map, redraws the store marker (with the store
 * picture loaded through Glide, or a default icon) and updates the my-location layer; only the
 * first fix animates the map and reports location errors. onDestroyView unregisters the listener
 * and stops the client.
 */
package com.elvezo.android.storeowner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.pickerimage.utils.StringUtil;

import tools.MapBean;

/**
 * 位置
 */
public class StoreLocationFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so every instance of this fragment shares the values last read in onCreate; the
     * location is expected as "longitude,latitude", since initMap splits it on the comma and takes
     * the second part as latitude.
     */
    private static String storelocation;
    private static String storepic;
    public List<YuanFriend> readyForSearchList;
    private SharedPreferences preferences;
    /**
     * Static as well; overwritten by each location fix in MyLocationListener and then fed into the
     * my-location data.
     */
    private static double center_lat;
    private static double center_lng;
    private String ybid;
    private View view;
    public MapView mMapView = null;
    private BaiduMap mBaiduMap;
    public LocationClient mLocationClient;
    /**
     * Created with the fragment, so initMap registers and onDestroyView unregisters this same
     * listener object.
     */
    public BDLocationListener myListener = new StoreLocationFragment.MyLocationListener();
    /**
     * Cleared on the first fix, so the map animation and the error toasts run once per fragment
     * instance.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Marker sources; holds at most the single store entry added in initMap and is redrawn from
     * scratch on every fix.
     */
    List<MapBean> mapBeans;

    /**
     * Prefix for picture paths that do not contain "http"; see returnPictureView.
     */
    private String picRoot = "https://www.app-server.example/";

    public StoreLocationFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle so they survive fragment recreation and are read
     * back in onCreate.
     */
    public static StoreLocationFragment newStoreLocationInstance(String storelocation, String storepic) {
        Bundle args = new Bundle();
        args.putString("storelocation", storelocation);
        args.putString("storepic", storepic);
        StoreLocationFragment fragment = new StoreLocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the stored "ybid" from the "userInfo" preferences, or an empty string when none is
        // stored.
        preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        // Without arguments both shared fields become empty strings, which makes initMap skip the
        // store marker.
        if (getArguments() == null) {
            storelocation = "";
            storepic = "";
        } else {
            storelocation = getArguments().getString("storelocation");
            storepic = getArguments().getString("storepic");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.storelocation_fragment, container, false);
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        initMap();
        return view;
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        // Zoom 13 is applied first so the map has a zoom level even when no store location is
        // given; the later MapStatus keeps the same zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
        mBaiduMap.setMapStatus(msu);
        mMapView.removeViewAt(1);//去百度地图logo
        mapBeans = new ArrayList<>();
        ybid = preferences.getString("ybid", "");

        if (!StringUtil.isEmpty(storelocation)) {
            // Example: "116.40,39.90" gives sloc[0] = 116.40 as longitude and sloc[1] = 39.90 as
            // latitude, so the map centres on LatLng(39.90, 116.40). A string without a comma
            // throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
            // NumberFormatException.
            String[] sloc = storelocation.split(",");
            // The store becomes the only marker source; its coordinates are passed in the same
            // sloc[1], sloc[0] order as the LatLng below.
            mapBeans.add(new MapBean("", "", Double.parseDouble(sloc[1]), Double.parseDouble(sloc[0]), storepic, ""));
            //定义地图状态
            LatLng lag = new LatLng(Double.parseDouble(sloc[1]), Double.parseDouble(sloc[0]));
            MapStatus mMapStatus = new MapStatus.Builder().target(lag).zoom(13).build();
            //改变地图状态
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }

        //设置地图类型
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        initLocation();
        // 声明LocationClient类
        if (mLocationClient == null) {
            // initLocation has already created the client, so the options set there stay on this
            // same object.
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
        }
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // Starts periodic fixes; each one calls MyLocationListener.onReceiveLocation, which draws
        // the markers, so no marker appears before the first fix.
        mLocationClient.start();
    }

    /**
     * 地图定位参数设置
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Requests a fix every 1000 ms, so the map and markers are rebuilt about once a second
        // while the client runs.
        option.setScanSpan(1000);
        option.setIsNeedAddress(false);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.setOpenGps(true);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        // Created here because initLocation runs before initMap's own null check; the client keeps
        // the options set below.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getActivity().getApplicationContext());
        }
        mLocationClient.setLocOption(option);
    }

    // 添加驻点信息
    private void initLocationMarkInfos(List<MapBean> beans) {
        //清楚之前图标
        mBaiduMap.clear();
        // Null entries are skipped. Each marker is added only once its icon is ready: at once for
        // the default icon, or later in the Glide callback.
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i) != null) {
                MapBean fateFriend = beans.get(i);
                // One-element array so the anonymous callback can assign the descriptor, since a
                // captured local variable must be effectively final.
                final BitmapDescriptor[] pic = {null};
                //卖家在地图上显示自己定义定位图标
                if (!TextUtils.isEmpty(fateFriend.getPicurl())) {
                    returnPictureView(fateFriend, fateFriend.getPicurl(), new ResultListener() {
                        @Override
                        public void onReturnResult(View view) {
                            pic[0] = BitmapDescriptorFactory.fromView(view);
                            putDataToMarkerOptions(pic[0], fateFriend);
                        }
                    });
                } else {
                    pic[0] = BitmapDescriptorFactory.fromResource(R.drawable.common_head_icon);
                    putDataToMarkerOptions(pic[0], fateFriend);
                }
            }
        }
    }

    /**
     * Callback that hands back the marker view once its picture has loaded.
     */
    private interface ResultListener {
        void onReturnResult(View view);
    }

    /**
     * Inflates map_marker, loads the picture into its CircleImageView with Glide, and hands the
     * whole view to the listener only when the bitmap is ready; if loading fails the listener is
     * not called and no marker is added for that bean.
     */
    private void returnPictureView(final MapBean nearByFriend, String imagUrl, final ResultListener resultListener) {
        final View markerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.map_marker, null);
        final CircleImageView pic = (CircleImageView) markerView.findViewById(R.id.picSdv);

        // Relative paths get picRoot prepended, so "img/a.jpg" becomes picRoot + "img/a.jpg"; any
        // string containing "http" is used as is.
        if (!imagUrl.contains("http")) {
            imagUrl = picRoot + imagUrl;
        }
        // Glide.with(this) ties the request to this fragment's lifecycle.
        Glide.with(this)
                .load(imagUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        pic.setImageBitmap(resource);
                        resultListener.onReturnResult(markerView);
                    }
                });
    }

    /**
     * Places one marker at the bean's coordinates with z-index 15 and stores the bean, its name
     * and its id in the marker's extra bundle under "friendInfo", "userName" and "userId".
     */
    private void putDataToMarkerOptions(BitmapDescriptor descriptor, MapBean nearByFriend) {

        LatLng point = new LatLng(nearByFriend.getLat(), nearByFriend.getLng());
        MarkerOptions overlayOptions = new MarkerOptions().position(point).icon(descriptor).zIndex(15);
        Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
        Bundle bundle = new Bundle();
        bundle.putSerializable("friendInfo", nearByFriend);
        bundle.putString("userName", nearByFriend.getName());
        bundle.putString("userId", nearByFriend.getId());
        marker.setExtraInfo(bundle);
        // Raises the marker above the other overlays.
        marker.setToTop();
    }


    //定位SDK监听函数
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            center_lat = location.getLatitude();
            center_lng = location.getLongitude();

            // Clears and redraws all markers on every fix, before the location layer is updated.
            initLocationMarkInfos(mapBeans);

            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(center_lat)
                    .longitude(center_lng).build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                // The builder has no target or zoom set, so this animates to an empty MapStatus.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                Context ctx = getActivity().getApplicationContext();
                // 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
                if (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation) {
                    // Reached only when the fix is not a GPS, network or offline result; server,
                    // network and criteria errors get a toast, and other types stay silent.
                    if (location.getLocType() == BDLocation.TypeServerError) {
                        Toast.makeText(ctx, "服务器错误，请检查", Toast.LENGTH_SHORT).show();
                    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                        Toast.makeText(ctx, "网络错误，请检查", Toast.LENGTH_SHORT).show();
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        Toast.makeText(ctx, "模式错误，请检查是否处于飞行模式", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the nested OnFragmentInteractionListener; otherwise
        // attaching throws RuntimeException.
        if (context instanceof StoreLocationFragment.OnFragmentInteractionListener) {
            mListener = (StoreLocationFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before stopping so no further fix reaches the view, and does both before
        // super.onDestroyView.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            mLocationClient.stop();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the detached activity.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
